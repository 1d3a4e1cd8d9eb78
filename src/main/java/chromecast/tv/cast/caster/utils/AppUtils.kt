/*
 * Small helpers shared by activities: checking and asking for runtime permissions, checking the
 * network, opening the store page and hiding the soft keyboard.
 */
package chromecast.tv.cast.caster.utils

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.view.inputmethod.InputMethodManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object AppUtils {
    /** The runtime permissions the manifest asks for. */
    private val RUNTIME_PERMISSIONS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private const val PERMISSIONS_REQUEST_CODE = 9900

    /**
     * Keeps only the permissions not yet granted, so both callers below work from the same list.
     */
    private fun missingPermissions(activity: Activity) = RUNTIME_PERMISSIONS.filter {
        ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
    }

    fun allPermissionsGranted(activity: Activity): Boolean = missingPermissions(activity).isEmpty()

    fun requestRuntimePermissions(activity: Activity) {
        // Only the missing permissions are asked for, under PERMISSIONS_REQUEST_CODE, and the
        // answer comes to the activity's permission-result callback.
        ActivityCompat.requestPermissions(activity, missingPermissions(activity).toTypedArray(), PERMISSIONS_REQUEST_CODE)
    }

    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives null here, which counts as not connected.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * Opens the app's page in the store app, or on the store's web site when no store app is
     * installed.
     */
    fun rateOurApp(context: Context) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)))
        }
    }

    fun hideKeyboardMachine(activity: Activity) {
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        val view = activity.currentFocus ?: return
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
