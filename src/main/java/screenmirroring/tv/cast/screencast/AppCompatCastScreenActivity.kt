package screenmirroring.tv.cast.screencast

import androidx.appcompat.app.AppCompatActivity

/**
 * The AppCompat activity at the root of the app's screens.
 */
open class AppCompatCastScreenActivity : AppCompatActivity()
