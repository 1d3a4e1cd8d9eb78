/*
 * Downloads an M3U playlist from the address passed in the intent, parses it on a background
 * thread and shows the channels in a searchable RecyclerView, wrapped with banner ads unless the
 * user is premium. Each accepted channel is inserted into the Room table, which onCreate clears
 * first, and is added to the adapter on the UI thread. The parsing thread and a timer thread both
 * write progressStatus, and the horizontal progress dialog stays open until it reaches 100.
 * Tapping a channel ends in startDownloadAndStreaming, which sends the stream to the connected
 * cast device through CastManager.
 */
package chromecast.tv.cast.caster.channels

import android.app.ProgressDialog
import android.graphics.PorterDuff
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import chromecast.tv.cast.caster.Database
import chromecast.tv.cast.caster.R
import chromecast.tv.cast.caster.channels.parse.Parser
import chromecast.tv.cast.caster.ui.BaseActivity
import chromecast.tv.cast.sdk.CastControlsActivity
import chromecast.tv.cast.sdk.CastManager

import com.clockbyte.admobadapter.bannerads.AdmobBannerRecyclerAdapterWrapper
import com.clockbyte.admobadapter.bannerads.BannerAdViewWrappingStrategyBase
import com.google.android.gms.ads.AdView

import java.io.InputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

class ChannelActivity : BaseActivity() {
    // Activity.getTitle() is final, so the getter needs its own JVM name
    @get:JvmName("getChannelsTitle")
    var title = "Channels"
    /**
     * Playlist URL read from the "address" extra; it is also passed to ChannelAdapter.
     */
    var address: String = ""

    lateinit var viewAdapter: ChannelAdapter

