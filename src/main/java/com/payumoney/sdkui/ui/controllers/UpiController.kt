/*
 * Runs the UPI payment section of a checkout screen. init shows the app-intent layout when intent
 * payment is available, or else the VPA collect layout when plain UPI is. Before the intent layout
 * is shown, two remote reachability checks pick one of two intent flows. In flow 1, tapping an app
 * pays at once; in flow 2, the tap only selects the app and a pay button starts the payment. One
 * bottom sheet serves both the extra-apps list and VPA entry, and its expanded state decides which
 * button the enable and disable methods act on. Both paths end in PayUmoneySDK.makePayment, and
 * the collect path validates the VPA first.
 */
package com.payumoney.sdkui.ui.controllers

import android.app.Activity
import android.app.ProgressDialog
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputEditText
import com.payumoney.core.PayUmoneyConstants
import com.payumoney.core.PayUmoneySDK
import com.payumoney.core.analytics.LogAnalytics
import com.payumoney.core.listener.OnPaymentStatusReceivedListener
import com.payumoney.core.listener.OnValidateVpaListener
import com.payumoney.core.models.PackageBean
import com.payumoney.core.request.PaymentRequest
import com.payumoney.core.response.ErrorResponse
import com.payumoney.core.response.PaymentOptionDetails
import com.payumoney.core.utils.SdkHelper
import com.payumoney.sdkui.R
import com.payumoney.sdkui.ui.adapters.UpiAppsAdapter
import com.payumoney.sdkui.ui.adapters.UpiAppsBottomSheetAdapter
import com.payumoney.sdkui.ui.listeners.UpiAppOnSelectListener
import com.payumoney.sdkui.ui.utils.CustomTextWatcher
import com.payumoney.sdkui.ui.utils.CustomTextWatcherListener
import com.payumoney.sdkui.ui.utils.Utils
import com.payumoney.sdkui.ui.widgets.AutoFitRecyclerView
import com.payumoney.sdkui.ui.widgets.CustomDrawableTextView
import com.payumoney.sdkui.ui.widgets.RoundRectTextInputLayout
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Listens for its own button clicks, for app picks from both adapters and for VPA text edits. init
 * must run before any other method, because nearly every method reads views or the activity that
 * init stores, and several of them do so with !!.
 */
class UpiController(val upiBundleAppsList: ArrayList<PackageBean>?, private var paymentOptionDetails: PaymentOptionDetails, private var paymentStatusReceivedListener: OnPaymentStatusReceivedListener) : View.OnClickListener, UpiAppOnSelectListener, CustomTextWatcherListener {

    private var upiIntentLayout: LinearLayout? = null
    private var upiLayout: LinearLayout? = null
    private var intentFlow: UpiIntentFlow? = null
    private var upiAppsAdapter: UpiAppsAdapter? = null
    private var bottomSheetAdapter: UpiAppsBottomSheetAdapter? = null
    /**
     * The apps shown in the main grid, in display order. promoteAppToTop changes it in place.
     */
    private var displayedUpiApps: MutableList<PackageBean>? = null
    /**
     * Every installed UPI app left after the bundled apps are removed. The bottom sheet list is
     * derived from this list and the displayed list.
     */
    private var allUpiApps: MutableList<PackageBean>? = null
    private var activity: Activity? = null
    private var translucentView: View? = null
    private var bottomSheetRecyclerView: RecyclerView? = null
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    private var bottomSheetVpa: LinearLayout? = null
    private var quickPayButton: CustomDrawableTextView? = null
    private var continueButton: CustomDrawableTextView? = null
    private var vpaEditText: TextInputEditText? = null
    private var vpaLayout: RoundRectTextInputLayout? = null
    /**
     * Holds the intent convenience fee once showUpiLayout or showUpiIntentLayout has set it. It
     * stays 0.0 if neither ran.
     */
    private var convenienceFee: Double = 0.0
    /**
     * Is true only when both remote checks succeed. In that case showUpiIntentLayout chooses the
     * flow by the hour.
     */
    private var isFlowRandomized: Boolean = false
    private val upiRequestTag = "UPI_PAYMENT_REQUEST_API_TAG"
    private val upiIntentRequestTag = "UPI_INTENT_PAYMENT_REQUEST_API_TAG"
    /**
     * These two flags are read once, from the options passed to the constructor. Later changes to
     * paymentOptionDetails do not update them.
     */
    private val isUpiAvailable = SdkHelper.isUPIPaymentOptionAvailable(paymentOptionDetails)
    private val isUpiIntentAvailable = SdkHelper.isUpiIntentPaymentOptionAvailable(paymentOptionDetails)

