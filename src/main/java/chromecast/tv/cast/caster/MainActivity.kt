/*
 * A launcher step that shows no screen. Each creation sets the isLaunchingTime and
 * isLaunchingTimeIAP flags to true, opens HomeActivity and finishes itself.
 */
package chromecast.tv.cast.caster

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import chromecast.tv.cast.caster.utils.SharedPreferenceUtils

class MainActivity : AppCompatActivity() {
    private lateinit var drawerLayout: DrawerLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SharedPreferenceUtils(this).putBoolean("isLaunchingTime", true)
        SharedPreferenceUtils(this).putBoolean("isLaunchingTimeIAP", true)
        val intent = Intent(this, HomeActivity::class.java)
        startActivity(intent)
        // Finishing removes this activity from the back stack, so Back from HomeActivity does not
        // return here.
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return super.onCreateOptionsMenu(menu)
    }
}
