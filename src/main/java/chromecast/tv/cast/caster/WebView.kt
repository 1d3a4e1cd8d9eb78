/*
 * A NestedWebView subclass that configures itself on construction. It installs its own page and
 * chrome clients, applies settings read from default shared preferences, exposes a VideoFinder
 * script interface and handles downloads through the system DownloadManager. Navigation comes from
 * loadHome or search, and button refreshes go back to the owning TabActivity. The activity field
 * must be set before any download starts or any refresh call runs, while progressBar stays
 * optional.
 */
package chromecast.tv.cast.caster

import android.Manifest
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.webkit.WebSettings
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import java.net.URLEncoder
import java.util.Random

/**
 * WebView class extended from [NestedWebView] class for customizations.
 */
class WebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedWebView(context, attrs, defStyleAttr) {
    /** Progress bar  */
    var progressBar: ProgressBar? = null

    /**
     * The constructor does not set this. The download listener and both refresh methods read it,
     * so using them before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var activity: TabActivity


    /** User Agents  */
    private val userAgentList = arrayOf(
        "Mozilla/5.0 (iPad; CPU OS 10_0_1 like Mac OS X) AppleWebKit/601.1 (KHTML, like Gecko) CriOS/53.0.2785.109 Mobile/14A403 Safari/601.1.46",
        "Mozilla/5.0 (iPad; CPU OS 10_0 like Mac OS X) AppleWebKit/602.1.32 (KHTML, like Gecko) Version/10.0 Mobile/14A5261v Safari/602.1",
        "Mozilla/5.0 (iPhone6; CPU OS 12_1_0 like Mac OS X) AppleWebKit/602.1.32 (KHTML, like Gecko) Version/10.0 Mobile/14A5261v Safari/602.1",
        "Mozilla/5.0 (iPhone7; CPU OS 12_1_0 like Mac OS X) AppleWebKit/602.1.32 (KHTML, like Gecko) Version/10.0 Mobile/14A5261v Safari/602.1",
        "Mozilla/5.0 (iPhone8; CPU OS 12_4_0 like Mac OS X) AppleWebKit/602.1.32 (KHTML, like Gecko) Version/10.0 Mobile/14A5261v Safari/602.1",
        "Mozilla/5.0 (iPhone9; CPU OS 12_3_0 like Mac OS X) AppleWebKit/602.1.32 (KHTML, like Gecko) Version/10.0 Mobile/14A5261v Safari/602.1",
        "Mozilla/5.0 (iPhone11; CPU OS 13_1_0 like Mac OS X) AppleWebKit/602.1.32 (KHTML, like Gecko) Version/10.0 Mobile/14A5261v Safari/602.1"
    )

