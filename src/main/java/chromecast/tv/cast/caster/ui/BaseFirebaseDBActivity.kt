/*
 * Loads remote settings and a country-specific URL from Firebase Realtime Database into public
 * fields for cast-screen activities to read. onCreate attaches a value listener to the
 * Android/Chromecast/2 node, then calls iptvList, which attaches one to Android/IptvList. Each
 * config child whose key is known overwrites its field, and some keys then call an empty open hook
 * so a subclass can react. Listener callbacks arrive again whenever the server data changes, so
 * fields may change at any time after onCreate. onDestroy removes both listeners; it relies on
 * onCreate having assigned them.
 */
package chromecast.tv.cast.caster.ui

import android.os.Bundle
import android.telephony.TelephonyManager
import android.util.Log

import chromecast.tv.cast.sdk.CastManager

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase

import java.util.Locale

import screenmirroring.tv.cast.screencast.AppCompatCastScreenActivity

/**
 * Subclasses read the public fields and override the empty open hooks; each hook runs after its
 * field has already been updated.
 */
open class BaseFirebaseDBActivity : AppCompatCastScreenActivity() {
    var enablePremium: Boolean = false
    var showIAPAfterLaunch: Boolean = false
    var showPremiumFavoritePlan = false
    var showPremiumMonth = false
    var showPremiumPermanence = false
    var hideOtherPlan: Boolean = false
    var hidePremiumBackButton: Boolean = false
    var countCast: Int = 0
    var showAds: Boolean = true
    var enableAllDevices=false
    var requireConnectTVToCast=false
    val database: FirebaseDatabase = Firebase.database


    var showRatingAfterLaunch = false
    var showRatingAfterTrial = false
    var totalTrialTimesForRating = 0
    var totalTrialTimesForPremium = 0
    /**
     * Path Android/Chromecast/2 holds the flat key/value config read in onCreate.
     */
    val configRef: DatabaseReference = database.reference.child("Android").child("Chromecast").child("2")
    /**
     * Children of this node map country codes (plus "all" and "countryLaunch") to string values.
     */
    val iptvListRef: DatabaseReference = database.reference.child("Android").child("IptvList")
    val TAG: String = "BaseFirebaseDBActivity"
    // Kept so that onDestroy can remove them again.
    private lateinit var configListener: ValueEventListener
    private lateinit var iptvListListener: ValueEventListener


    /**
     * These defaults apply until the first snapshot arrives or when a key is absent from the
     * database.
     */
    public var totalTrial: Int = 5
    public var allowAdReward: Boolean = true
    public var totalTrialThenShowRating: Int = 2
    public var premiumFavorPlan: String = "monthly_hide_price"
    public var adsFullScreenCounter: Int = 60
    /**
     * Each template contains one %s placeholder, and the database can replace any of them with
     * free text.
     */
    var weeklyPremiumFormatText = "3-days trial free, then %s/week"
    var monthlyPremiumFormatText = "Monthly       %s"
    var monthlyPremiumFormatTextExtra = "then %s per month"
    var yearlyPremiumFormatTextExtra = "then %s per year"
    var weeklyPremiumFormatTextExtra = "then %s per week"
    var quarterlyPremiumFormatText = "3-days trial free, then %s/3 months"

    var permananceFormatText = "Onetime payment  -   %s"

    override fun onStart() {
        super.onStart()


    }

    /**
     * Starts empty; the IPTV listener fills it, and it keeps its value across later snapshots.
     */
    public var chanelRadiosURL: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // keepSynced keeps a local copy of this node up to date even while no listener is
        // attached, so later reads can come from the cache.
        configRef.keepSynced(true)

        // Read from the database
        configListener = configRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // This method is called once with the initial value and again
                // whenever data at this location is updated.
                val value = dataSnapshot.value
                Log.d(TAG, "Value is: $value")

