/*
 * Shared base for the app's screens that adds dialogs, snackbars, permission lookup and
 * post-launch prompts on top of BaseAdmobActivity. onCreate builds the reusable dialogs and
 * analytics, onResume asks for missing permissions and hands this activity to CastManager, and
 * onDestroy dismisses every dialog it holds. The launch hooks run only in HomeActivity, wait one
 * second, and clear a stored flag once the premium screen or rating dialog has appeared. For the
 * same launch, the premium offer is checked first and suppresses the rating.
 */
package chromecast.tv.cast.caster.ui

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import chromecast.tv.cast.caster.HomeActivity
import chromecast.tv.cast.caster.R
import chromecast.tv.cast.caster.utils.AppUtils
import chromecast.tv.cast.caster.utils.SharedPreferenceUtils
import chromecast.tv.cast.sdk.CastManager
import com.afollestad.materialdialogs.MaterialDialog
import com.codemybrainsout.ratingdialog.RatingDialog
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.DataSnapshot

open class BaseActivity : BaseAdmobActivity() {


    /**
     * Replaced on each showLoadingProgress call and dismissed in onDestroy; subclasses may assign
     * it through the protected setter.
     */
    var progressDialog: ProgressDialog? = null
        protected set

    /**
     * Built once in onCreate and reused by showNetworkErrorDetails, so it must not be touched
     * before onCreate.
     */
    var materialDialog: MaterialDialog? = null
    var materialDialogCheckAppVersion: MaterialDialog? = null

    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Request codes that getPermissionByRequestCodeType turns into permission arrays.
     */
    enum class PermissionTypeCodeRequest(val requestCode: Int) {
        CAMERA(9901),
        GALARY(9902),
        CAMERA_FOR_SCAN_BARCODE(9903),
        CAMERA_AND_GALARY(9904),
    }

