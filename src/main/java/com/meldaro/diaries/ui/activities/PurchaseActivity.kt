package com.meldaro.diaries.ui.activities

import android.app.Activity
import android.content.Intent
import com.meldaro.diaries.core.purchase.PurchaseListener
import com.meldaro.diaries.core.purchase.PurchaseManager
import com.meldaro.diaries.fragments.screens.purchase.PurchaseFragment
import com.meldaro.diaries.pets.R

/**
 * Hosts PurchaseFragment and closes as soon as the purchase flow reports back.
 */
class PurchaseActivity : BaseActivity(), PurchaseListener {

    private lateinit var purchaseManager: PurchaseManager

    override fun getLayoutResId(): Int {
        return R.layout.activity_container
    }

    override fun initViews() {
        purchaseManager = PurchaseManager(this)
        purchaseManager.connect()

        supportActionBar?.c(true)

        supportFragmentManager
            .beginTransaction()
            .replace(R.id.container, PurchaseFragment())
            .commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for request code 181 belong to the purchase flow and go to the manager. Other
        // codes take the default path.
        if (requestCode != 181) {
            super.onActivityResult(requestCode, resultCode, data)
        } else {
            purchaseManager.handleActivityResult(data)
        }
    }

    override fun onDestroy() {
        // Releases the connection opened in initViews.
        purchaseManager.disconnect()
        super.onDestroy()
    }

    override fun onPurchaseFinished(success: Boolean) {
        // RESULT_OK is returned whether success is true or false.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun verifyPurchase(productId: String) {
        purchaseManager.verifyPurchase(productId)
    }
}
