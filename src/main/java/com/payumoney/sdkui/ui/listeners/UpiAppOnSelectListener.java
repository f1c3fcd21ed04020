/*
 * Callbacks for picking a listed UPI app or choosing VPA entry.
 */
package com.payumoney.sdkui.ui.listeners;

import com.payumoney.core.models.PackageBean;

public interface UpiAppOnSelectListener {
    void onUpiAppSelected(PackageBean packageBean);

    void onEnterVpaClicked();
}
