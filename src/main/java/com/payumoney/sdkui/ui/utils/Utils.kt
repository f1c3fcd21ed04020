package com.payumoney.sdkui.ui.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import androidx.core.content.ContextCompat
import com.payumoney.core.models.PackageBean
import com.payumoney.sdkui.R
import com.payumoney.sdkui.ui.models.UpiApps

/**
 * Helpers of the checkout screens: OTP messages, masking, UPI app lists and drawing.
 */
object Utils {
    private val emailPattern = Regex("[\\w.*+-]+@[\\w-]+(\\.[\\w-]+)+")
    /**
     * The match needs ten characters or more, the first and last being digits, with X, x or *
     * allowed between. For example, 98XXXXXX10 matches.
     */
    private val mobilePattern = Regex("\\+?\\d[\\dXx*]{8,}\\d")

    /** More than this many UPI apps and the rest go to the "more apps" sheet. */
    private const val MAX_SHOWN_UPI_APPS = 5

    /**
     * A null context counts as not granted. This checks the runtime grant, unlike
     * SdkHelper.hasPermission, which checks the manifest.
     */
    fun isSmsPermissionGranted(context: Context?): Boolean =
        context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED

    fun isOtpSentOnEmail(context: Context?, message: String?): Boolean = getEmailFromMessage(context, message) != null

    fun isOtpSentOnMobile(context: Context?, message: String?): Boolean = getMobileFromMessage(context, message) != null

    /** The (masked) email that an OTP-sent message names, or null. */
    fun getEmailFromMessage(context: Context?, message: String?): String? = message?.let { emailPattern.find(it)?.value }

    /** The (masked) mobile that an OTP-sent message names, or null. */
    fun getMobileFromMessage(context: Context?, message: String?): String? =
        message?.takeIf { getEmailFromMessage(context, it) == null }?.let { mobilePattern.find(it)?.value }

    /** The OTP-sent message with the mobile or email that it names in bold. */
    fun getFormattedMessage(context: Context?, message: String): CharSequence {
        // A message that names neither an email nor a mobile comes back unchanged. A message that
        // names an email gives no mobile, so the email wins when both appear.
        val target = getEmailFromMessage(context, message) ?: getMobileFromMessage(context, message) ?: return message
        // target was found in message, so start is never -1; only its first occurrence is bolded.
        val start = message.indexOf(target)
        val formatted = SpannableString(message)
        formatted.setSpan(StyleSpan(Typeface.BOLD), start, start + target.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return formatted
    }

    /** "9876543210" -> "98XXXXXX10". */
    fun getMaskedPhone(phone: String): String =
        if (phone.length <= 4) phone else phone.take(2) + "X".repeat(phone.length - 4) + phone.takeLast(2)

    /** "rahul.k@mail.com" -> "ra*****@mail.com". */
    fun getMaskedEmail(email: String): String {
        val at = email.indexOf('@')
        return if (at <= 2) email else email.take(2) + "*".repeat(at - 2) + email.substring(at)
    }

    /** Known UPI apps first, in UpiApps order, then the others as they came. */
    fun getFullUpiOrderedList(apps: List<PackageBean>?): ArrayList<PackageBean> {
        val order = UpiApps.values().map { it.packageId }
        // Unknown apps all sort at order.size, and sortedBy is stable, so they keep their incoming
        // order after the known ones.
        return ArrayList(apps.orEmpty().sortedBy { order.indexOf(it.packageId).let { i -> if (i < 0) order.size else i } })
    }

    /**
     * Removal uses PackageBean's equals; a null removed list removes nothing.
     */
    fun getListAfterRemoving(apps: List<PackageBean>?, removed: List<PackageBean>?): ArrayList<PackageBean> =
        ArrayList(apps.orEmpty().filter { removed?.contains(it) != true })

    /** All apps when they fit; else one cell fewer, which the "more apps" entry takes. */
    fun getUpiDisplayList(apps: List<PackageBean>?): ArrayList<PackageBean> =
        ArrayList(if (apps.orEmpty().size > MAX_SHOWN_UPI_APPS) apps!!.take(MAX_SHOWN_UPI_APPS - 1) else apps.orEmpty())

    /** The apps of the "more apps" sheet: those not shown in the grid. */
    fun getModifiedUpiAppsListAfterDeletion(apps: List<PackageBean>?, shown: List<PackageBean>?): List<PackageBean> =
        getListAfterRemoving(apps, shown)

    /** A background that is the given colour, and outlined when selected. */
    fun makeSelectorStaticBankItem(context: Context, color: Int): Drawable {
        val selected = GradientDrawable()
        selected.setColor(color)
        selected.setStroke(dpToPixel(context, 2f), ContextCompat.getColor(context, R.color.colorAccent))
        val selector = StateListDrawable()
        // The selected state is added first, because the empty state set matches every state and
        // the first match wins.
        selector.addState(intArrayOf(android.R.attr.state_selected), selected)
        selector.addState(intArrayOf(), GradientDrawable().apply { setColor(color) })
        return selector
    }

    /**
     * The result is rounded to the nearest pixel. For example, 2dp at density 2.75 is 5.5, which
     * becomes 6.
     */
    fun dpToPixel(context: Context, dp: Float): Int = Math.round(dp * context.resources.displayMetrics.density)
}
