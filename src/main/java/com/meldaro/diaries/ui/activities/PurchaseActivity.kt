/*
 * Hosts PurchaseFragment in a container layout and owns a BillingManager for the screen's
 * lifetime. The manager connects in initViews and disconnects in onDestroy, and it launches
 * purchases on request. The result of the purchase flow is routed to the manager before the screen
 * closes.
 */
package com.meldaro.diaries.ui.activities

import android.app.Activity
import android.content.Intent
import com.meldaro.diaries.logic.billing.BillingManager
import com.meldaro.diaries.ui.purchase.PurchaseFragment
import com.meldaro.diaries.pets.R

class PurchaseActivity : BaseActivity() {

    /**
     * Assigned in initViews; onActivityResult, onDestroy and verifyPurchase all depend on
     * initViews having run first.
     */
    private lateinit var purchaseManager: BillingManager

    override fun getLayoutId(): Int {
        return R.layout.activity_container
    }

    override fun initViews() {
        purchaseManager = BillingManager(this)
        purchaseManager.connect()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        supportFragmentManager
            .beginTransaction()
            .replace(R.id.container, PurchaseFragment())
            .commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for request code 181 belong to the purchase flow and go to the manager, then the
        // screen closes. Other codes take the default path.
        if (requestCode != 181) {
            super.onActivityResult(requestCode, resultCode, data)
        } else {
            purchaseManager.handlePurchaseResult(data)
            onPurchaseFinished(resultCode == Activity.RESULT_OK)
        }
    }

    override fun onDestroy() {
        purchaseManager.disconnect()
        super.onDestroy()
    }

    fun onPurchaseFinished(success: Boolean) {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Starts the billing flow for productId; its outcome returns through onActivityResult under
     * request code 181.
     */
    fun verifyPurchase(productId: String) {
        purchaseManager.launchPurchase(productId)
    }
}