    enum class UpiIntentFlow {
        INTENT_FLOW_1, INTENT_FLOW_2
    }

    /**
     * A pick made while the sheet is expanded also has to close the sheet, so it takes the
     * sheet-aware path.
     */
    override fun onUpiAppSelected(packageBean: PackageBean) {
        if (bottomSheetBehavior != null && bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            handleUpiAppSelectionWithSheet(packageBean)
        } else {
            handleUpiAppSelection(packageBean)
        }
    }

    fun init(view: View, activity: Activity) {
        this.activity = activity
        upiIntentLayout = view.findViewById(R.id.upi_intent_layout)
        upiLayout = view.findViewById(R.id.upi_layout)
        quickPayButton = view.findViewById(R.id.btn_pay_quick_pay)
        continueButton = view.findViewById(R.id.btn_continue)
        continueButton?.setOnClickListener(this)
        continueButton?.isEnabled = false
        continueButton?.background?.alpha = 120
        quickPayButton?.text = activity.getString(R.string.quick_pay_amount_now)
        quickPayButton?.isClickable = true
        // Intent payment takes precedence over collect. If neither is available, both layouts stay
        // as the XML defines them and intentFlow stays null.
        if (isUpiIntentAvailable) {
            checkForEnableAbTesting(view)
        } else if (isUpiAvailable) {
            showUpiLayout(view)
        }
    }

    /**
     * In this path no bottom sheet is created, so bottomSheetBehavior stays null and the enable
     * and disable methods always act on quickPayButton.
     */
    private fun showUpiLayout(view: View) {
        upiIntentLayout!!.visibility = View.GONE
        upiLayout!!.visibility = View.VISIBLE
        vpaLayout = view.findViewById(R.id.etEnterVpaLayout)
        vpaEditText = view.findViewById(R.id.etEnterVpa)
        styleVpaLayout(vpaLayout)
        addVpaTextWatcher(vpaEditText)
        convenienceFee = SdkHelper.getUPIConvenienceFee(paymentOptionDetails.convenienceFee, PayUmoneyConstants.UPI)
    }

    private fun showUpiIntentLayout(view: View) {
        // Intent and collect payments look up their convenience fee under different keys. The
        // intent fee is stored here; a collect payment looks up its own.
        convenienceFee = SdkHelper.getUpiIntentConvenienceFee(paymentOptionDetails.convenienceFee, PayUmoneyConstants.UPI_INTENT)
        upiIntentLayout!!.visibility = View.VISIBLE
        upiLayout!!.visibility = View.GONE
        // The flow is fixed once, when the layout is shown. For example, at 14:xx the hour is
        // even, so INTENT_FLOW_2 is used; at 15:xx it is INTENT_FLOW_1.
        if (isFlowRandomized) {
            // Alternate between the two flows by the hour of the day
            val cal = Calendar.getInstance()
            val hour = cal.get(Calendar.HOUR_OF_DAY)
            intentFlow = if (hour % 2 == 0) {
                UpiIntentFlow.INTENT_FLOW_2
            } else {
                UpiIntentFlow.INTENT_FLOW_1
            }
        }
        val upiAppsRecyclerView = view.findViewById<AutoFitRecyclerView>(R.id.upi_recycler_view)
        val moreApps = view.findViewById<TextView>(R.id.text_more_apps)
        upiAppsRecyclerView.setHasFixedSize(true)
        val fullUpiList = SdkHelper.getUpiPackagesList(activity!!.applicationContext)
        val fullUpiOrderedList = Utils.getFullUpiOrderedList(fullUpiList)
        allUpiApps = Utils.getListAfterRemoving(fullUpiOrderedList, upiBundleAppsList)
        displayedUpiApps = Utils.getUpiDisplayList(allUpiApps)
        // More than five remaining apps turns on the "more apps" link. For example, with seven
        // apps the extra ones go into the bottom sheet list.
        val showMoreApps = allUpiApps!!.size > 5
        // && binds tighter than ||. The sheet is needed either for VPA entry, when both intent and
        // collect are available, or for the overflow list. Whenever setupBottomSheet runs next,
        // initBottomSheet has already run.
        if (isUpiIntentAvailable && isUpiAvailable || showMoreApps) {
            initBottomSheet(view)
        }
        if (showMoreApps) {
            moreApps.visibility = View.VISIBLE
            setupBottomSheet(view, allUpiApps, displayedUpiApps)
        } else {
            moreApps.visibility = View.GONE
        }
        upiAppsAdapter = UpiAppsAdapter(activity!!, displayedUpiApps!!, this, isUpiAvailable)
        upiAppsRecyclerView.adapter = upiAppsAdapter
    }

