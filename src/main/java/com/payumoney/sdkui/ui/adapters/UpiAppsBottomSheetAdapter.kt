/*
 * Shows UPI apps in a bottom sheet list, one row per bean with its name and icon. A tap on a row
 * passes that row's bean to the listener; the list can be swapped through setList.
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
import com.payumoney.sdkui.ui.listeners.UpiAppOnSelectListener

class UpiAppsBottomSheetAdapter(private val listener: UpiAppOnSelectListener, private var upiAppsList: List<PackageBean>) : RecyclerView.Adapter<UpiAppsBottomSheetAdapter.ViewHolder>() {

    /**
     * Replaces the data without notifying, so the caller has to trigger a notify for rows to
     * refresh.
     */
    fun setList(upiAppsList: List<PackageBean>) {
        this.upiAppsList = upiAppsList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.bottom_sheet_rv_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return upiAppsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Visibility is set on every bind so a recycled holder always shows both the name and the
        // icon.
        holder.static_bank_item.visibility = View.VISIBLE
        holder.bank_imageview.visibility = View.VISIBLE
        holder.static_bank_item.text = upiAppsList[position].packageName
        holder.bank_imageview.setImageDrawable(upiAppsList[position].drawable)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val static_bank_item: TextView
        val bank_imageview: ImageView
        val static_bank_item_layout: RelativeLayout

        init {
            static_bank_item = itemView.findViewById(R.id.textview_recyclerview_item)
            bank_imageview = itemView.findViewById(R.id.imageview_recyclerview_item)
            static_bank_item_layout = itemView.findViewById(R.id.static_bank_item_layout)
            static_bank_item_layout.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // Both checks are needed: -1 means the holder is detached or pending layout, and a
            // position past the end can remain after setList shortens the list.
            if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition < upiAppsList.size) {
                listener.onUpiAppSelected(upiAppsList[adapterPosition])
                notifyDataSetChanged()
            }
        }
    }
}
