/*
 * Links a script run in each loaded page back to the app. WebViewClient runs SCRIPT when a page
 * finishes, and the script calls report with a JSON summary of the page's video elements. report
 * writes one Media row per source address and then has the WebView refresh its media count.
 */
package chromecast.tv.cast.caster

import android.webkit.JavascriptInterface
import chromecast.tv.cast.caster.media.Media
import com.google.gson.Gson

/**
 * The page's side of video finding: SCRIPT reads the page's video elements and reports them as a
 * VideoResult, and report stores each source as Media.
 */
class VideoFinder(private val webView: WebView) {

    /** Called by the page script, on the WebView's JavaScript thread. */
    @JavascriptInterface
    fun report(json: String) {
        // Nothing is stored when the JSON parses to null or when Database.db has not been set up.
        val result = Gson().fromJson(json, VideoResult::class.java) ?: return
        val dao = Database.db?.mediaDao() ?: return
        result.videoList?.forEach { video ->
            video.sources?.forEach {
                val source = it.source
                if (!source.isNullOrEmpty()) {
                    // There is one row per address, so a video with two source addresses gives two
                    // rows. A missing title or poster is stored as an empty string.
                    dao.insert(Media(null, result.title ?: "", source, video.poster ?: "", System.currentTimeMillis()))
                }
            }
        }
        // report runs off the UI thread, so the count is updated through post.
        webView.post { webView.updateMediaCount() }
    }

    companion object {
        const val NAME = "casterVideos"
        /**
         * Kotlin fills in $NAME, so the bridge has to be added to the WebView under NAME for
         * report to be reached. A video's own address comes first, and source tags add only
         * addresses not yet listed. A NaN duration or time becomes 0, and videos with no address
         * are left out.
         */
        const val SCRIPT = """(function() {
  var list = [], videos = document.getElementsByTagName('video');
  for (var i = 0; i < videos.length; i++) {
    var v = videos[i], urls = [], sources = [], tracks = [];
    if (v.currentSrc || v.src) urls.push(v.currentSrc || v.src);
    var tags = v.getElementsByTagName('source');
    for (var j = 0; j < tags.length; j++) if (tags[j].src && urls.indexOf(tags[j].src) < 0) urls.push(tags[j].src);
    for (var k = 0; k < urls.length; k++) sources.push({source: urls[k], duration: Math.floor(v.duration) || 0, currentTime: Math.floor(v.currentTime) || 0});
    var t = v.getElementsByTagName('track');
    for (var n = 0; n < t.length; n++) tracks.push(t[n].src);
    if (sources.length) list.push({sources: sources, textTracks: tracks, poster: v.poster || ''});
  }
  if (list.length) $NAME.report(JSON.stringify({from: location.href, title: document.title, videoList: list}));
})();"""
    }
}