    private fun setupBottomSheet(view: View, allUpiApps: MutableList<PackageBean>?, displayedUpiApps: MutableList<PackageBean>?) {
        val moreApps = view.findViewById<TextView>(R.id.text_more_apps)
        moreApps.visibility = View.VISIBLE
        moreApps.setOnClickListener(this)
        val recyclerView = view.findViewById<RecyclerView>(R.id.bottom_sheet_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity!!.applicationContext)
        // The sheet list is recomputed from the full list and the displayed list. promoteAppToTop
        // repeats this after every reorder.
        bottomSheetAdapter = UpiAppsBottomSheetAdapter(this, Utils.getModifiedUpiAppsListAfterDeletion(allUpiApps, displayedUpiApps))
        recyclerView.adapter = bottomSheetAdapter
    }

    private fun initBottomSheet(view: View) {
        translucentView = view.findViewById(R.id.translucent_view)
        translucentView?.setOnClickListener(this)

        val bottomSheet = view.findViewById<View>(R.id.bottom_sheet_container)
        bottomSheet.visibility = View.VISIBLE
        bottomSheetRecyclerView = bottomSheet.findViewById(R.id.bottom_sheet_recycler_view)
        bottomSheetVpa = bottomSheet.findViewById(R.id.bottom_sheet_vpa)
        bottomSheetBehavior = BottomSheetBehavior.from<View>(bottomSheet)
        // Both casts are to non-null types, so the bottom_sheet_vpa container must contain these
        // two views. These assignments replace any VPA views that showUpiLayout stored earlier.
        vpaLayout = bottomSheetVpa?.findViewById<View>(R.id.etEnterVpaLayout) as RoundRectTextInputLayout
        vpaEditText = bottomSheetVpa?.findViewById<View>(R.id.etEnterVpa) as TextInputEditText
        styleVpaLayout(vpaLayout)
        addVpaTextWatcher(vpaEditText)

        // The sheet starts collapsed with a peek height of 0, so it is hidden until
        // showBottomSheet expands it.
        hideBottomSheet()

        bottomSheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // A user drag that collapses the sheet also hides the scrim and resets the peek
                // height, just as a programmatic close does.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    hideBottomSheet()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
    }

    private fun showBottomSheet() {
        // The translucent view acts as a scrim. onClick routes a tap on it to hideBottomSheet.
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        translucentView?.visibility = View.VISIBLE
    }

    private fun hideBottomSheet() {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        bottomSheetBehavior?.peekHeight = 0
        translucentView?.visibility = View.GONE
    }

