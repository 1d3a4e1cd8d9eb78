/*
 * Runs Google Play Billing for three subscriptions and one one-time product, and keeps a premium
 * flag both in a field and in shared preferences. onCreate builds the BillingClient with this
 * activity as its purchase listener. Once setup succeeds, it loads product details into two lists
 * and price strings and passes the prices to subclasses through the update price hooks. Owned
 * purchases are read again on create and on every resume, and each goes through handlePurchase,
 * which calls unLockFeatures and acknowledges the purchase. purChaseAProduct launches the billing
 * flow from the cached SkuDetails, so those details have to finish loading before a purchase can
 * start.
 */
package chromecast.tv.cast.caster.ui

import android.os.Bundle
import android.util.Log
import chromecast.tv.cast.caster.utils.SharedPreferenceUtils
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

private const val TAG = "BaseIAPActivity"

open class BaseIAPActivity : BaseFirebaseDBActivity(), PurchasesUpdatedListener {
    private lateinit var billingClient: BillingClient
    /**
     * In-memory premium flag. setUserPremium and setUserNormal always write it together with the
     * stored isUserPremium preference, and isPremiumUser reads the preference rather than this
     * field.
     */
    var isUserPremium = false
    /**
     * Subscription details filled by getSkusInfo. It stays null until that async query succeeds,
     * and getSkuDetailsBaseOnSkuID searches it.
     */
    var skuDetailsList: List<SkuDetails>? = null
    /**
     * Details of the one-time product filled by getSkusInfoOneTime.
     * getSkuDetailsBaseOnSkuIDPermanance searches it, and it stays null until the query succeeds.
     */
    var skuDetailsListOneTime: List<SkuDetails>? = null
    /**
     * Display prices stay "..." until the matching product query returns and replaces them with
     * the store's formatted price string.
     */
    var weeklyPrice = "..."
    var monthlyPrice = "..."
    var yearlyPrice = "..."
    var quarterlyPrice = "..."
    var permanencePrice = "..."
    val SKU_WEEKLY = "chromecast.weekly"
    val SKU_MONTHLY = "chromecast.monthly"
    val SKU_YEARLY = "chromecast.yearly"
    val SKU_PERMANANT = "chromecast.permanence"
    /**
     * One shared callback for every acknowledgePurchase call. It only logs the result code and
     * message.
     */
    val acknowledgePurchaseResponseListener =
        AcknowledgePurchaseResponseListener {
            Log.d(TAG, "responseCode = " + it.responseCode)
            Log.d(TAG, "debugMessage" + it.debugMessage)
        }

