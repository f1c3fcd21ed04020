/*
 * Runs a saved-card payment screen through a chain of OTP authentication states, showing the
 * current state's view in a two-page pager whose second page is an add-card view. A single
 * controller is held in the companion object: callers get it with getInstance, call init to build
 * the unverified state and the pager, and then forward page changes, button taps and permission
 * results to it. Actions reported by the active state arrive in onActionPerformed, which advances
 * currentState with goToNextState and either re-renders it through executeState or runs its task
 * directly. OTP requests go to the SDK, and its callbacks store the reply, record where the OTP
 * went and re-execute the state.
 */
package com.payumoney.sdkui.ui.controllers

import android.Manifest
import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.payumoney.core.PayUmoneyConfig
import com.payumoney.core.PayUmoneyConstants
import com.payumoney.core.PayUmoneySDK
import com.payumoney.core.SdkSession
import com.payumoney.core.entity.CardDetail
import com.payumoney.core.listener.OnSendNitroOtpListener
import com.payumoney.core.response.ErrorResponse
import com.payumoney.core.response.PaymentOptionDetails
import com.payumoney.core.utils.SdkHelper
import com.payumoney.core.utils.SdkLogger
import com.payumoney.sdkui.R
import com.payumoney.sdkui.ui.activities.PayUmoneyActivity
import com.payumoney.sdkui.ui.adapters.UnVerifiedSavedCardsAdapter
import com.payumoney.sdkui.ui.listeners.NitroAuthStateListener
import com.payumoney.sdkui.ui.models.NitroAuthAction
import com.payumoney.sdkui.ui.models.NitroAuthStates
import com.payumoney.sdkui.ui.states.AutoReadOtpState
import com.payumoney.sdkui.ui.states.ManualOtpState
import com.payumoney.sdkui.ui.states.NitroAuthState
import com.payumoney.sdkui.ui.states.UnVerifiedState
import com.payumoney.sdkui.ui.utils.Utils
import com.payumoney.sdkui.ui.widgets.CirclePageIndicator
import com.payumoney.sdkui.ui.widgets.CustomDrawableTextView
import com.payumoney.sdkui.ui.widgets.WrapContentHeightViewPager

/**
 * Acts as the SDK's OTP-send callback, the pager's item-click listener and the states' action
 * listener. The private constructor leaves getInstance as the only way to create it.
 */
class SavedCardsController private constructor(val context: Activity, val view: View, val paymentOptionDetails: PaymentOptionDetails, val nitroAuthConnectionListener: OnNitroAuthConnectionListener) : OnSendNitroOtpListener, UnVerifiedSavedCardsAdapter.OnNitroViewItemClickListener, NitroAuthStateListener {

    private var viewPager: WrapContentHeightViewPager? = null
    private var adapter: UnVerifiedSavedCardsAdapter? = null
    /**
     * Pager pages: index 0 holds the current state's UI and index 1 holds the add-card view. It
     * stays null until init runs.
     */
    private var views: ArrayList<View>? = null
    private var payButton: CustomDrawableTextView? = null

    private var currentState: NitroAuthState? = null
    /**
     * Last OTP-send reply from the SDK. It is passed on as OTP_SENT_MESSAGE when the user switches
     * to manual entry.
     */
    private var otpMessage: String? = null
    private var indicator: CirclePageIndicator? = null
    /**
     * Tag handed to sendNitroOtp. The callbacks receive it but do not check it.
     */
    private val sendOtpTag = "SEND_NITRO_OTP_API_TAG"

    interface OnNitroAuthConnectionListener {
        fun onAuthSuccessful(cardsList: ArrayList<CardDetail>?)
        fun onAddCardClicked()
    }

    /**
     * Only looks up widgets. No state or pages exist until the separate init() method is called.
     */
    init {
        findViews(view)
    }

    private fun findViews(view: View) {
        viewPager = view.findViewById(R.id.viewpager_saved_card)
        payButton = view.findViewById(R.id.btn_pay_quick_pay)
        indicator = view.findViewById(R.id.indicator_pager_saved_card)
    }

    /**
     * Must be called after getInstance. It builds the page list and the unverified state, then
     * executes that state with no data.
     */
    fun init() {
        currentState = createInitialState()
        executeState(null)
    }

