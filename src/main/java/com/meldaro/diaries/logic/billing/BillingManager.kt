/*
 * Wraps the Google Play in-app billing service (API version 3, item type "inapp") for one
 * activity. connect binds to the Play Store's billing service, and once it connects a
 * RestorePurchasesTask is started with this manager. getPurchases reads the owned items,
 * launchPurchase asks the service for a buy intent and starts it for a result, and
 * handlePurchaseResult turns the returned intent into a snackbar message. The success and
 * already-owned paths both call setPurchased, which stores the flag in preferences and updates
 * MainActivity's window flags. Until the service connects, billingService is null, so getPurchases
 * returns an empty list and launchPurchase does nothing.
 */
package com.meldaro.diaries.logic.billing

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.support.design.widget.Snackbar
import android.widget.FrameLayout

import com.android.vending.billing.IInAppBillingService
import com.meldaro.diaries.R
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.util.Logger
import com.meldaro.diaries.util.Prefs
import com.meldaro.diaries.util.TaskExecutor
import com.meldaro.diaries.util.constants.IntentKeys

import org.json.JSONException
import org.json.JSONObject

class BillingManager(val activity: Activity) {
    private val apiVersion = 3
    private val itemType = "inapp"
    /**
     * Set only between onServiceConnected and onServiceDisconnected. Every call through it uses
     * ?., so an unconnected manager gets null results instead of throwing.
     */
    private var billingService: IInAppBillingService? = null
    /**
     * Kept so that disconnect can cancel the restore task if it is still running.
     */
    private var purchaseNotifier: RestorePurchasesTask? = null

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            billingService = IInAppBillingService.Stub.asInterface(service)
            // The task is created and started only after billingService has been set.
            purchaseNotifier = RestorePurchasesTask(this@BillingManager)
            TaskExecutor.execute(purchaseNotifier!!)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            billingService = null
        }
    }

    private fun isResponseOk(buyIntentBundle: Bundle?): Boolean {
        // A null bundle compares null with 0 and returns false, so a missing service counts as a
        // failed response.
        return buyIntentBundle?.getInt("RESPONSE_CODE") == 0
    }

    private fun showSnackbar(text: String) {
        Snackbar.make(activity.findViewById<FrameLayout>(R.id.container)!!, text, Snackbar.LENGTH_LONG).show()
    }

    private fun isAlreadyOwned(buyIntentBundle: Bundle?): Boolean {
        return buyIntentBundle != null && buyIntentBundle.getInt("RESPONSE_CODE") == 7
    }

    fun getPurchases(): List<PurchasedProductResponse> {
        val list = ArrayList<PurchasedProductResponse>()

        try {
            // A null result from an unbound service fails isResponseOk, so the method returns the
            // empty list.
            val ownedItems = billingService?.getPurchases(apiVersion, activity.packageName, itemType, null)

            if (isResponseOk(ownedItems)) {
                val purchaseDataList = ownedItems!!.getStringArrayList("INAPP_PURCHASE_DATA_LIST")
                purchaseDataList?.forEach {
                    // Each entry is parsed on its own. A malformed entry is logged and skipped,
                    // and the other entries are still returned.
                    try {
                        val json = JSONObject(it)
                        val productID = json.getString("productId")
                        val token = json.getString("purchaseToken")

                        list += PurchasedProductResponse(productID, token)
                    } catch (e: JSONException) {
                        Logger.INSTANCE.logError(e, null)
                    }
                }
            }
        } catch (e: RemoteException) {
            Logger.INSTANCE.logError(e, null)
        }

        return list
    }

    fun handlePurchaseResult(data: Intent?) {
        if (data == null) {
            val result = activity.getString(R.string.purchase_failed)
            showSnackbar(result)
        } else {
            // Because the default is 0, an intent without RESPONSE_CODE takes the success branch.
            val response = data.getIntExtra("RESPONSE_CODE", 0)

            if (response == 0) {
                // container is in both MainActivity's and PurchaseActivity's layout
                val containerView = activity.findViewById<FrameLayout>(R.id.container)
                // Posting places the snackbar, popToRoot and setPurchased on the container's
                // message queue instead of running them inside this call.
                containerView!!.post {
                    val result = activity.getString(R.string.purchase_success)
                    showSnackbar(result)

                    (activity as? MainActivity)?.popToRoot()
                    setPurchased(true)
                }
            } else if (response == 1) {
                val result = activity.getString(R.string.purchase_cancelled)
                showSnackbar(result)
            } else {
                val result = activity.getString(R.string.purchase_failed)
                showSnackbar(result)
            }
        }
    }

    fun launchPurchase(iap: String) {
        try {
            // With no connected service the bundle is null, so neither branch matches and nothing
            // is shown.
            val buyIntentBundle = billingService?.getBuyIntent(apiVersion, activity.packageName, iap, itemType, "DEVELOPER_PAYLOAD_PLACEHOLDER")

            if (isResponseOk(buyIntentBundle)) {
                val pendingIntent = buyIntentBundle?.getParcelable<PendingIntent>("BUY_INTENT")
                // The purchase screen's result comes back to the activity under the dismiss
                // request code.
                activity.startIntentSenderForResult(pendingIntent!!.intentSender,
                        IntentKeys.instance.getDismissRequestCode(), null, 0, 0, 0)
            } else if (isAlreadyOwned(buyIntentBundle)) {
                val result = activity.getString(R.string.error_purchase_already_owned)
                showSnackbar(result)
                setPurchased(true)
            }
        } catch (e: Exception) {
            // Any exception here, including a RemoteException from the service, is only logged and
            // no message is shown.
            Logger.INSTANCE.logError(e, null)
        }
    }

    fun setPurchased(value: Boolean) {
        // The flag is stored under the key_purchased string. Activities other than MainActivity
        // only get the stored value.
        Prefs.INSTANCE.putBoolean2(activity, activity.getString(R.string.key_purchased), value)
        (activity as? MainActivity)?.applyWindowFlags(value)
    }

    fun connect() {
        val serviceIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        serviceIntent.setPackage("com.android.vending")
        // The explicit package limits the bind to the Play Store app. BIND_AUTO_CREATE starts the
        // service if needed, and the connection callback arrives later.
        activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    fun disconnect() {
        // unbindService is called only when the service has connected, which is when
        // billingService is non-null.
        if (billingService != null) {
            activity.unbindService(serviceConnection)
        }

        purchaseNotifier?.cancel(true)
    }
}