    /**
     * Written by both the parsing thread and the progress timer thread, so it is volatile to keep
     * each write visible to the other thread.
     */
    @Volatile
    var progressStatus = 0
    /**
     * Created during construction on the main thread, so posts from the timer thread run on the UI
     * thread.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AsyncTask.execute {
            // Clears channels left from an earlier playlist; nothing happens if Database.db is
            // null.
            Database.db?.channelDao()?.nukeTable()
        }

        setContentView(R.layout.activity_channels)
        val extras = intent.extras
        // A missing extra and an empty value both give "", which skips the download and leaves the
        // list empty.
        address = extras?.getString("address", "") ?: ""
        if (address != ""){
            // The worker reaches viewAdapter only through runOnUiThread, which posts from a
            // background thread, so those blocks run after onCreate has set viewAdapter below.
            processGetChannels(address)
        }
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = title
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
        LinearLayoutManager(this).setAutoMeasureEnabled(false)
        viewAdapter = ChannelAdapter(address)
        viewAdapter.activity = this@ChannelActivity
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = mLayoutManager
        setUpAdsBannerView(findViewById(R.id.adView))

        val searchField = findViewById<EditText>(R.id.search)
        searchField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        CastManager.getInstance().activity = this
        // Premium users get the plain adapter and return early, so no ad wrapper is built.
        if (isPremiumUser()) {
            findViewById<RecyclerView>(R.id.recycler_view).adapter = viewAdapter
            return
        }

        // Ads start at list position 2 and repeat every 10 channel rows, with no more than 10 ads
        // in total.
        val mAdapterWrapper = AdmobBannerRecyclerAdapterWrapper.builder(this)
            .setLimitOfAds(10).setFirstAdIndex(2).setSingleAdUnitId(
                getString(
                    R.string.admob_banner_unit
                )
            ).setNoOfDataBetweenAds(10)
            .setTestDeviceIds(
                arrayOf(
                    getString(R.string.testDeviceID),
                    "B3EEABB8EE11C2BE770B684D95219ECB"
                )
            )
            .setAdapter(viewAdapter)
            .setAdViewWrappingStrategy(object : BannerAdViewWrappingStrategyBase() {
                override fun getAdViewWrapper(parent: ViewGroup): ViewGroup {
                    return LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.native_express_ad_container,
                            parent,
                            false
                        ) as ViewGroup
                }

                // Removes only the first AdView found in the container, so the wrapper can be
                // reused for another ad.
                override fun recycleAdViewWrapper(wrapper: ViewGroup, ad: AdView) {
                    val adContainer = wrapper.findViewById<ViewGroup>(R.id.ad_container)
                    for (i in 0 until adContainer.childCount) {
                        if (adContainer.getChildAt(i) is AdView) {
                            adContainer.removeViewAt(i)
                            break
                        }
                    }
                }

                override fun addAdViewToWrapper(wrapper: ViewGroup, ad: AdView) {
                    val adContainer = wrapper.findViewById<ViewGroup>(R.id.ad_container)
                    ad.setBackgroundColor(getColor(R.color.white))

                    adContainer.addView(ad)
                }
            })
            .build()
        recyclerView.setItemAnimator(null)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapterWrapper
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = mLayoutManager

    }

    private fun processGetChannels(address: String) {
        showProgressDialogHorizontal()
        object : Thread() {
            override fun run() {
                try {
                    val url = URL(address)
                    val inputStream: InputStream = urlToInputStream(url)!!
                    val extlist = Parser.parserExtM3u8(inputStream)
                    if (extlist == null || extlist.allExtInfo.size == 0) {
                        runOnUiThread {
                            Toast.makeText(
                                this@ChannelActivity,
                                "No channel found. Please check your url and try again",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    var i: Int = 0
                    // Each iteration reports progress, including entries skipped by the host
                    // filter below.
                    for (extinf in extlist.allExtInfo) {
                        val channelName = extinf.canalNome ?: ""
                        var channelAddress = extinf.canalURL ?: ""
                        var group = extinf.grupo ?: ""
                        var logoURL = extinf.logoURL ?: ""
                        val channel = Channel(channelName, channelAddress, group, logoURL)
                        // Entries whose address contains either checked host are neither stored
                        // nor shown.
                        if (!channelAddress.contains("www.youtube.com")
                            && !channelAddress.contains("fluxustv.blogspot.com")
                        ) {
                            // Queued behind the table clear from onCreate, which runs on the same
                            // serial executor.
                            AsyncTask.execute { Database.db?.channelDao()?.insert(channel) }
                            runOnUiThread {
                                viewAdapter.processAddItemDirectly(channel)
                                // The dialog closes once the first channel is on screen, so the
                                // rest of the list keeps filling in behind it.
                                progressDialog?.dismiss()
                            }
                        }
                        // Integer division: with 50 entries, i = 10 gives 20, and the last index
                        // 49 would give 98, so the next line forces 100.
                        progressStatus = (i * 100 / extlist.allExtInfo.size)
                        if (i == extlist.allExtInfo.size - 1) // -1 Take into consideration
                            progressStatus = (100)
                        i++
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    progressStatus = 100
                    // A bad URL, a network error or an unparsable playlist closes the activity;
                    // setting the status to 100 first lets the timer thread stop and dismiss the
                    // dialog.
                    finish()
                }
            }
        }.start()
    }

    /**
     * Follows 3xx redirects recursively and returns the body stream of the final response; any
     * failure is wrapped in a RuntimeException for processGetChannels to catch.
     */
    private fun urlToInputStream(url: URL): InputStream? {
        try {
            val conn = url.openConnection() as HttpURLConnection
            // Connecting and reading each time out after 15 seconds.
            conn.connectTimeout = 15000
            conn.readTimeout = 15000
            conn.connect()
            val status: Int = conn.responseCode

            if (status < 400 && status > 299) {
                // Tries the Location header as an absolute URL first and falls back to resolving
                // it against the current URL when it is relative.
                val location: String = conn.getHeaderField("Location")
                try {
                    return urlToInputStream(URL(location))
                } catch (e: MalformedURLException) {
                    return urlToInputStream(URL(url, location))
                }
            } else
                return conn.inputStream
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    private fun showProgressDialogHorizontal() {
        progressDialog = ProgressDialog(this)
        progressDialog!!.setTitle("Please Wait..")
        progressDialog!!.setMessage("Loading channel list ...")
        progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog!!.setCancelable(false)
        progressDialog!!.max = 100
        progressDialog!!.show()
        // Adds 5 every 200 ms, so the bar reaches 100 within about 20 ticks (4 seconds) even if
        // parsing is slower; it stops earlier if the parser sets 100, then dismisses the dialog.
        Thread(Runnable {
            while (progressStatus < 100) {
                try {
                    Thread.sleep(200)
                    progressStatus += 5
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                handler.post { progressDialog!!.setProgress(progressStatus) }
            }
            progressDialog!!.dismiss()
        }).start()
    }

    override fun onResume() {
        super.onResume()
        // Registers this activity with CastManager again on each resume and restarts device
        // discovery.
        CastManager.getInstance().activity = this
        CastManager.getInstance().setDiscoveryManager()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.iptv_chanel_list_menu, menu)
        // Binds the cast button in the menu to CastManager.
        CastManager.getInstance()
            .registerForActivity(this, menu, R.id.cast_menu)
        val searchItem = menu?.findItem(R.id.action_search)
        val searchView = searchItem?.actionView as? SearchView
        searchView?.let {
            it.queryHint = Html.fromHtml("<font color = #F9A26D>Search channel...</font>")
            it.setIconifiedByDefault(false)
            it.setOnQueryTextListener(object :
                androidx.appcompat.widget.SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    Log.i("searchView", "onQueryTextSubmit = " + query)
                    // Submitting and typing both run the adapter's filter with the current text.
                    viewAdapter.filter.filter(query)
                    return true
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    Log.i("searchView", newText)
                    viewAdapter.filter.filter(newText)
                    return true
                }
            })
        }
        val n = menu!!.size()
        for (i in 0 until n) {
            val item: MenuItem = menu.getItem(i)
            val drawable = item.icon
            if (drawable != null) {
                // Mutating first lets the white tint apply to this menu's icon without changing
                // the shared drawable used elsewhere.
                drawable.mutate()
                drawable.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                this.finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)

        }
    }

    fun startDownloadAndStreaming(channel: Channel) {
        // If no device is connected, this only opens the connection and returns, so the attempt is
        // not counted.
        if (!CastManager.getInstance().isConnected) {
            CastManager.getInstance().openConnection(this)
            return
        }
        Log.d("channel.address", channel.address)
        countCast = countCast + 1
        // Once countCast passes totalTrial, a non-premium user sees the premium screen instead of
        // casting; with totalTrial at 3, the fourth connected cast is blocked.
        if (countCast > totalTrial && enablePremium && (!isPremiumUser())) {
            showPremium()
            return
        } else {
            // The stream is sent with the HLS playlist MIME type, the channel title and the
            // thumbnail as metadata.
            CastManager.getInstance()
                .playMedia(
                    channel.address,
                    "application/x-mpegurl",
                    channel.title,
                    "Video Cast",
                    channel.thumnail
                )
        }
        // Opens the controls screen 300 ms after playback is requested; the premium branch returns
        // before this, so it only follows playMedia.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                CastManager.getInstance()
                    .startControlsActivity(this, CastControlsActivity::class.java)
            }, 300
        )
    }
}