    /**
     * Registers this controller as the state's listener, puts a freshly created state UI at page 0
     * and refreshes the button before running the state's task. Any exception shows its message,
     * or a generic one if it is empty, then finishes the activity.
     */
    private fun executeState(data: Map<String?, Any?>?) {
        currentState?.nitroAuthStateListener = this
        replaceView(currentState?.createUi(context), 0)

        updatePaymentButtonTextState()
        try {
            SdkLogger.d("Executing current state, currentState --> $currentState, data --> $data")
            currentState?.executeCurrentStateTask(data)
        } catch (exception: Exception) {
            val msg = if (TextUtils.isEmpty(exception.message))
                context.resources.getString(R.string.label_something_went_wrong)
            else exception.message

            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            context.finish()
        }
    }

    fun replaceView(view: View?, position: Int) {
        // Throws on a null view once the list exists. The whole adapter is rebuilt, which resets
        // the selected item to 0.
        views?.set(position, view!!)
        setupAdapter()
    }

    private fun setupAdapter() {
        adapter = UnVerifiedSavedCardsAdapter(context.applicationContext, views, this)
        adapter?.setItemSelectedCurrentPosition(0)
        viewPager!!.adapter = adapter
    }

    /**
     * Looks up the view's position and removes it from the list. The adapter is not rebuilt, so
     * the pager is not refreshed here.
     */
    fun removeView(view: View?): Int = removeView(views!!.indexOf(view))

    fun removeView(position: Int): Int {
        views!!.removeAt(position)
        return position
    }

    /**
     * Both the text and the enabled state come from currentState, which must already be set by
     * init.
     */
    fun updatePaymentButtonTextState() {
        payButton!!.text = currentState!!.checkoutScreenButtonText

        if (currentState!!.enablePaymentButton()) {
            enablePayButton()
        } else {
            disablePayButton()
        }

    }

    private fun disablePayButton(){
        payButton!!.isEnabled = false
        // An alpha of 120 out of 255 dims the button to roughly half opacity while disabled.
        payButton!!.background.alpha = 120
    }

    private fun enablePayButton(){
        payButton!!.isEnabled = true
        payButton!!.background.alpha = 255
    }

    /**
     * Builds the pages as [unverified UI, add-card view] and binds the indicator to the pager. The
     * returned state has no listener yet; executeState sets it and replaces page 0 with a second
     * createUi result.
     */
    private fun createInitialState(): NitroAuthState {
        val currentState: NitroAuthState = UnVerifiedState()
        val addCardView = context.layoutInflater.inflate(R.layout.view_add_card, null)

        views = ArrayList();
        views!!.add(currentState.createUi(context)!!); // adding unverified state view at index 0
        views!!.add(addCardView)
        setupAdapter()
        indicator?.setViewPager(viewPager)
        indicator?.visibility = View.VISIBLE
        return currentState
    }

