/*
 * Gives every test class the same setup and teardown. Before each test a Database is opened and
 * storage permission is granted. After each test the AsyncTask queue is drained, the database is
 * closed and the shared statics are reset: the tabs, billing, the cast connection, StandInTv and
 * the remote config property. Subclasses start screens with start and read what a screen launched
 * with started. They move time forward with idle, idleFor or waitFor, where waitFor polls and also
 * pumps the main looper so results posted from background work can land. remoteConfig must run
 * before the screen that reads it starts.
 */
package chromecast.tv.cast.caster

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Looper
import androidx.preference.PreferenceManager
import chromecast.tv.cast.caster.tabs.TabInfo
import chromecast.tv.cast.sdk.CastManager
import com.android.billingclient.api.BillingClient
import com.connectsdk.device.StandInTv
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Runs each test on a fresh database, with the storage permission, no tabs, no purchase, no TV
 * connected and the remote config a test gives (none by default). Robolectric keeps static fields
 * between tests.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * A getter, so each use reads the application of the test that is running now.
     */
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * Default shared preferences, through which tests read and seed the app's settings and launch
     * flags.
     */
    val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun openDatabase() {
        Database.initDb(app)
        // Otherwise every screen asks for it on resume; the download test takes it back.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun resetStatics() {
        // AsyncTask.execute runs one task at a time: once this one runs, the database work is done.
        val drained = CountDownLatch(1)
        AsyncTask.execute { drained.countDown() }
        // The wait is capped at 10 seconds and its result is ignored, so teardown goes on even if
        // the queue never drains.
        drained.await(10, TimeUnit.SECONDS)
        Database.db?.close()
        // Closed and cleared, because the static field outlives the test.
        Database.db = null
        TabInfo.tabs.clear()
        // -1 is the index for no current tab, which matches the emptied list.
        TabInfo.currentIndex = -1
        BillingClient.resetForTesting()
        CastManager.getInstance().disconnect()
        StandInTv.getInstance().reset()
        // Undoes remoteConfig, so the next test starts with no remote config unless it sets one.
        System.clearProperty("firebase.database.file")
    }

    /** Serves remote config: the keys of Android/Chromecast/2 and of Android/IptvList. */
    fun remoteConfig(settings: String, iptvList: String = "{}") {
        // Each call makes a new temp file. Both arguments are pasted into the JSON unescaped, so
        // they must already be JSON objects: remoteConfig("{\"totalTrial\": 2}") writes
        // {"Android": {"Chromecast": {"2": {"totalTrial": 2}}, "IptvList": {}}}.
        val file = File.createTempFile("remote-config", ".json")
        file.writeText("""{"Android": {"Chromecast": {"2": $settings}, "IptvList": $iptvList}}""")
        // The path is handed over through a system property, so it must be set before the code
        // that reads the config runs.
        System.setProperty("firebase.database.file", file.path)
    }

    /**
     * Runs everything already queued on the paused main looper without moving its clock.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Moves the main looper clock forward and runs the delayed posts that fall due within that
     * span.
     */
    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Lets background threads and the main looper run until the condition holds. */
    fun waitFor(condition: () -> Boolean) {
        // After 10 seconds, check throws IllegalStateException with the message "timed out".
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Sleeping alone would not run callbacks posted to the main thread; pumping the looper
            // lets them run.
            idle()
            Thread.sleep(20)
        }
    }

    /** Room refuses the main thread, which is the test's thread here. */
    fun <T> inBackground(block: () -> T): T {
        var result: T? = null
        // join returns only after the block has finished, so result is read after it was written.
        thread { result = block() }.join()
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /**
     * setup runs create, start, postCreate, resume and visible; idle then runs whatever the screen
     * posted while starting.
     */
    fun <A : Activity> start(cls: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(cls, intent).setup().get().also { idle() }

    /** The activity that [from] started last, checked to be of class [cls]. */
    fun started(from: Activity, cls: Class<*>): Intent {
        // nextStartedActivity takes the intent off the queue, so each call uses up one start. If
        // nothing was started, the assertion fails against a null class name.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return intent
    }
}

/** A request as the WebView hands it to its client. */
fun request(url: String) = object : android.webkit.WebResourceRequest {
    override fun getUrl() = android.net.Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/** Lays the list out and returns its row views. */
fun rows(list: androidx.recyclerview.widget.RecyclerView): List<android.view.View> {
    // measure(0, 0) passes unspecified specs. The 480 by 4000 layout is tall enough for the test
    // lists, since RecyclerView only creates child views for rows inside its bounds.
    list.measure(0, 0)
    list.layout(0, 0, 480, 4000)
    return (0 until list.childCount).map { list.getChildAt(it) }
}