    /**
     * Runs the callback on every dismissal, whether by timeout, swipe or action; "" + message
     * turns a null message into the text "null".
     */
    private class FastSnackMessageCallback(private val callback: ((String) -> Unit)?, private val message: String?) : BaseTransientBottomBar.BaseCallback<Snackbar>() {
        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
            super.onDismissed(transientBottomBar, event)
            callback?.invoke("" + message)
        }
    }

    /**
     * Same as the short variant, but the message is non-null and passed through unchanged.
     */
    private class LongSnackMessageCallback(private val callback: ((String) -> Unit)?, private val message: String) : BaseTransientBottomBar.BaseCallback<Snackbar>() {
        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
            super.onDismissed(transientBottomBar, event)
            callback?.invoke(message)
        }
    }

    /**
     * Returns the first child of the content frame, which is the root set by setContentView;
     * throws if there is no child or it is not a ViewGroup.
     */
    fun Activity.getRootView(): ViewGroup {
        val contentViewGroup = this.window.decorView.findViewById<ViewGroup>(android.R.id.content)

        return contentViewGroup.getChildAt(0) as ViewGroup
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        // Always apply the base context's configuration instead of the requested override
        super.applyOverrideConfiguration(baseContext.resources.configuration)
    }

    /**
     * The dialogs are only created here, not shown; showing happens later in the helpers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        materialDialog = MaterialDialog(this)
        materialDialogCheckAppVersion = MaterialDialog(this)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        Log.i("setCastMenuVisible", "2222")
        return super.onCreateOptionsMenu(menu)
    }



    /**
     * Masks the size bits out of screenLayout, so the result is true for the xlarge size or any
     * larger size value.
     */
    fun isXLargeScreen(context: Context): Boolean {
        return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * The permission request repeats on each resume until AppUtils reports all permissions
     * granted.
     */
    override fun onResume() {
        super.onResume()

        if (!AppUtils.allPermissionsGranted(this)) {

            AppUtils.requestRuntimePermissions(this)
        }

        // The activity is assigned before calculateMenuVisibility so the menu state is computed
        // for the screen now in front.
        CastManager.getInstance().activity = this
        CastManager.getInstance().calculateMenuVisibility()
    }

    override fun updateDataSnapshot(dataSnapshot: DataSnapshot) {
        super.updateDataSnapshot(dataSnapshot)
    }

    /**
     * Only HomeActivity continues; every other subclass returns right after the super call.
     */
    override fun processShowIAPAfterLaunch() {
        super.processShowIAPAfterLaunch()

        if (this is HomeActivity) {


        } else {
            return
        }

        // The flag is cleared only after showPremium runs, so if any condition fails it stays set
        // and the offer is retried on a later launch.
        if (SharedPreferenceUtils(this).getBoolean("isLaunchingTimeIAP", false)) {
            Handler(Looper.getMainLooper()).postDelayed({
                // The one-second delay can outlive the activity, so a finishing or destroyed
                // activity skips the prompt.
                if (isFinishing || isDestroyed) {
                    return@postDelayed
                }
                // Short-circuit order matters: checkNetwork runs only when both switches are on,
                // and when offline it also shows its own blocking dialog.
                if (showIAPAfterLaunch && enablePremium && checkNetwork() && !isPremiumUser()) {
                    showPremium()
                    SharedPreferenceUtils(this).putBoolean("isLaunchingTimeIAP", false)
                }
            }, 1000);
        }
    }



    /**
     * Mirrors processShowIAPAfterLaunch but uses the separate "isLaunchingTime" flag and yields to
     * the premium offer.
     */
    override fun processShowRatingAfterLaunch() {
        super.processShowRatingAfterLaunch()

        if (this is HomeActivity) {

        } else {
            return
        }

        if (SharedPreferenceUtils(this).getBoolean("isLaunchingTime", false)) {
            Handler(Looper.getMainLooper()).postDelayed({
                if (isFinishing || isDestroyed) {
                    return@postDelayed
                }

                // The premium offer takes precedence over the rating prompt
                if (showIAPAfterLaunch && enablePremium && checkNetwork() && !isPremiumUser()) {
                    // Leaving here keeps "isLaunchingTime" set, so the rating is tried again on a
                    // later launch.
                    return@postDelayed
                }

                if (showRatingAfterLaunch) {
                    rateApp()
                    SharedPreferenceUtils(this).putBoolean("isLaunchingTime", false)
                }
            }, 1000);
        }
    }

    /**
     * Besides returning the state, an offline result shows a non-cancelable dialog whose OK button
     * only closes it.
     */
    fun checkNetwork(): Boolean {
        if (!AppUtils.isNetworkAvailable(this)) {
            val materialDialog = MaterialDialog(this).message(text = "Please check your internet connection or try again").cancelOnTouchOutside(false).cancelable(false)
            materialDialog.positiveButton(R.string.ok_text) {

            }
            materialDialog.show()
            return false
        } else {
            return true
        }
    }

    /**
     * Example: 9904 yields WRITE_EXTERNAL_STORAGE plus CAMERA, while 9903 matches no branch and
     * keeps the camera default.
     */
    open fun getPermissionByRequestCodeType(requestPermissionCode: Int): Array<String> {
        // Unknown request codes fall back to the camera permission
        var perArray = arrayOf(Manifest.permission.CAMERA)
        if (requestPermissionCode == PermissionTypeCodeRequest.CAMERA.requestCode) {
            perArray = arrayOf(Manifest.permission.CAMERA)

        } else if (requestPermissionCode == PermissionTypeCodeRequest.GALARY.requestCode) {
            perArray = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        } else if (requestPermissionCode == PermissionTypeCodeRequest.CAMERA_AND_GALARY.requestCode) {
            perArray = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        }
        return perArray
    }


    /**
     * All three dialogs are dismissed so none stays attached to a destroyed window.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (materialDialogCheckAppVersion != null) {
            materialDialogCheckAppVersion?.dismiss()
        }

        if (materialDialog != null) {
            materialDialog?.dismiss()
        }
        progressDialog?.dismiss()

    }

    /**
     * Returns silently when the activity is finishing, because showing a dialog then would fail.
     */
    fun showLoadingProgress(msg: String) {
        if (isFinishing) {
            return
        }

        // Each call replaces the reference, so the earlier dialog is dismissed first.
        progressDialog?.dismiss()
        progressDialog = ProgressDialog(this)
        progressDialog?.setCanceledOnTouchOutside(false)
        progressDialog?.setCancelable(false)
        progressDialog?.setMessage(msg)
        progressDialog?.show()
    }

    open fun onPermissionGranted(permissionRequestCode: Int) {

    }

    /**
     * A null dialog counts as not showing through the ?: false fallback, so calling this without a
     * prior show does nothing.
     */
    fun hideLoadingProgress() {
        if (isFinishing) {
            return
        }
        if (progressDialog?.isShowing ?: false) {
            progressDialog?.dismiss()
        }
    }

    /**
     * Without a callback the message goes to a short snackbar on the root view; with one, the
     * shared materialDialog shows it and the OK button passes the same message back.
     */
    fun showNetworkErrorDetails(message: String, callback: ((String) -> Unit)? = null) {
        if (isFinishing) {
            return
        }

        if (callback == null) {
            showFastSnackMessageNoCallBack(getRootView(), message)
            return
        }

        // Does nothing if onCreate has not yet built materialDialog.
        materialDialog?.let {
            it.message(text = message)
            it.positiveButton(R.string.ok_text) {
                callback.invoke(message)
            }
            it.show()
        }
    }

    /**
     *
     * @param onView View Show the error, please pass it as "findViewById(android.R.id.content)" in your activity
     * @param message Message you want to show
     */
    open fun showFastSnackMessageNoCallBack(onView: View, message: String) {
        Snackbar.make(onView, "" + message, Snackbar.LENGTH_SHORT).show()
    }

    /**
     *
     * @param onView View Show the error, please pass it as "findViewById(android.R.id.content)" in your activity
     * @param message Message you want to show
     * @param callback mean when dismissed
     */
    open fun showFastSnackMessage(onView: View, message: String?, callback: ((String) -> Unit)? = null) {
        Snackbar.make(onView, "" + message, Snackbar.LENGTH_SHORT)
                .addCallback(FastSnackMessageCallback(callback, message))
                .show()
    }

    /**
     *
     * @param onView View Show the error, please pass it as "findViewById(android.R.id.content)" in your activity
     * @param message Message you want to show
     * @param callback mean when dismissed
     */
    open fun showLongSnackMessage(onView: View, message: String, callback: ((String) -> Unit)? = null) {
        Snackbar.make(onView, message, Snackbar.LENGTH_LONG)
                .addCallback(LongSnackMessageCallback(callback, message))
                .show()
    }

    /**
     * Builds a fresh dialog on each call; OK hands off to AppUtils.rateOurApp and "not now" only
     * closes it.
     */
    fun showRatingDialog() {
        if (!isFinishing) {
            val materialDialog = MaterialDialog(this)
            materialDialog.title(text = getString(R.string.rate_app))
            materialDialog.message(text = getString(R.string.rate_out_app_on_play_store))
            materialDialog.negativeButton(R.string.not_now) {

            }
            materialDialog.positiveButton(R.string.ok_text) {
                AppUtils.rateOurApp(this)
            }
            materialDialog.show()
        }
    }

    /**
     * Example with totalTrialThenShowRating = 3: counts 6, 9 and 12 show the dialog, while 3 does
     * not because it is not greater than 3; a zero divisor would throw ArithmeticException once
     * the count passes zero.
     */
    fun checkAndShowRatingByConfig() {
        // Show the rate dialog every totalTrialThenShowRating trials
        if (showRatingAfterTrial) {
            if ((totalTrialTimesForRating > totalTrialThenShowRating) && (totalTrialTimesForRating % totalTrialThenShowRating == 0)) {

                showRatingDialog()

            }
        }

        // Incremented after the check, so the first call tests the starting count.
        totalTrialTimesForRating++
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
    }

    /**
     * Any touch while a view has focus hides the keyboard, then the event is dispatched as usual.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (currentFocus != null) {
            AppUtils.hideKeyboardMachine(this)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * threshold and session are passed to the RatingDialog library, which decides when the dialog
     * appears and when the feedback form is used.
     */
    fun rateApp() {
        RatingDialog.Builder(this)
                .threshold(3F)
                .title("If you enjoy using this app, would you mind taking a moment to rate it? Thanks for your support!")
                .session(7)
                .onRatingBarFormSumbit(object : RatingDialog.Builder.RatingDialogFormListener {
                    override fun onFormSubmitted(feedback: String) {

                        // The submitted feedback becomes the body of a mailto intent;
                        // FLAG_ACTIVITY_NEW_TASK is added before starting it.
                        val email = Intent(Intent.ACTION_SENDTO)
                        email.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                        email.putExtra(Intent.EXTRA_TEXT, feedback);
                        email.setData(Uri.parse("mailto:feedback@mail.example"));
                        email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(email);
                        } catch (ex: ActivityNotFoundException) {
                            Toast.makeText(this@BaseActivity, "No email clients installed.", Toast.LENGTH_SHORT).show()
                        }
                    }
                })
                .build()
                .show()
    }

    /**
     * Like rateApp but with session 1 and a shorter title, and the email is opened through a
     * chooser without the new-task flag.
     */
    fun rateAppNow() {
        RatingDialog.Builder(this)
                .threshold(3F)
                .session(1)
                .title("Do your like our App?")
                .onRatingBarFormSumbit(object : RatingDialog.Builder.RatingDialogFormListener {
                    override fun onFormSubmitted(feedback: String?) {
                        val emailIntent = Intent(Intent.ACTION_SENDTO)
                        emailIntent.setData(Uri.parse("mailto:feedback@mail.example"))
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback")
                        emailIntent.putExtra(Intent.EXTRA_TEXT, feedback)
                        try {
                            startActivity(Intent.createChooser(emailIntent, "Feedback..."))
                        } catch (ex: ActivityNotFoundException) {
                            Toast.makeText(this@BaseActivity, "No email clients installed.", Toast.LENGTH_SHORT).show()
                        }
                    }
                })
                .build()
                .show()
    }

}
