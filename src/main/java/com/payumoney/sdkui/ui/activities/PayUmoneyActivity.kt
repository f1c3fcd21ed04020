/*
 * Drives the checkout from the payment-options answer. onCreate asks PayUmoneySDK for the options,
 * and onPaymentOptionReceived builds the saved-cards section and, when collect or intent UPI is
 * enabled, the UPI section. SavedCardsController owns the OTP login of the saved cards: the
 * activity forwards the SMS permission result and its start, stop and destroy steps to it, and
 * shows the cards it reports. UpiController runs the UPI payment. Every failure callback ends in
 * onError.
 */
package com.payumoney.sdkui.ui.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.payumoney.core.PayUmoneySDK
import com.payumoney.core.entity.CardDetail
import com.payumoney.core.listener.OnPaymentOptionReceivedListener
import com.payumoney.core.listener.OnPaymentStatusReceivedListener
import com.payumoney.core.models.PackageBean
import com.payumoney.core.response.ErrorResponse
import com.payumoney.core.response.PaymentOptionDetails
import com.payumoney.core.utils.SdkHelper
import com.payumoney.sdkui.R
import com.payumoney.sdkui.ui.adapters.UpiAppsBundleAdapter
import com.payumoney.sdkui.ui.controllers.SavedCardsController
import com.payumoney.sdkui.ui.controllers.UpiController
import com.payumoney.sdkui.ui.listeners.UpiBundleAppSelectListener

/**
 * The checkout of the payment in PayUmoneySDK's paymentParam: saved cards behind an OTP check of
 * the account, and UPI by app or VPA. It finishes with the payment's status in EXTRA_STATUS
 * (RESULT_OK when paid), or with RESULT_ADD_CARD when the payer chooses to add a card.
 */