    /**
     * Runs after the property initializers above, so userAgentList exists before the download
     * listener can call getRandomUserAgent.
     */
    init {
        webViewClient = WebViewClient()
        // init web chrome client
        webChromeClient = WebChromeClient()
        initSettings()
        // Objects added here are visible to pages loaded afterwards, so registering during
        // construction covers the first page.
        addJavascriptInterface(VideoFinder(this), VideoFinder.NAME)

        setDownloadListener(DownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            if(ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED)
            {
                // The download is dropped here. The permission result goes to the activity with
                // request code 1, and nothing in this listener retries, so the user must start the
                // download again.
                ActivityCompat.requestPermissions(activity,arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),1)
            }
            // DownloadManager takes only http(s) addresses, not blob: or data: ones.
            else if(!URLUtil.isNetworkUrl(url))
            {
                Toast.makeText(context,"This file can't be downloaded",Toast.LENGTH_SHORT).show()
            }
            else
            {
                val request=DownloadManager.Request(Uri.parse(url))
                // Builds the saved name from the URL, the Content-Disposition header and the MIME
                // type. The same name becomes the notification title and the file name under
                // Downloads.
                val filename=URLUtil.guessFileName(url,contentDisposition,mimetype)
                // Passes on the cookies the page holds for this address, so the download request
                // carries the page's session.
                val cookie=CookieManager.getInstance().getCookie(url)
                request.setMimeType(mimetype)
                request.addRequestHeader("cookie",cookie)
                // The download request picks one of the seven agents at random, unlike the fixed
                // agent the page itself uses.
                request.addRequestHeader("User-Agent",getRandomUserAgent())
                request.setDescription("Downlaoding file...")
                request.setTitle(filename)
                request.allowScanningByMediaScanner()
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,filename)
                val manager=context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                manager.enqueue(request)
                Toast.makeText(context,"Download started",Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Opens the home page or last page url based on user's preferences.
     */
    fun loadHome() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val lastweb = preferences.getString("lastweb", "")
        val home = preferences.getString("homepage", "caster://home")
        if (lastweb != "" && lastweb != "caster://home" && home != "caster://home") {
            loadUrl(lastweb!!)
        } else {
            loadUrl(home!!)
        }
    }

    /**
     * Opens url that is simply a phrase entered by user or a url.
     *
     * @param query query from omnibox
     */
    fun search(query: String) {
        var query = query
        if (query.contains("http://") || query.contains("https://") && query.contains(".")) {
        } else if (query.contains(".") && !query.contains(" ")) {
            query = "http://$query"
        } else {
            // Anything else becomes a Google search with the phrase URL-encoded, so cat videos is
            // sent as q=cat+videos.
            query = "https://www.google.com/search?q=" + URLEncoder.encode(query, "UTF-8")
        }
        loadUrl(query)
    }



    fun updateButtonbar() {
        activity.refreshForwardButton()
    }

    fun updateMediaCount() {
        activity.refreshMediaButton()
    }

    /**
     * Initializes the WebView settings.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initSettings() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val webSettings = settings

        // Each preference defaults to enabled when unset. load_image is inverted because the
        // setting blocks images rather than allowing them.
        webSettings.javaScriptEnabled = preferences.getBoolean("javascript", true)
        webSettings.blockNetworkImage = !preferences.getBoolean("load_image", true)
        webSettings.useWideViewPort = preferences.getBoolean("viewport", true)
        // This agent is fixed for page requests; the randomized list above is used only by
        // download requests.
        webSettings.userAgentString = "Mozilla/5.0 (iPhone5; CPU OS 9_1_0 like Mac OS X) AppleWebKit/602.1.32 (KHTML, like Gecko) Version/10.0 Mobile/14A5261v Safari/537.1"

        // This switch is static and process-wide, so it applies to every WebView in the app, and
        // it is on only for debuggable builds.
        android.webkit.WebView.setWebContentsDebuggingEnabled(
            (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        )
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        // Several settings below are assigned again; the last assignment wins. Multiple windows stay
        // unsupported, as no window-creation handler exists: links for a new window open here.
        webSettings.setSupportMultipleWindows(false)
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(true)
        webSettings.displayZoomControls = false
        webSettings.javaScriptCanOpenWindowsAutomatically = false
        settings.databaseEnabled=true
        settings.setSupportMultipleWindows(false)
        settings.loadWithOverviewMode=true
        settings.useWideViewPort=true
        settings.domStorageEnabled=true
        settings.allowContentAccess=true
        settings.allowFileAccess=true
        settings.mediaPlaybackRequiresUserGesture=true
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // cookie settings
        val cookieManager = CookieManager.getInstance()
        // Third-party cookies are set per WebView instance and stay off unless the
        // 3rd_party_cookies preference enables them.
        cookieManager.setAcceptCookie(preferences.getBoolean("cookies", true))
        cookieManager.setAcceptThirdPartyCookies(
            this,
            preferences.getBoolean("3rd_party_cookies", false)
        )
    }

    fun getRandomUserAgent(): String? {
        // nextInt(7) yields 0 through 6, so every entry can be chosen and the index stays in
        // bounds; the declared nullable return is never null here.
        return userAgentList[Random().nextInt(userAgentList.count())]
    }
}
