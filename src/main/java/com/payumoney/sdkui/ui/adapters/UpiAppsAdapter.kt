/*
 * Lists UPI apps in a RecyclerView, optionally followed by one extra row for entering a VPA by
 * hand. Binding splits on position: indexes inside the list show an app's name and icon, and the
 * index just past the end shows the VPA entry. Tapping an app row records it in mSelectedItem,
 * notifies the listener with that bean, and rebinds every row so only that row is drawn selected.
 */
package com.payumoney.sdkui.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.payumoney.core.models.PackageBean
import com.payumoney.sdkui.R
import com.payumoney.sdkui.ui.listeners.UpiAppOnSelectListener
import com.payumoney.sdkui.ui.utils.Utils

class UpiAppsAdapter(private val context: Context, private val upiAppsList: List<PackageBean>, private val upiAppOnSelectListener: UpiAppOnSelectListener, private val showEnterVpa: Boolean) : RecyclerView.Adapter<UpiAppsAdapter.ViewHolder>() {
    /**
     * Adapter position of the selected app, -1 while none is chosen; bindUpiApp compares each row
     * against it.
     */
    var mSelectedItem = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_upi_apps, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // With 3 apps and showEnterVpa true the count is 4, and position 3 becomes the VPA row.
        return if (showEnterVpa) upiAppsList.size + 1 else upiAppsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position >= upiAppsList.size) {
            // The extra trailing item is the "enter VPA" entry
            if (showEnterVpa) {
                holder.ll_enter_vpa.visibility = View.VISIBLE
                holder.static_bank_item.visibility = View.GONE
                holder.static_bank_item_layout.setBackgroundDrawable(Utils.makeSelectorStaticBankItem(context, ContextCompat.getColor(context, R.color.light_gray)))
                holder.bank_imageview.visibility = View.GONE
                holder.ll_enter_vpa.setOnClickListener {
                    upiAppOnSelectListener.onEnterVpaClicked()
                }
            }
        } else bindUpiApp(upiAppsList[position], holder, position)
    }

    private fun bindUpiApp(bean: PackageBean, holder: ViewHolder, i: Int) {
        // Views are reset on every bind because a recycled holder may last have shown the VPA row
        // with these views hidden.
        holder.ll_enter_vpa.visibility = View.GONE
        holder.static_bank_item.visibility = View.VISIBLE
        holder.bank_imageview.visibility = View.VISIBLE
        holder.static_bank_item_layout.setBackgroundDrawable(Utils.makeSelectorStaticBankItem(context, ContextCompat.getColor(context, R.color.light_gray)))
        // The background selector reacts to isSelected, which is how the chosen app is
        // highlighted.
        holder.static_bank_item_layout.isSelected = i == mSelectedItem
        holder.static_bank_item.text = bean.packageName
        holder.bank_imageview.setImageDrawable(bean.drawable)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val ll_enter_vpa: LinearLayout
        val static_bank_item: TextView
        val bank_imageview: ImageView
        val static_bank_item_layout: RelativeLayout

        init {
            static_bank_item = itemView.findViewById(R.id.textview_recyclerview_item)
            ll_enter_vpa = itemView.findViewById(R.id.ll_enter_vpa)
            bank_imageview = itemView.findViewById(R.id.imageview_recyclerview_item)
            static_bank_item_layout = itemView.findViewById(R.id.static_bank_item_layout)
            static_bank_item_layout.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // Rejects the trailing VPA row, whose layout also gets this listener; NO_POSITION (-1)
            // passes this test and is caught by the next check.
            if (adapterPosition < upiAppsList.size) {
                mSelectedItem = adapterPosition
                if (mSelectedItem != RecyclerView.NO_POSITION) {
                    upiAppOnSelectListener.onUpiAppSelected(upiAppsList[mSelectedItem])
                    // Rebinds all rows so the previously selected row loses its selected state.
                    notifyDataSetChanged()
                }
            }
        }
    }
}