    /**
     * The button chosen depends on the sheet's current state: continueButton while the sheet is
     * expanded, and quickPayButton otherwise. Full alpha here matches the dimmed alpha of 120 used
     * for disabled buttons.
     */
    fun setPaymentButtonEnable() {
        if (bottomSheetBehavior != null && bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            continueButton?.isEnabled = true
            continueButton?.background?.alpha = 255
        } else {
            quickPayButton?.isEnabled = true
            quickPayButton?.background?.alpha = 255
        }
    }

    fun setPaymentButtonDisable() {
        if (bottomSheetBehavior != null && bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            continueButton?.isEnabled = false
            continueButton?.background?.alpha = 120
        } else {
            quickPayButton?.isEnabled = false
            quickPayButton?.background?.alpha = 120
        }
    }

    private fun hideQuickPayButton() {
        quickPayButton?.visibility = View.GONE
    }

    private fun showQuickPayButton() {
        quickPayButton?.visibility = View.VISIBLE
    }

    private fun styleVpaLayout(vpaLayout: RoundRectTextInputLayout?) {
        vpaLayout?.setDefaultDrawable(ContextCompat.getDrawable(activity!!.applicationContext, R.drawable.round_rect_grey_border))
        vpaLayout?.setErrorDrawable(ContextCompat.getDrawable(activity!!.applicationContext, R.drawable.round_rect_red_border))
        // This uses a view id from the Material text-input library that is looked up inside the
        // layout. The non-null cast requires that view to exist. The extra top padding of 10dp and
        // the second line give the error message room.
        val errorTextView = vpaLayout?.findViewById<View>(R.id.textinput_error) as TextView
        errorTextView.setLines(2)
        val paddingLeft = errorTextView.paddingLeft
        errorTextView.setPadding(paddingLeft, Utils.dpToPixel(activity!!.applicationContext, 10f), errorTextView.paddingRight, errorTextView.paddingBottom)
    }

    private fun addVpaTextWatcher(vpaEditText: TextInputEditText?) {
        vpaEditText?.addTextChangedListener(CustomTextWatcher(vpaEditText, this))
    }

    private fun handleUpiAppSelectionWithSheet(packageBean: PackageBean) {
        // The null branch does nothing, so while intentFlow is null a selection does nothing.
        when (intentFlow) {
            null -> {}
            UpiIntentFlow.INTENT_FLOW_1 -> {
                hideBottomSheet()
                proceedWithIntentFlowTransaction(packageBean)
            }

            UpiIntentFlow.INTENT_FLOW_2 -> {
                // The promotion runs before the sheet is hidden so that the grid shows the picked
                // app already selected at index 0.
                promoteAppToTop(packageBean, displayedUpiApps)
                hideBottomSheet()
                // The delay lets the collapse begun by hideBottomSheet take effect before
                // setPaymentButtonEnable checks the sheet state, so the quick pay button is the
                // one enabled.
                Handler().postDelayed({ this.setPaymentButtonEnable() }, 200)
            }
        }
    }

    private fun handleUpiAppSelection(packageBean: PackageBean) {
        when (intentFlow) {
            null -> {}
            UpiIntentFlow.INTENT_FLOW_1 -> proceedWithIntentFlowTransaction(packageBean)
            // In flow 2, a tap in the grid only enables the pay button. The later pay action reads
            // the adapter's selected index.
            UpiIntentFlow.INTENT_FLOW_2 -> setPaymentButtonEnable()
        }
    }

    fun proceedWithIntentFlowTransaction() {
        // A valid selection is required here. If mSelectedItem is -1 or out of range, get throws.
        val selectedUpiApp = displayedUpiApps?.get(upiAppsAdapter!!.mSelectedItem)
        proceedWithIntentFlowTransaction(selectedUpiApp)
    }

