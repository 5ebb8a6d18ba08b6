/*
 * Shows the pro-purchase screen. Its buy button starts the purchase through whichever host
 * activity it sits in. It turns the string array of pro features into one HTML block of coloured
 * bullets. It hides the add item in the options menu.
 */
package com.meldaro.diaries.ui.purchase

import android.support.v4.content.ContextCompat
import android.text.Html
import android.view.Menu
import android.view.MenuInflater

import com.meldaro.diaries.R
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.activities.PurchaseActivity
import com.meldaro.diaries.ui.fragment.BaseFragment
import com.meldaro.diaries.util.constants.BillingConfig
import kotlinx.android.synthetic.main.fragment_purchase.*

class PurchaseFragment : BaseFragment() {

    override fun getCount() = R.string.navigation_menu_purchase

    override fun getLayoutRes() = R.layout.fragment_purchase

    override fun setupViews() {
        // This is required for onCreateOptionsMenu below to be called for this fragment.
        setHasOptionsMenu(true)
        // Hosted by PurchaseActivity or else by MainActivity; any other host makes this cast throw.
        purchase_buy_button.setOnClickListener { (activity as? PurchaseActivity)?.verifyPurchase(BillingConfig.ProductIds.instance.productId) ?: (activity as MainActivity).purchase(BillingConfig.ProductIds.instance.productId) }
        val featuresArray = resources.getStringArray(R.array.pro_features)
        val sb = StringBuilder()
        // Each feature becomes a bullet in the primary colour, separated by line breaks
        featuresArray.forEachIndexed { index, feature ->
            val colorHex = Integer.toHexString(ContextCompat.getColor(context!!, R.color.colorPrimary)).substring(2)
            sb.append(String.format("<font color=\"#%s\">&#8226;</font>&emsp;%s", colorHex, feature))
            // Only the last feature gets no trailing break, so three features yield two "<br>"
            // tags.
            if (index != featuresArray.size - 1) sb.append("<br>")
        }
        purchase_features.text = Html.fromHtml(sb.toString())
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // The item is hidden before the superclass runs, and a null menu is skipped.
        menu?.findItem(R.id.edit_add)?.isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

}
