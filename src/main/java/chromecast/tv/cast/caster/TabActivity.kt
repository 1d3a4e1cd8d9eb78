/*
 * Runs the browser's tabbed screen. One tab's view at a time sits in the frame layout, while the
 * shared TabInfo object holds the tab list, the current index and the current WebView that every
 * button acts on. onCreate sets up the database, ad blocker, toolbar, address bar, media picker
 * and banner ad, and may add a tab for a URL in the intent. onResume then calls refreshTabs, which
 * either creates a first tab or moves the current tab's view into the frame. The bottom toolbar
 * views are only looked up and given listeners in onPrepareOptionsMenu, so they react to taps only
 * after the menu has been prepared.
 */
package chromecast.tv.cast.caster

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

import butterknife.OnClick

import chromecast.tv.cast.caster.adblock.Adblocker
import chromecast.tv.cast.caster.bookmarks.Bookmark
import chromecast.tv.cast.caster.bookmarks.BookmarkActivity
import chromecast.tv.cast.caster.history.HistoryActivity
import chromecast.tv.cast.caster.media.MediaActivity
import chromecast.tv.cast.caster.tabs.Tab
import chromecast.tv.cast.caster.tabs.TabInfo
import chromecast.tv.cast.caster.tabs.TabListActivity
import chromecast.tv.cast.caster.ui.BaseActivity
import chromecast.tv.cast.sdk.CastManager

import com.google.android.gms.ads.AdView
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumConfig

class TabActivity : BaseActivity() {

    /**
     * Assigned in onCreate, but the rest of the class looks the address bar up by id each time
     * instead of reading this field.
     */
    private var addressBar: AutoCompleteTextView? = null

    var forwardButton: MenuItem? = null
    /**
     * The tab_list_button menu item, which opens MediaActivity; refreshMediaButton shows the media
     * row count as its title and hides it when the count is zero.
     */
    var countButton: MenuItem? = null
    var upgradeButton: MenuItem? = null
    private val mToolbarBottomIsShown = true
    private var mToolbarBottomClick = false

    private var mActivity: TabActivity? = null

    private var mToolbarBottom: View? = null
    private var mBackBtn: View? = null
    private var mForwardBtn: View? = null

    private var mBackLayout: View? = null
    private var mForwardLayout: View? = null
    private var mHomeBtn: View? = null

    private var mMenuBtn: View? = null
    private var mTabSwitchBtn: LongClickAddRelativeLayout? = null
    private var mTabSwitchBorder: ImageView? = null
    private var mPressedBtn: View? = null
    private var mSlideGuideView: RelativeLayout? = null
    private var mMenuDoneView: View? = null
    private var mMenuShownView: View? = null
    private var mMenuDoneLayout: View? = null
    private var mDot: View? = null
    private var mCloseWindowLayout: View? = null
    private var mCloseWindowBtn: View? = null
    private var mToolbarBottomDelegate: IToolbarBottom? = null

    /**
     * Shows the tab count. It stays null until setupButton runs, so refreshTabs leaves the count
     * unchanged before the menu is prepared.
     */
    private var mMultiwindow: TextView? = null
    private var mTouchX: Float = 0f
    private var mTouchY: Float = 0f