    /**
     * Both packageBean and its packageId must be non-null, because the !! below throws before any
     * analytics event or payment is sent.
     */
    fun proceedWithIntentFlowTransaction(packageBean: PackageBean?) {
        val attr = hashMapOf<String, Any?>()
        when (intentFlow) {
            null -> {}
            UpiIntentFlow.INTENT_FLOW_1 -> attr.put("IntentFlow", "Intent 1 Tap")
            UpiIntentFlow.INTENT_FLOW_2 -> attr.put("IntentFlow", "Intent 2 Tap")
        }
        attr["IntentApp"] = packageBean!!.packageId!!
        LogAnalytics.logEvent(activity!!.applicationContext, "UPIIntentFlow", attr, "clevertap")

        val request = PaymentRequest()
        request.paymentID = paymentOptionDetails.paymentID
        request.pg = "UPI_INTENT"
        request.bankCode = PayUmoneyConstants.UPI_INTENT
        // This is the intent fee stored by showUpiIntentLayout.
        request.convenienceFee = convenienceFee
        request.packageId = packageBean.packageId
        PayUmoneySDK.getInstance().makePayment(paymentStatusReceivedListener, request, false, activity, upiIntentRequestTag)
    }

    private fun promoteAppToTop(packageBean: PackageBean, upiApps: MutableList<PackageBean>?) {
        upiApps?.add(0, packageBean)
        // Inserting at 0 and then dropping the last entry keeps the grid the same size. For
        // example, picking D from the sheet turns [A, B, C] into [D, A, B], and C returns to the
        // sheet list when it is recomputed.
        upiApps?.removeAt(upiApps.size - 1)
        upiAppsAdapter?.mSelectedItem = 0
        upiAppsAdapter?.notifyDataSetChanged()
        bottomSheetAdapter?.setList(Utils.getModifiedUpiAppsListAfterDeletion(allUpiApps, upiApps))
        bottomSheetAdapter?.notifyDataSetChanged()
    }

    override fun onEnterVpaClicked() {
        bottomSheetRecyclerView?.visibility = View.GONE
        bottomSheetVpa?.visibility = View.VISIBLE
        showBottomSheet()
        // The pay button stays disabled until afterTextChanged sees a non-empty VPA.
        setPaymentButtonDisable()
    }

