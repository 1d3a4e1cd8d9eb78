/*
 * Holds a set of lowercased host names read once from a raw resource. isAd walks a URL's host up
 * through its parent domains looking for a match.
 */
package chromecast.tv.cast.caster.adblock

import android.content.Context
import android.net.Uri
import chromecast.tv.cast.caster.R

/**
 * Knows the ad hosts listed in res/raw/adblock_hosts; a listed host covers its subdomains.
 */
object Adblocker {
    private val hosts = HashSet<String>()

    fun init(context: Context) {
        if (hosts.isNotEmpty()) return
        context.resources.openRawResource(R.raw.adblock_hosts).bufferedReader().readLines()
            .map { it.trim().lowercase() }
            .filterTo(hosts) { it.isNotEmpty() && !it.startsWith("#") }
    }

    fun isAd(url: String): Boolean {
        var host = Uri.parse(url).host?.lowercase() ?: return false
        // For ads.example.com it tries ads.example.com, then example.com, then com, and returns
        // false once no dot is left.
        while (host !in hosts) {
            val dot = host.indexOf('.')
            if (dot < 0) return false
            host = host.substring(dot + 1)
        }
        return true
    }
}