                // Each child is matched against every known key; an unknown key changes nothing,
                // and a missing key leaves the field's current value.
                dataSnapshot.children.forEach() {
                    Log.v(TAG, "" + it.key) // displays the key for the node
                    Log.v(TAG, "" + it.value)


                    // The field is set before the hook runs, so processPremiumStatus sees the new
                    // value.
                    if ("enablePremium" == it.key) {
                        enablePremium = it.value as Boolean
                        processPremiumStatus()
                    }
                    if ("showIAPAfterLaunch" == it.key) {
                        showIAPAfterLaunch = it.value as Boolean
                        processShowIAPAfterLaunch()
                    }

                    if ("showPremiumFavoritePlan" == it.key) {
                        showPremiumFavoritePlan = it.value as Boolean
                    }
                    if ("showPremiumMonth" == it.key) {
                        showPremiumMonth = it.value as Boolean
                    }
                    if ("showPremiumPermanence" == it.key) {
                        showPremiumPermanence = it.value as Boolean
                    }


                    if ("showRatingAfterLaunch" == it.key) {
                        showRatingAfterLaunch = it.value as Boolean
                        processShowRatingAfterLaunch()
                    }
                    if ("showRatingAfterTrial" == it.key) {
                        showRatingAfterTrial = it.value as Boolean

                    }
                    if ("allowAdReward" == it.key) {
                        allowAdReward = it.value as Boolean

                    }

                    // Numbers are turned into a string and then parsed, so a Long 7 or the string
                    // "7" both give 7, while "7.5" or "abc" give null and fall back to 10.
                    if ("totalTrial" == it.key) {
                        totalTrial = "${it.value}".toIntOrNull() ?: 10

                    }
                    if ("totalTrialThenShowRating" == it.key) {
                        totalTrialThenShowRating = "${it.value}".toIntOrNull() ?: 2

                    }
                    // The subclass hook receives the new plan name, such as the default
                    // "monthly_hide_price".
                    if ("premiumFavorPlan" == it.key) {
                        premiumFavorPlan = it.value as String
                        updatePremiumPlanSelected(premiumFavorPlan)

                    }
                    if ("adsFullScreenCounter" == it.key) {
                        adsFullScreenCounter = "${it.value}".toIntOrNull() ?: 60

                    }
                    if ("weeklyPremiumFormatText" == it.key) {
                        weeklyPremiumFormatText = "${it.value}"

                    }
                    if ("monthlyPremiumFormatText" == it.key) {
                        monthlyPremiumFormatText = "${it.value}"

                    }
                    if ("quarterlyPremiumFormatText" == it.key) {
                        quarterlyPremiumFormatText = "${it.value}"

                    }
                    if ("yearlyPremiumFormatText" == it.key) {
                        permananceFormatText = "${it.value}"

                    }


                    if ("hideOtherPlan" == it.key) {
                        hideOtherPlan = it.value as Boolean
                    }
                    if ("hidePremiumBackButton" == it.key) {
                        hidePremiumBackButton = it.value as Boolean
                    }
                    if ("showAds" == it.key) {
                        showAds = it.value as Boolean
                    }
                    if ("enableAllDevices" == it.key) {
                        enableAllDevices = it.value as Boolean
                        // Discovery only starts when the flag is true and the manager exists; a
                        // later snapshot with the flag still true registers and starts it again.
                        if(enableAllDevices&&CastManager.getInstance().discoveryManager!=null)
                        {
                            CastManager.getInstance().discoveryManager.registerDefaultDeviceTypes();
                            CastManager.getInstance().discoveryManager.start();
                        }
                    }
                    if ("requireConnectTVToCast" == it.key) {
                        requireConnectTVToCast = it.value as Boolean
                    }

                    updateDataSnapshot(dataSnapshot)
                }
            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w(TAG, "Failed to read value.", error.toException())
            }
        })
        iptvList()
    }

    /**
     * Open so that a subclass can replace the IPTV lookup; onDestroy expects iptvListListener to
     * be assigned by the time it runs.
     */
    open fun iptvList() {

        iptvListRef.keepSynced(true)

// Read from the database
        iptvListListener = iptvListRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // This method is called once with the initial value and again
                // whenever data at this location is updated.
                val value = dataSnapshot.value
                Log.d(TAG, "Value is: $value")

                // Children come in key order, so "all" may be seen before or after the matching
                // country entry; the rules below give the same result either way.
                dataSnapshot.children.forEach() { entry ->
                    Log.v(TAG, "" + entry.key) // displays the key for the node
                    Log.v(TAG, "" + entry.value)
                    // The getter is called again for each child, so it queries TelephonyManager
                    // once per entry.
                    var checkCountry = countrycode


                    // The value is a comma-separated list compared case-insensitively; with
                    // "us,gb" and a device country of "GB", showIAPAfterLaunch becomes true. The
                    // flag is only ever set to true here, never reset.
                    if ("countryLaunch".equals(entry.key,true))
                    { var launch = "${entry.value}".split(",")
                        launch.forEach {
                            if(it.lowercase(Locale.getDefault()).equals(checkCountry.lowercase(Locale.getDefault()))){
                                showIAPAfterLaunch = true
                            }
                        }

                    }

                    Log.v(TAG, "current country is " + checkCountry)
                    // "all" is only a fallback; a country-specific entry overrides it
                    if ("all".equals(entry.key,true)) {

                        // Example: children "all"=A then "us"=B on a US device give A and then B;
                        // if "us" comes first, "all" is skipped because the field is already B. On
                        // a later snapshot, "all" never overwrites a URL that is already set.
                        if (chanelRadiosURL.isEmpty()) {
                            chanelRadiosURL = "${entry.value}"
                        }
                    }
                    // A key that matches the device country always overwrites, whatever was stored
                    // before.
                    if ((checkCountry).equals(entry.key,true)) {
                        chanelRadiosURL = "${entry.value}"
                    }


                }

            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w(TAG, "Failed to read value.", error.toException())
            }
        })

    }

    /**
     * Computed on every access and not cached; the case may differ between sources, which is why
     * callers compare ignoring case.
     */
    val countrycode: String
        get() {
            val tm = this.getSystemService(TELEPHONY_SERVICE) as TelephonyManager
            var countryCode = tm.networkCountryIso
            // When the network reports no country (for example with no SIM), the country of the
            // configured locale is used instead.
            if (countryCode == "") {
                countryCode = resources.configuration.locale.country
            }
            return countryCode
        }


    override fun onResume() {
        super.onResume()

    }

    /**
     * Removing the listeners stops callbacks from reaching a destroyed activity, since the
     * database reference outlives it.
     */
    override fun onDestroy() {
        super.onDestroy()
        configRef.removeEventListener(configListener)
        iptvListRef.removeEventListener(iptvListListener)
    }


    /**
     * Empty by default; called from the config listener each time enablePremium is read.
     */
    open fun processPremiumStatus() {

    }


    open fun processShowRatingAfterLaunch() {

    }


    open fun processShowIAPAfterLaunch() {

    }

    /**
     * Receives the whole config snapshot rather than a single child.
     */
    open fun updateDataSnapshot(dataSnapshot: DataSnapshot) {

    }


    open fun updatePremiumPlanSelected(premiumFavorPlan: String) {

    }
}