    override fun onActionPerformed(action: NitroAuthAction?, data: HashMap<String?, Any?>?) {
        when (action) {
            NitroAuthAction.REQUEST_OTP -> {
                currentState = currentState?.goToNextState(NitroAuthAction.REQUEST_OTP)
                // Because && binds tighter than ||, the OTP is sent for AutoReadOtpState only with
                // SMS permission, but for ManualOtpState unconditionally. Otherwise permission may
                // be requested, with the answer arriving in isSmsPermissionGranted. If neither
                // branch runs, the state has advanced without being executed.
                if (currentState is AutoReadOtpState && Utils.isSmsPermissionGranted(context.applicationContext) || currentState is ManualOtpState) {
                    val paymentId = paymentOptionDetails.paymentID
                    sendOtp(paymentId)
                } else if (SdkHelper.hasPermission(context.applicationContext, PayUmoneyConstants.SMS_PERMISSION_PACKAGE_NAME) && !PayUmoneyConfig.getInstance().isDontRequestSmsPermission) {
                    requestSmsPermission()
                }
            }

            // Re-renders the manual-entry state with the last OTP reply so it can show where the
            // code was sent.
            NitroAuthAction.ENTER_MANUALLY -> {
                currentState = currentState?.goToNextState(NitroAuthAction.ENTER_MANUALLY)
                val stateData = HashMap<String?, Any?>()
                stateData[PayUmoneyConstants.OTP_SENT_MESSAGE] = otpMessage
                executeState(stateData)
            }

            // Runs the task directly instead of through executeState, so page 0 and the button are
            // left unchanged.
            NitroAuthAction.VERIFY_OTP -> {
                currentState = currentState?.goToNextState(NitroAuthAction.VERIFY_OTP)
                val stateData = HashMap<String?, Any?>()
                stateData[PayUmoneyConstants.VERIFY_OTP] = true
                stateData["paymentId"] = paymentOptionDetails.paymentID
                currentState?.executeCurrentStateTask(stateData);
            }

            NitroAuthAction.RESEND_OTP -> {
                val paymentId = paymentOptionDetails.paymentID
                sendOtp(paymentId)
            }

            NitroAuthAction.OTP_VERIFIED -> {
                stopNitroAuth()
                // The as? cast turns a missing or differently typed card list into null for the
                // listener.
                nitroAuthConnectionListener.onAuthSuccessful(data?.get(PayUmoneyConstants.SAVED_CARDS_LIST) as? ArrayList<CardDetail>)
            }

            // Passes the mobile and email that onSuccess stored in SdkSession to the blocked
            // state.
            NitroAuthAction.AUTH_BLOCKED -> {
                currentState = currentState?.goToNextState(NitroAuthAction.AUTH_BLOCKED)
                val stateData = HashMap<String?, Any?>()
                stateData[PayUmoneyConstants.ACCOUNT_MOBILE] = SdkSession.getInstance(context.applicationContext).otpSentMobile
                stateData[PayUmoneyConstants.ACCOUNT_EMAIL] = SdkSession.getInstance(context.applicationContext).otpSentEmail
                SdkLogger.d("current state --> $currentState, stateData --> $stateData")
                executeState(stateData)
            }

            // Disables payment, then hands the incoming failure data to the next state without
            // re-rendering.
            NitroAuthAction.VERIFY_FAILED -> {
                disablePayButton()
                currentState = currentState?.goToNextState(NitroAuthAction.VERIFY_FAILED)
                currentState?.executeCurrentStateTask(data)
            }

            NitroAuthAction.ADD_NEW_CARD -> nitroAuthConnectionListener.onAddCardClicked()

            NitroAuthAction.VALID_OTP_ENTERED -> {
                enablePayButton()
            }

            NitroAuthAction.INVALID_OTP_ENTERED -> {
                disablePayButton()
            }

            else -> {
            }
        }
    }

    private fun requestSmsPermission() {
        SdkLogger.d("Requesting sms permission, current state --> $currentState")
        val permission = arrayOf(Manifest.permission.RECEIVE_SMS)
        // The activity's permission result for SMS_PERMISSION_REQUEST is expected to come back
        // through isSmsPermissionGranted.
        ActivityCompat.requestPermissions(context, permission, PayUmoneyActivity.SMS_PERMISSION_REQUEST)
    }

    /**
     * Called on a pay-button tap with the pager position; position 1 is the add-card page. For
     * example, a tap on page 0 in UN_VERIFIED_STATE becomes REQUEST_OTP, and in MANUAL_OTP_STATE
     * it becomes VERIFY_OTP. Taps in other states do nothing.
     */
    fun executeTask(adapterPosition: Int) {
        SdkLogger.d("Checkout screen button clicked --> $currentState")
        // page 1 of the pager is the add-card view
        if (adapterPosition == 1) {
            nitroAuthConnectionListener.onAddCardClicked()
            return
        }

        when (currentState!!.nitroAuthStateName) {
            NitroAuthStates.UN_VERIFIED_STATE -> onActionPerformed(NitroAuthAction.REQUEST_OTP, null)
            NitroAuthStates.MANUAL_OTP_STATE -> onActionPerformed(NitroAuthAction.VERIFY_OTP, null)
            else -> {
            }
        }
    }

    /**
     * The progress dialog is hidden by whichever of the four SDK callbacks below answers.
     */
    fun sendOtp(paymentId: String) {
        SdkLogger.d("cuurentState --> $currentState, Sending OTP")
        currentState?.showProgressDialog(context, context.resources.getString(R.string.sending_otp_text), false)
        PayUmoneySDK.getInstance().sendNitroOtp(this, paymentId, sendOtpTag)
    }