class PayUmoneyActivity : AppCompatActivity(), OnPaymentOptionReceivedListener, OnPaymentStatusReceivedListener,
    SavedCardsController.OnNitroAuthConnectionListener, UpiBundleAppSelectListener {

    /**
     * These are built only once the options arrive, so they stay null until then. Every use goes
     * through ?., so lifecycle calls made earlier do nothing.
     */
    private var savedCardsController: SavedCardsController? = null
    private var upiController: UpiController? = null
    private var bundleAdapter: UpiAppsBundleAdapter? = null
    private var selectedBundleApp: PackageBean? = null
    /**
     * The page shown before the latest swipe, starting at the pager's first page, 0.
     */
    private var pagerPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payumoney)
        // The screen shows nothing more until this answers. OPTIONS_TAG marks this request so that
        // onError can tell when it was the one that failed.
        PayUmoneySDK.getInstance().fetchPaymentOptions(this, this, OPTIONS_TAG)
    }

    override fun onPaymentOptionReceived(details: PaymentOptionDetails, tag: String?) {
        val savedCards = findViewById<View>(R.id.saved_cards_section)
        savedCards.visibility = View.VISIBLE
        val controller = SavedCardsController.getInstance(this, savedCards, details, this)
        savedCardsController = controller
        controller.init()
        val pager = savedCards.findViewById<ViewPager>(R.id.viewpager_saved_card)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Runs before pagerPosition is updated, so the controller gets the new page and
                // the one just left, e.g. 1 then 2 on a swipe forward.
                controller.onPageSelected(position, pagerPosition)
                pagerPosition = position
            }
        })
        savedCards.findViewById<View>(R.id.btn_pay_quick_pay).setOnClickListener { controller.executeTask(pager.currentItem) }

        // When neither UPI mode is enabled, the UPI section stays hidden and upiController stays
        // null.
        if (SdkHelper.isUPIPaymentOptionAvailable(details) || SdkHelper.isUpiIntentPaymentOptionAvailable(details)) {
            val upiSection = findViewById<View>(R.id.upi_section)
            upiSection.visibility = View.VISIBLE
            val bundleApps = ArrayList(SdkHelper.getUpiPackagesList(applicationContext).filter { details.bundledUpiApps.contains(it.packageId) })
            val upi = UpiController(bundleApps, details, this)
            upiController = upi
            // The whole screen: the UPI section comes first in it, and the bottom sheet is in it.
            upi.init(findViewById(android.R.id.content), this)
            // The button stays disabled until a bundled app is picked; in this file only
            // onUpiBundleAppSelected enables it.
            upi.setPaymentButtonDisable()
            bundleAdapter = UpiAppsBundleAdapter(bundleApps, this)
            val bundleList = findViewById<RecyclerView>(R.id.upi_bundle_recycler_view)
            bundleList.layoutManager = LinearLayoutManager(this)
            bundleList.adapter = bundleAdapter
            // Both sections use the id btn_pay_quick_pay, so each button is looked up inside its
            // own section.
            upiSection.findViewById<View>(R.id.btn_pay_quick_pay).setOnClickListener {
                // The first match wins: a picked bundled app, then the intent flow with no app
                // when intent is enabled, else collect. With only collect enabled and nothing
                // picked, collect runs.
                when {
                    selectedBundleApp != null -> upi.proceedWithIntentFlowTransaction(selectedBundleApp)
                    SdkHelper.isUpiIntentPaymentOptionAvailable(details) -> upi.proceedWithIntentFlowTransaction()
                    else -> upi.proceedWithCollectFlowTransaction()
                }
            }
        }
    }

    override fun onUpiBundleAppSelected(packageBean: PackageBean, position: Int) {
        selectedBundleApp = packageBean
        bundleAdapter?.setSelected(position, getString(R.string.pay_with, packageBean.packageName))
        bundleAdapter?.notifyDataSetChanged()
        upiController?.setPaymentButtonEnable()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults, as when the request is cut short, gives null from firstOrNull and
        // so counts as denied.
        if (requestCode == SMS_PERMISSION_REQUEST) {
            savedCardsController?.isSmsPermissionGranted(grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED)
        }
    }

    // Stop and start, not pause and resume: the permission dialog pauses the screen while the
    // OTP state is changing.
    override fun onStart() {
        super.onStart()
        savedCardsController?.startNitroAuth()
    }

    override fun onStop() {
        savedCardsController?.stopNitroAuth()
        super.onStop()
    }

    override fun onDestroy() {
        savedCardsController?.reset()
        super.onDestroy()
    }

    override fun onAuthSuccessful(cardsList: ArrayList<CardDetail>?) {
        // A null list leaves the text empty; otherwise each card becomes one line of its type and
        // masked number.
        findViewById<TextView>(R.id.tv_saved_cards).text =
            cardsList.orEmpty().joinToString("\n") { "${it.cardType} ${it.maskedNumber}" }
    }

    override fun onAddCardClicked() {
        // RESULT_FIRST_USER is the first code free for app use, so this code cannot clash with
        // RESULT_OK or RESULT_CANCELED.
        setResult(RESULT_ADD_CARD)
        finish()
    }

    override fun onPaymentStatusReceived(status: String, tag: String?) {
        Toast.makeText(this, getString(R.string.payment_status, status), Toast.LENGTH_LONG).show()
        // Only the exact string "success" counts as paid; any other status gives RESULT_CANCELED.
        // The status goes into EXTRA_STATUS either way.
        setResult(if (status == "success") RESULT_OK else RESULT_CANCELED, Intent().putExtra(EXTRA_STATUS, status))
        finish()
    }

    /**
     * A null response gives a null message, which onError replaces with the generic error text.
     */
    override fun onFailureResponse(response: ErrorResponse?, tag: String?) = onError(response?.message, tag)

    override fun missingParam(description: String?, tag: String?) = onError(description, tag)

    override fun onError(response: String?, tag: String?) {
        Toast.makeText(this, response ?: getString(R.string.label_something_went_wrong), Toast.LENGTH_LONG).show()
        // Failures of any other request only show the toast and leave the screen open.
        if (tag == OPTIONS_TAG) {
            finish()
        }
    }

    companion object {
        const val EXTRA_STATUS = "payment_status"
        const val RESULT_ADD_CARD = RESULT_FIRST_USER
        private const val OPTIONS_TAG = "PAYMENT_OPTIONS_API_TAG"
        const val SMS_PERMISSION_REQUEST = 102
    }
}
