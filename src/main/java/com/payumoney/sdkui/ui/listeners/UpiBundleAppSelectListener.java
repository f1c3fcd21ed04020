package com.payumoney.sdkui.ui.listeners;

import com.payumoney.core.models.PackageBean;

/**
 * Like app selection, but the chosen item's position is also given.
 */
public interface UpiBundleAppSelectListener {

    /**
     * @param packageBean selected app response
     * @param position    item position
     */
    void onUpiBundleAppSelected(PackageBean packageBean, int position);

}
