/*
 * Supplies a ViewPager with a fixed list of already-built page views, adding each to the container
 * on demand and removing it on destroy. Each page's add-new-card view reports clicks through a
 * single listener callback, and one page can be marked highlighted by position before it is
 * instantiated.
 */
package com.payumoney.sdkui.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.viewpager.widget.PagerAdapter

import com.payumoney.sdkui.R
import com.payumoney.sdkui.ui.widgets.CustomDrawableTextView

class UnVerifiedSavedCardsAdapter(val context: Context?, var views: ArrayList<View>?, val nitroViewItemClickListener: OnNitroViewItemClickListener)
    : PagerAdapter(), View.OnClickListener {
    private var selectedPosition = -1
    /**
     * Pages no longer in the list return POSITION_NONE, so after notifyDataSetChanged the pager
     * drops them; surviving pages report their current index.
     */
    override fun getItemPosition(`object`: Any): Int {
        val index = views!!.indexOf(`object`)
        return if (index == -1)
            POSITION_NONE
        else
            index
    }

    /**
     * Only read in instantiateItem, so it affects pages built after the call, not pages already on
     * screen.
     */
    fun setItemSelectedCurrentPosition(position: Int) {
        selectedPosition = position
    }

    interface OnNitroViewItemClickListener {
        fun addCardClicked()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = views!![position]
        val addNewCardTextView = view.findViewById<CustomDrawableTextView>(R.id.add_new_card)
        addNewCardTextView?.setOnClickListener(this)
        val highLayout = view.findViewById<View>(R.id.saved_card_highlighter_layout)
        val rel = highLayout as? RelativeLayout
        // The position is stored as the tag so click handling elsewhere can tell which page's
        // highlighter was used.
        rel?.setTag(position)
        if (selectedPosition == position) {
            val highLightedView = view.findViewById<View>(R.id.highlight_view_saved_card)
            highLightedView.visibility = View.VISIBLE
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return views!!.size
    }

    /**
     * Every add-new-card view shares this handler, so the callback does not say which page it came
     * from.
     */
    override fun onClick(v: View?) {
        nitroViewItemClickListener.addCardClicked()
    }
}