    private var mDrawerLayout: DrawerLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)
        addressBar = findViewById(R.id.address_bar)

        Database.initDb(this)
        Adblocker.init(this)

        // Assigned before any Tab is built here or refreshTabs runs, so TabInfo holds this
        // activity from the start.
        TabInfo.activity = this

        // The layout must be set before the toolbar, address bar and ad view are looked up below.
        setContentView(R.layout.activity_tab)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        getSupportActionBar()?.setDisplayShowTitleEnabled(true)

        // Losing focus hides the keyboard. Gaining focus selects all the text, so typing replaces
        // the shown address. The check reads view.hasFocus() rather than the lambda's hasFocus
        // argument.
        findViewById<AutoCompleteTextView>(R.id.address_bar)
            .setOnFocusChangeListener { view, hasFocus ->
                if (!view.hasFocus()) {
                    hideKeyboard(view)
                } else {
                    findViewById<AutoCompleteTextView>(R.id.address_bar).selectAll()
                }
            }

        // Only the IME search action is handled. Clearing focus fires the listener above, which
        // hides the keyboard, and the raw text goes to the current WebView's search. Returning
        // false for any other action leaves it to default handling.
        findViewById<AutoCompleteTextView>(R.id.address_bar).setOnEditorActionListener{ view, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH){
                // the user is done typing.
                view.clearFocus()
                TabInfo.currentWebView().search(view.text.toString())
                return@setOnEditorActionListener true

            }
            else {
                return@setOnEditorActionListener false
            }
        }



        if (savedInstanceState != null) {
            // This key must match the one written in onSaveInstanceState. Bundle.getInt gives 0
            // when the key is absent. After process death the tab list is empty again, so the
            // index is kept within it (-1: no tab).
            TabInfo.currentIndex = savedInstanceState.getInt("current_index").coerceAtMost(TabInfo.count() - 1)
        }

        getSupportActionBar()?.setDisplayShowHomeEnabled(true)
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)


        Album.galleryAlbum(this)
        // The album library loads its images through MediaLoader.
        Album.initialize(
            AlbumConfig.newBuilder(this)
                .setAlbumLoader(MediaLoader())
                .build()
        )

        // The banner ad setup is handled by setUpAdsBannerView.
        val adView = findViewById<AdView>(R.id.adView)
        setUpAdsBannerView(adView)

        // clear media db on create
        AsyncTask.execute{ Database.db?.mediaDao()?.nukeTable()}

        // open a tab for a URL passed in the intent extras
        val intent: Intent = getIntent()
        // A tab is added only for a non-null, non-empty "url" extra. addTabUrl does not refresh
        // the frame; the onResume that follows onCreate shows the current tab.
        val extras = intent.extras
        if (extras != null) {
            val url = extras.getString("url")
            if (url != null && url != "") {
                addTabUrl(url)
            }
        }

    }


    override fun onResume() {
        super.onResume()
        // An exception from refreshTabs is only printed, so resuming the activity does not crash.
        try {
            refreshTabs()
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun hideKeyboard(view: View) {

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flag 0 means no special hide conditions.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }


    private fun reloadCurrentTab() {
        TabInfo.currentWebView().reload()
    }

    /**
     * When currentIndex is -1, refreshTabs and addTab call each other. The cycle ends only once
     * TabInfo.addTab has set currentIndex to a real tab.
     */
    fun addTab() {
        val tab = Tab(this)
        tab.findViewById<WebView>(R.id.web_view).loadHome()
        TabInfo.addTab(tab)
        refreshTabs()
    }

    fun addTabUrl(url: String) {
        val tab = Tab(this)
        tab.findViewById<WebView>(R.id.web_view).loadUrl(url)
        TabInfo.addTab(tab)
    }

    /**
     * An Android View can have only one parent. The tab is therefore detached from its old parent
     * before it is added, or addView would throw IllegalStateException. The frame is then cleared
     * so it holds only the current tab. Finally the tab counter and the back/forward button states
     * are updated.
     */
    private fun refreshTabs() {

        if (TabInfo.currentIndex == -1) {
            addTab()
        }
        else {
            val tab = TabInfo.currentTab()
            if (tab.parent != null) {
                (tab.parent as ViewGroup).removeView(tab)

            }
            findViewById<FrameLayout>(R.id.frame_layout).removeAllViews()
            findViewById<FrameLayout>(R.id.frame_layout).addView(tab)
            mMultiwindow?.text = TabInfo.count().toString()
            refreshForwardButton()
        }

    }


    /**
     * The DAO is read on a background thread, and menu item changes are posted back to the UI
     * thread. For example, three media rows give the title "3" and a visible item. A null database
     * or zero rows clears the title and hides the item.
     */
    fun refreshMediaButton(){
        AsyncTask.execute {
            val count = Database.db?.mediaDao()?.getAll()?.size
            if (count != null && count > 0) {
                runOnUiThread {
                    countButton?.setVisible(true)
                    countButton?.title = count.toString()

                }
            }
            else {
                runOnUiThread {
                    countButton?.title = ""
                    countButton?.setVisible(false)

                }
            }
        }
    }

    fun refreshForwardButton(){
        // Both buttons follow the current WebView's history, so they must be refreshed after every
        // navigation.
        mForwardBtn?.isEnabled = TabInfo.currentWebView().canGoForward()
        mBackBtn?.isEnabled = TabInfo.currentWebView().canGoBack()
    }


    @OnClick(R.id.rl_home)
    fun goHomeTapped(){
        Tab(this).findViewById<WebView>(R.id.web_view).loadHome()
    }
    // handle our back button

    @OnClick(R.id.rl_backward)
    override fun onBackPressed() {
        // Go back in the WebView if it can.
        val webView : WebView = TabInfo.currentWebView()
        // The WebView's history is used first. Only when it has no back entry does the default
        // activity back behaviour run, which normally finishes the activity.
        if (webView.canGoBack()) {
            webView.goBack()
            refreshForwardButton()
        } else {
            super.onBackPressed()
        }
    }

    // go forward in the current tab's history
    @OnClick(R.id.rl_forward)
    fun onForwardPressed(){
        // Nothing happens when there is no forward history.
        val webView : WebView = TabInfo.currentWebView()
        if (webView.canGoForward()) {
            webView.goForward()
            refreshForwardButton()
        }
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.tab_menu, menu)
        // CastManager attaches its cast control to the cast_menu item.
        CastManager.getInstance().registerForActivity(this, menu, R.id.cast_menu)
        return super.onCreateOptionsMenu(menu)

    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // refresh the forward button
        upgradeButton = menu?.findItem(R.id.nav_update_premium)
        refreshForwardButton()
        // The !! throws if the menu is null.
        countButton = menu!!.findItem(R.id.tab_list_button)
        countButton?.title = ""
        countButton?.getActionView()?.setBackgroundResource(R.drawable.tab_list_button)

        // The upgrade item stays visible unless the user is premium.
        if (isPremiumUser()) {
            upgradeButton?.isVisible = false
        }
        mMultiwindow?.text = TabInfo.count().toString()
        // These run on every menu preparation. Views are looked up again and the listeners
        // replaced. initListener's !! calls need setupButton to have found each of those views.
        setupButton()
        initListener()
        return super.onPrepareOptionsMenu(menu)
    }

    fun setupButton() {
        mMultiwindow = this.findViewById(R.id.multiwindow_size)
        mToolbarBottom = this.findViewById(R.id.toolbar_bottom)
        mBackBtn = this.findViewById(R.id.backward)
        mBackLayout = this.findViewById(R.id.rl_backward)
        mForwardBtn = this.findViewById(R.id.forward)
        mForwardLayout = this.findViewById(R.id.rl_forward)
        mHomeBtn = this.findViewById(R.id.rl_home)
        mMenuBtn = this.findViewById(R.id.rl_menu)
        mTabSwitchBtn = this.findViewById(R.id.rl_multiwindow)
        mTabSwitchBorder = this.findViewById(R.id.iv_multi)
        mMenuDoneView = this.findViewById(R.id.menu_done_view)
        mMenuShownView = this.findViewById(R.id.menu_shown)
        mMenuDoneLayout = this.findViewById(R.id.rl_menu_done)
        mDot = this.findViewById(R.id.toolbar_dot)

        mCloseWindowLayout = this.findViewById(R.id.rl_close_window)
        mCloseWindowBtn = this.findViewById(R.id.close_window)
    }

    /**
     * Back and forward work like onBackPressed and onForwardPressed, but back never falls through
     * to finishing the activity. The menu button reloads the page, home loads the home page in the
     * current tab, and the tab switcher opens TabListActivity.
     */
    private fun initListener() {
        mBackLayout!!.setOnClickListener{
            val webView : WebView = TabInfo.currentWebView()
            if (webView.canGoBack()) {
                webView.goBack()
                refreshForwardButton()
            }
        }

        mForwardLayout!!.setOnClickListener{
            val webView : WebView = TabInfo.currentWebView()
            if (webView.canGoForward()) {
                webView.goForward()
                refreshForwardButton()
            }
        }

        mMenuBtn!!.setOnClickListener{
            TabInfo.currentWebView().reload()
        }

        mHomeBtn!!.setOnClickListener{
            TabInfo.currentWebView().loadHome()
        }

        mTabSwitchBtn!!.setOnClickListener{
            val intent = Intent(this, TabListActivity::class.java)
            startActivity(intent)
        }

    }




    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        if (item.itemId == android.R.id.home) {
            // There is no return here, so the when block and the super call still run after
            // finish().
            finish()
        }

        when (item.itemId) {
            R.id.add_bookmark -> {
                val webView : WebView = TabInfo.currentWebView()
                // Title and URL are read on the UI thread, and only the insert moves to a
                // background thread. The toast does not wait for the insert to finish.
                val title : String = webView.title
                val url : String = webView.url
                val bookmark: Bookmark = Bookmark(title = title, url = url)

                AsyncTask.execute {
                    Database.db?.bookmarkDao()?.insert(bookmark)
                }

                Toast.makeText(this, "Bookmark Added", Toast.LENGTH_SHORT).show()
            }
            R.id.tab_list_button -> {
                val intent = Intent(this, MediaActivity::class.java)
                startActivity(intent)
                return true
            }

            R.id.nav_update_premium -> {
                showPremium()
                return true
            }

            R.id.open_new_tab -> {
                addTab()
                return true
            }

            R.id.show_bookmarks -> {
                val intent = Intent(this, BookmarkActivity::class.java)
                startActivity(intent)
                return true
            }

            R.id.show_history -> {
                val intent = Intent(this, HistoryActivity::class.java)
                startActivity(intent)
                return true
            }

            // This branch returns no value of its own, so the item also reaches the superclass
            // handler.
            R.id.settings_item -> {
                val intent = Intent(this, SettingsActivity::class.java)
                startActivity(intent)

            }
        }

        return super.onOptionsItemSelected(item)
    }

    // clear the address bar's focus when touching outside of it
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // On ACTION_DOWN only, raw screen coordinates are checked against the focused address
        // bar's on-screen rectangle. A touch outside it clears focus, which in turn hides the
        // keyboard through the focus listener. The event is always dispatched afterwards.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is AutoCompleteTextView) {
                val outRect: Rect = Rect()
                v.getGlobalVisibleRect(outRect)
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    v.clearFocus()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }





    override fun onSaveInstanceState(outState: Bundle) {
        // Stores -1 when there is no tab; onCreate reads this key back.
        outState.putInt("current_index", TabInfo.currentIndex)

        super.onSaveInstanceState(outState)
    }


    fun processingCastToTV(){
        // Only shows a toast; nothing is cast here.
        Toast.makeText(this, "Clicked on cast", Toast.LENGTH_SHORT).show()
    }


    override fun onStop() {
        super.onStop()
    }


    override fun onDestroy() {

        // Logs at verbose level before the superclass tears the activity down.
        Log.v("Activity", "ondestroy")

        super.onDestroy()
    }
}