    /**
     * The BillingClient calls this when a purchase flow ends. An OK result with purchases sends
     * each purchase to handlePurchase. Any other result first clears the premium flag. For
     * ITEM_ALREADY_OWNED, the returned purchases then go through handlePurchase, so an existing
     * owner is marked premium again at once. A null billingResult falls into the last branch.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult?, purchases: MutableList<Purchase>?) {
        if ((billingResult != null && billingResult.responseCode == BillingClient.BillingResponseCode.OK) && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else if (billingResult != null && billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.d(TAG, "Purchase cancelled")
            setUserNormal()
        } else {
            setUserNormal()
            if (billingResult != null && billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                Log.d(TAG, "Purchase cancelled, user already own the item before")
                if (purchases != null)
                    for (purchase in purchases) {
                        handlePurchase(purchase)
                    }
            }
            // Handle any other error codes.
            Log.d(TAG, "Purchase cancelled "+ "Handle any other error codes ${billingResult?.responseCode}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // enablePendingPurchases has to be called before build. Registering this activity as the
        // listener routes flow results to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // The BillingClient is ready; load the product details.
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    // Details load only after a successful setup. If setup fails, both lists stay
                    // null and every price stays "...".
                    getSkusInfo()
                    getSkusInfoOneTime()
                }
            }
            override fun onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected" )
            }
        })
        queryPerchased()
    }

    /**
     * Reads the purchases the store client has cached, first subscriptions and then one-time
     * products, and passes each one to handlePurchase. It can only grant premium; it never clears
     * the flag when nothing is owned.
     */
    fun queryPerchased() {
        val purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
        if (purchaseResult.billingResult != null && purchaseResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchaseResult.purchasesList != null) {
            for (purchase in purchaseResult.purchasesList) {
                handlePurchase(purchase)
            }
        }
        val purchaseResultInApp = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        if (purchaseResultInApp.billingResult != null && purchaseResultInApp.billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchaseResultInApp.purchasesList != null) {
            for (purchase in purchaseResultInApp.purchasesList) {
                handlePurchase(purchase)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Checking again on each resume picks up purchases that finished or changed while the
        // activity was in the background.
        queryPerchased()
    }

    /**
     * Reads the stored flag, which defaults to false, so the answer survives restarts, unlike the
     * isUserPremium field.
     */
    fun isPremiumUser() : Boolean {
        var prefISUserPremium =  SharedPreferenceUtils(this).getBoolean("isUserPremium", false)
        return prefISUserPremium
    }

    fun setUserPremium() {
        isUserPremium = true
        SharedPreferenceUtils(this).putBoolean("isUserPremium", true)
    }

    fun setUserNormal() {
        isUserPremium = false
        SharedPreferenceUtils(this).putBoolean("isUserPremium", false)
    }

    /**
     * Queries the weekly, monthly and yearly subscription details asynchronously. The callback
     * stores the whole result list and copies each product's price into its own field.
     */
    fun getSkusInfo() {
            val skuList = ArrayList<String>()
            skuList.add(SKU_WEEKLY)
            skuList.add(SKU_MONTHLY)
            skuList.add(SKU_YEARLY)
            val params = SkuDetailsParams.newBuilder()
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
            billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
                // Process the result.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    for (skuDetails in skuDetailsList) {
                        val sku = skuDetails.sku
                        val price = skuDetails.price
                        // The same list is assigned again on every iteration, so the field ends up
                        // holding the full result.
                        this@BaseIAPActivity.skuDetailsList = skuDetailsList
                        if (SKU_WEEKLY == sku) {
                            Log.d(TAG, "SKU_WEEKLY = $sku $price")
                            weeklyPrice = price
                        }
                        else if (SKU_MONTHLY == sku) {
                            Log.d(TAG, "SKU_MONTHLY = $sku $price")
                            monthlyPrice = price
                        }
                        else if (SKU_YEARLY == sku) {
                            Log.d(TAG, "SKU_YEARLY = $sku $price")
                            yearlyPrice = price
                        }

                        // This runs once for each returned product, so subclasses get every
                        // subscription price in turn, and the argument does not say which product
                        // the price belongs to.
                        updateSubscriptionPrice(price)

                    }
                }
            }
    }

    fun getSkusInfoOneTime() {
        val skuList = ArrayList<String>()
        skuList.add(SKU_PERMANANT)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            // Process the result.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                for (skuDetails in skuDetailsList) {
                    val sku = skuDetails.sku
                    val price = skuDetails.price
                    this@BaseIAPActivity.skuDetailsListOneTime = skuDetailsList
                    if (SKU_PERMANANT == sku) {
                        Log.d(TAG, "SKU_PERMANANT = $sku $price")
                        permanencePrice = price
                        // This runs only for the permanent product, and passes the price that was
                        // just stored.
                        updatePermanancePrice(permanencePrice)
                    }
                }
            }
        }
    }

    /**
     * Chooses a plan title from a case-insensitive match on premiumFavorPlan. Any value that is
     * not matched returns the weekly title.
     */
    fun getFavoritePlanTitleSelected() : String {
        if (premiumFavorPlan.equals("monthly_hide_price", true)) {
            return getMonthlyPlanTitle()
        }
        else if (premiumFavorPlan.equals("monthly", true)) {
            return getQuaterlyPlanTitle()
        }
        else if (premiumFavorPlan.equals("permanance", true)) {
            return getPermanancePlanTitle()
        }
        return getWeeklyPlanTitle()
    }

    /**
     * The price is inserted only when the format text has a %s placeholder; otherwise the text is
     * returned unchanged. For example, "Weekly %s" with the price "1.99" becomes "Weekly 1.99".
     */
    fun getWeeklyPlanTitle() : String {
        if (weeklyPremiumFormatText.contains("%s"))
            return String.format(weeklyPremiumFormatText, weeklyPrice)
        return weeklyPremiumFormatText
    }

    fun getPermanancePlanTitle() : String {
        if (permananceFormatText.contains("%s"))
            return String.format(permananceFormatText, permanencePrice)
        return permananceFormatText
    }

    fun getQuaterlyPlanTitle() : String {
        if (quarterlyPremiumFormatText.contains("%s"))
            return String.format(quarterlyPremiumFormatText, quarterlyPrice)
        return quarterlyPremiumFormatText
    }

    fun getMonthlyPlanTitle() : String {
        if (monthlyPremiumFormatText.contains("%s"))
            return String.format(monthlyPremiumFormatText, monthlyPrice)
        return monthlyPremiumFormatText
    }

    /**
     * Chooses among the Extra format texts with an exact, case-sensitive match of premiumFavorPlan
     * on monthly or yearly, and falls back to weekly. It fills in the matching price when the text
     * contains %s.
     */
    fun getMonthlyPlanTitleHidePrice() : String {
        if (premiumFavorPlan.equals("monthly")) {
            if (monthlyPremiumFormatTextExtra.contains("%s"))
                return String.format(monthlyPremiumFormatTextExtra, monthlyPrice)
            return monthlyPremiumFormatTextExtra
        } else if (premiumFavorPlan.equals("yearly")) {
            if (yearlyPremiumFormatTextExtra.contains("%s"))
                return String.format(yearlyPremiumFormatTextExtra, yearlyPrice)
            return yearlyPremiumFormatTextExtra
        }
        if (weeklyPremiumFormatTextExtra.contains("%s"))
            return String.format(weeklyPremiumFormatTextExtra, weeklyPrice)
        return weeklyPremiumFormatTextExtra
    }

    /**
     * Matches premiumFavorPlan without regard to case. Any value that is not listed buys the
     * weekly subscription.
     */
    fun buyPremiumFavoritePlan() {
        if (premiumFavorPlan.equals("monthly", true)) {
            purChaseAProduct(SKU_MONTHLY)
        } else if (premiumFavorPlan.equals("quarterly", true)) {
            purChaseAProduct(SKU_YEARLY)
        }
        else if (premiumFavorPlan.equals("yearly", true)) {
            purChaseAProduct(SKU_PERMANANT)
        } else {
            purChaseAProduct(SKU_WEEKLY)
        }
    }

    /**
     * Open so that subclasses can wrap the purchase. Subscriptions take their SkuDetails from
     * skuDetailsList, and the permanent product takes them from skuDetailsListOneTime. Only the
     * launch response is logged here; the outcome of the flow arrives later in onPurchasesUpdated.
     * An unknown sku does nothing.
     */
    open fun purChaseAProduct(skuProduct: String) {
        if (skuProduct == SKU_WEEKLY) {
            val billingFlowParamsWeekly = BillingFlowParams.newBuilder()
                .setSkuDetails(getSkuDetailsBaseOnSkuID(skuProduct)).build()
            val responseCodeWeekly =
                billingClient.launchBillingFlow(this, billingFlowParamsWeekly)
            Log.d(
                TAG,
                "launchBillingFlow SKU_WEEKLY= ${responseCodeWeekly.responseCode} ${responseCodeWeekly.debugMessage}"
            )
        }
        else if (skuProduct == SKU_MONTHLY) {
                val billingFlowParamsMonthly = BillingFlowParams.newBuilder()
                    .setSkuDetails(getSkuDetailsBaseOnSkuID(skuProduct)).build()
                val responseCodeMonthly =
                    billingClient.launchBillingFlow(this, billingFlowParamsMonthly)
                Log.d(
                    TAG,
                    "launchBillingFlow SKU_MONTHLY= ${responseCodeMonthly.responseCode} ${responseCodeMonthly.debugMessage}"
                )
        }
        else if (skuProduct == SKU_YEARLY) {
            val billingFlowParamsQuarterly = BillingFlowParams.newBuilder()
                .setSkuDetails(getSkuDetailsBaseOnSkuID(skuProduct)).build()
            val responseCodeQuarterly =
                billingClient.launchBillingFlow(this, billingFlowParamsQuarterly)
            Log.d(
                TAG,
                "launchBillingFlow SKU_QUARTERLY= ${responseCodeQuarterly.responseCode} ${responseCodeQuarterly.debugMessage}"
            )

        } else if (skuProduct == SKU_PERMANANT) {
            val billingFlowParamsYearly = BillingFlowParams.newBuilder()
                .setSkuDetails(getSkuDetailsBaseOnSkuIDPermanance(skuProduct)).build()
            val responseCode =
                billingClient.launchBillingFlow(this, billingFlowParamsYearly)
            Log.d(
                TAG,
                "launchBillingFlow SKU_YEARLY= " + responseCode.responseCode + " " + responseCode.debugMessage
            )
        }
    }

    /**
     * Linear search by product id. It returns null when the list has not loaded yet or does not
     * contain the id.
     */
    fun getSkuDetailsBaseOnSkuID(skuId : String) : SkuDetails? {
        if (skuDetailsList != null) {
            for (skuDetails in skuDetailsList!!) {
                val sku = skuDetails.sku
                if (skuId == sku) {
                    return skuDetails
                }
            }
        }
        return null
    }

    /**
     * Same search as getSkuDetailsBaseOnSkuID, but over the one-time product list.
     */
    fun getSkuDetailsBaseOnSkuIDPermanance(skuId : String) : SkuDetails? {
        if (skuDetailsListOneTime != null) {
            for (skuDetails in skuDetailsListOneTime!!) {
                val sku = skuDetails.sku
                if (skuId == sku) {
                    return skuDetails
                }
            }
        }
        return null
    }

    /**
     * Only the PURCHASED state grants premium: a known product calls unLockFeatures. Any purchased
     * item that is not yet acknowledged is then acknowledged, even when its sku is unknown. Google
     * Play refunds purchases that stay unacknowledged for a few days.
     */
    fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (purchase.sku == SKU_WEEKLY) {
                unLockFeatures(purchase.sku, purchase.purchaseToken)
            } else if (purchase.sku == SKU_MONTHLY) {
                unLockFeatures(purchase.sku, purchase.purchaseToken)
            } else if (purchase.sku == SKU_YEARLY) {
                unLockFeatures(purchase.sku, purchase.purchaseToken)
            } else if (purchase.sku == SKU_PERMANANT) {
                unLockFeatures(purchase.sku, purchase.purchaseToken)
            }
            // Acknowledge purchase and grant the item to the user
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                billingClient.acknowledgePurchase(
                    acknowledgePurchaseParams,
                    acknowledgePurchaseResponseListener
                )
            }
        } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            // Pending purchases are not handled.
        }
    }

    /**
     * Open hook. The base version marks the user premium for every product. An override has to
     * call super or set the flag itself, or purchases will not grant premium.
     */
    open fun unLockFeatures(sku : String, purchaseToken: String){
        if (sku == SKU_PERMANANT){

        }
        setUserPremium()
    }

    /**
     * Routes skus the same way as handlePurchase, but for history records. These have no purchase
     * state, so every matching record grants premium, and none of them is acknowledged here.
     */
    fun handlePurchased(purchase: PurchaseHistoryRecord) {
        if (purchase.sku == SKU_WEEKLY) {
            unLockFeatures(purchase.sku, purchase.purchaseToken)
        } else if (purchase.sku == SKU_MONTHLY) {
            unLockFeatures(purchase.sku, purchase.purchaseToken)
        } else if (purchase.sku == SKU_YEARLY) {
            unLockFeatures(purchase.sku, purchase.purchaseToken)
        } else if (purchase.sku == SKU_PERMANANT) {
            unLockFeatures(purchase.sku, purchase.purchaseToken)
        }
    }

    /**
     * Asks the store for subscription history asynchronously and unlocks features for each record
     * returned. It reads only subscription history, not one-time products.
     */
    fun recallPerchageFlowFromHistory() {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS,
            PurchaseHistoryResponseListener { billingResult, list ->
                // Unlock features for every subscription found in the purchase history
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                    for (purchase in list) {
                        handlePurchased(purchase)
                    }
                }
            })
    }

    /**
     * Empty hooks that subclasses override to show prices. They are called from the product detail
     * query callbacks.
     */
    open fun updateSubscriptionPrice(price : String) {
    }

    open fun updatePermanancePrice(price : String) {
    }
}