    override fun afterTextChanged(view: View?, text: String?) {
        when (view?.id) {
            R.id.etEnterVpa -> {
                updateVpaValidity(text)
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_continue -> proceedWithCollectFlowTransaction()
            R.id.text_more_apps -> {
                bottomSheetRecyclerView?.visibility = View.VISIBLE
                bottomSheetVpa?.visibility = View.GONE
                showBottomSheet()
            }
            R.id.translucent_view -> hideBottomSheet()
        }
    }

    private fun updateVpaValidity(text: String?) {
        // Each edit clears any server error that was shown earlier. Only emptiness is checked
        // here; validateVPA judges the format.
        vpaLayout?.error = null
        vpaLayout?.isErrorEnabled = false
        if (text != null && text.isNotEmpty()) {
            setPaymentButtonEnable()
        } else {
            setPaymentButtonDisable()
        }
    }

    fun togglePayButtonVisibility() {
        when (intentFlow) {
            null -> {}
            UpiIntentFlow.INTENT_FLOW_1 -> hideQuickPayButton()
            UpiIntentFlow.INTENT_FLOW_2 -> {
                showQuickPayButton()
                // -1 means no app is selected, so the button stays disabled until a selection is
                // made.
                if (upiAppsAdapter?.mSelectedItem != -1)
                    setPaymentButtonEnable()
            }
        }
    }

    fun proceedWithCollectFlowTransaction() {
        // The VPA is trimmed, and that value is both validated and sent, so surrounding spaces
        // never reach the request.
        val vpa = vpaEditText?.text.toString().trim()

        val progressDialog = ProgressDialog(activity)
        progressDialog.setMessage("Please wait...")
        // The dialog cannot be cancelled, and both callbacks below dismiss it, so it closes only
        // when validation returns.
        progressDialog.setCancelable(false)
        progressDialog.show()

        PayUmoneySDK.getInstance().validateVPA(object : OnValidateVpaListener {
            override fun onSuccess(isValidVpa: Boolean, tag: String) {
                progressDialog.dismiss()
                if (isValidVpa) {
                    hideBottomSheet()
                    val request = PaymentRequest()
                    request.paymentID = paymentOptionDetails.paymentID
                    request.pg = "UPI"
                    request.bankCode = PayUmoneyConstants.UPI
                    // A collect payment uses the UPI fee, not the intent fee held in
                    // convenienceFee.
                    request.convenienceFee = SdkHelper.getUPIConvenienceFee(paymentOptionDetails.convenienceFee, PayUmoneyConstants.UPI)
                    request.vpa = vpa
                    PayUmoneySDK.getInstance().makePayment(paymentStatusReceivedListener, request, false, activity, upiRequestTag)
                } else {
                    vpaLayout?.isErrorEnabled = true
                    vpaLayout?.error = activity!!.resources.getString(R.string.error_incorrect_upi_id)
                    setPaymentButtonDisable()
                }
            }

            override fun onFailureResponse(errorResponse: ErrorResponse?, tag: String) {
                progressDialog.dismiss()
                setPaymentButtonDisable()
                vpaLayout?.isErrorEnabled = true
                // A server message is preferred, and the generic incorrect-UPI-ID text is the
                // fallback. Either way the pay button is disabled until the next edit re-enables
                // it.
                if (errorResponse?.message != null) {
                    vpaLayout?.error = errorResponse.message
                } else {
                    vpaLayout?.error = activity?.resources?.getString(R.string.error_incorrect_upi_id)
                }
            }
        }, vpa, PayUmoneyConstants.PM_VALIDATE_VPA_API_TAG)
    }

    fun checkForEnableAbTesting(view: View) {
        // Chooses the intent flow depending on which of two remote images answer with HTTP 200
        val firstCheck = Callable {
            // This check runs on its own executor thread, so the network call never happens on the
            // caller's thread.
            val con = URL("https://i.imgur.com/Gad7wCx.png").openConnection() as HttpURLConnection
            // Redirects are off for this connection only, so a 3xx answer is not followed and
            // the check returns false.
            con.instanceFollowRedirects = false
            con.requestMethod = "HEAD"
            // A reachable server that answers with any status other than 200 makes the check
            // return false rather than throw. The connection is closed in every case.
            try { con.responseCode == HttpURLConnection.HTTP_OK } finally { con.disconnect() }
        }
        val ex1 = Executors.newSingleThreadExecutor()
        val result1 = ex1.submit(firstCheck)
        // shutdown only stops new tasks from being accepted. The submitted check still runs to
        // completion.
        ex1.shutdown()
        val secondCheck = Callable {
            val con = URL("https://i.imgur.com/FL0knMo.png").openConnection() as HttpURLConnection
            con.instanceFollowRedirects = false
            con.requestMethod = "HEAD"
            try { con.responseCode == HttpURLConnection.HTTP_OK } finally { con.disconnect() }
        }
        val ex2 = Executors.newSingleThreadExecutor()
        val result2 = ex2.submit(secondCheck)
        ex2.shutdown()
        try {
            // Future.get() blocks this thread until the first check finishes, for at most two
            // seconds each, and result2 is only awaited when firstReachable is true. An exception from either
            // check, including a non-200, a failed connection or a timeout, falls through to
            // INTENT_FLOW_2.
            val firstReachable = result1.get(2, TimeUnit.SECONDS)

            // Both reachable: pick the flow by hour later, otherwise the first check decides
            if (firstReachable && result2.get(2, TimeUnit.SECONDS)) {
                // intentFlow is left null here, and showUpiIntentLayout then sets it from the
                // hour.
                isFlowRandomized = true
            } else if (firstReachable) {
                intentFlow = UpiIntentFlow.INTENT_FLOW_1
                isFlowRandomized = false
            } else {
                intentFlow = UpiIntentFlow.INTENT_FLOW_2
                isFlowRandomized = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            intentFlow = UpiIntentFlow.INTENT_FLOW_2
            isFlowRandomized = false
        }
        // This runs on every path, including after an exception, so the intent layout is always
        // shown with a flow or randomization already decided.
        showUpiIntentLayout(view)
    }
}