    override fun onSuccess(response: String?, tag: String?) {
        SdkLogger.d("cuurentState --> $currentState, OTP sent successfully")
        otpMessage = response
        currentState?.hideProgressDialog()

        // An OTP sent by email forces manual entry, whatever the current state, and records the
        // email. An OTP sent by SMS records the mobile number and keeps the current state.
        if (Utils.isOtpSentOnEmail(context, response)) {
            currentState = ManualOtpState()
            SdkSession.getInstance(context).otpSentEmail = Utils.getEmailFromMessage(context, response)
        } else if (Utils.isOtpSentOnMobile(context, response)) {
            SdkSession.getInstance(context).otpSentMobile = Utils.getMobileFromMessage(context, response)
        }

        SdkLogger.d("Utils.isOtpSentOnEmail(context, response) --> ${Utils.isOtpSentOnEmail(context, response)}, currentState --> $currentState")

        val stateData = HashMap<String?, Any?>()
        stateData[PayUmoneyConstants.OTP_SENT_MESSAGE] = otpMessage
        stateData["paymentId"] = paymentOptionDetails.paymentID
        executeState(stateData)
    }

    /**
     * All three failure callbacks behave identically: they hide the dialog and let the state
     * handle the error.
     */
    override fun onFailureResponse(response: ErrorResponse?, tag: String?) {
        currentState?.hideProgressDialog()
        currentState?.handleDefaultErrorCase()
    }

    override fun missingParam(description: String?, tag: String?) {
        currentState?.hideProgressDialog()
        currentState?.handleDefaultErrorCase()
    }

    override fun onError(response: String?, tag: String?) {
        currentState?.hideProgressDialog()
        currentState?.handleDefaultErrorCase()
    }

     /**
      * The state was already advanced once by REQUEST_OTP before the permission prompt. Granting
      * advances it again; denying falls back to manual entry. Either way, an OTP is sent.
      */
     fun isSmsPermissionGranted(isPermissionGranted: Boolean) {
        currentState = when (isPermissionGranted) {
            true -> currentState?.goToNextState(NitroAuthAction.REQUEST_OTP)
            false -> ManualOtpState()
        }
        sendOtp(paymentOptionDetails.paymentID)
    }

    override fun addCardClicked() {
        nitroAuthConnectionListener.onAddCardClicked()
    }

    /**
     * Page views are found by a tag equal to their position, and the highlight moves from the
     * previous page to the new one. On page 1, payment is enabled with the pay-now text whatever
     * the state. On page 0, the button follows the state.
     */
    fun onPageSelected(position: Int, prevPosition: Int) {
         viewPager?.findViewWithTag<RelativeLayout>(prevPosition)?.findViewById<View>(R.id.highlight_view_saved_card)?.visibility = View.INVISIBLE
         viewPager?.findViewWithTag<RelativeLayout>(position)?.findViewById<View>(R.id.highlight_view_saved_card)?.visibility = View.VISIBLE

        if (position == 1) {
            payButton?.text = context.resources.getString(R.string.quick_pay_amount_now)
            enablePayButton()
        } else {
            updatePaymentButtonTextState()
        }
    }

    /**
     * Only AutoReadOtpState owns a timer and receiver; for any other state this does nothing.
     */
    fun stopNitroAuth() {
        (currentState as? AutoReadOtpState)?.stopTimer()
        (currentState as? AutoReadOtpState)?.unRegisterReceiver()
    }

    fun startNitroAuth() {
        (currentState as? AutoReadOtpState)?.startTimer()
        (currentState as? AutoReadOtpState)?.registerReceiver()
    }

    /**
     * Clearing the singleton lets the next getInstance build a controller bound to a new activity
     * and view.
     */
    fun reset() {
         stopNitroAuth()
        instance = null
     }

    companion object {

        /**
         * Holds references to the Activity and View it was created with until reset runs.
         */
        var instance: SavedCardsController? = null

        /**
         * Once an instance exists, the arguments are ignored, so the first caller's activity,
         * view, payment details and listener remain in use.
         */
        @Synchronized
        fun getInstance(context: Activity, view: View, paymentOptionDetails: PaymentOptionDetails,
                        nitroAuthConnectionListener: OnNitroAuthConnectionListener): SavedCardsController {
            if (instance == null) {
                instance = SavedCardsController(context, view, paymentOptionDetails, nitroAuthConnectionListener)
            }
            return instance!!
        }
    }
}
