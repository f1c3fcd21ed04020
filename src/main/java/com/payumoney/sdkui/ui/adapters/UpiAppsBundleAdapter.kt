/*
 * Shows UPI apps as bundle rows, each with an app logo and a header line. One row can be marked
 * selected through setSelected; that row shows an enabled icon and a caller-given header instead
 * of the app name. Taps report both the bean and its position to the listener, and the selection
 * itself only changes through setSelected.
 */
package com.payumoney.sdkui.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.payumoney.core.models.PackageBean
import com.payumoney.sdkui.R
import com.payumoney.sdkui.ui.listeners.UpiBundleAppSelectListener

class UpiAppsBundleAdapter(private var upiAppsList: List<PackageBean>, private val upiBundleAppSelectListener: UpiBundleAppSelectListener) : RecyclerView.Adapter<UpiAppsBundleAdapter.ViewHolder>() {
    /**
     * -1 means no row is selected; with headerText it decides how each row's header is bound.
     */
    private var selectedPosition = -1
    private var headerText: String? = null

    fun setList(upiAppsList: List<PackageBean>) {
        this.upiAppsList = upiAppsList
    }

    /**
     * Does not notify, so rows keep their old look until the caller asks the adapter to rebind.
     */
    fun setSelected(position: Int, headerText: String?) {
        selectedPosition = position
        this.headerText = headerText
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.upi_bundle_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return upiAppsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.img_upi_app_logo.setImageDrawable(upiAppsList[position].drawable)
        if (selectedPosition == position) {
            holder.upi_bundle_option_enable.visibility = View.VISIBLE
            // A null headerText leaves the selected row's header empty rather than falling back to
            // the app name.
            holder.header_upi_bundle_section.text = headerText
        } else {
            // INVISIBLE keeps the icon's space, so rows stay the same width whether selected or
            // not.
            holder.upi_bundle_option_enable.visibility = View.INVISIBLE
            holder.header_upi_bundle_section.text = upiAppsList[position].packageName
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val layout_upi_bundle_header: RelativeLayout
        val upi_bundle_option_enable: ImageView
        val header_upi_bundle_section: TextView
        val img_upi_app_logo: ImageView

        init {
            layout_upi_bundle_header = itemView.findViewById(R.id.layout_upi_bundle_header)
            upi_bundle_option_enable = itemView.findViewById(R.id.upi_bundle_option_enable)
            header_upi_bundle_section = itemView.findViewById(R.id.header_upi_bundle_section)
            img_upi_app_logo = itemView.findViewById(R.id.img_upi_app_logo)
            layout_upi_bundle_header.setOnClickListener(this)
        }

        /**
         * Positions are checked because a holder can report -1 or an index made stale by setList;
         * only the header layout is clickable.
         */
        override fun onClick(v: View?) {
            if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition < upiAppsList.size) upiBundleAppSelectListener.onUpiBundleAppSelected(upiAppsList[adapterPosition], adapterPosition)
        }
    }
}
