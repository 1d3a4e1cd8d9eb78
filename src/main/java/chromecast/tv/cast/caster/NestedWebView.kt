/*
 * Turns on nested scrolling as soon as the view is built, so parents that support nested scrolling
 * are told of the page's scrolls.
 */
package chromecast.tv.cast.caster

import android.content.Context
import android.util.AttributeSet

/**
 * A WebView that takes part in nested scrolling with the layout around it.
 */
open class NestedWebView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    android.webkit.WebView(context, attrs, defStyleAttr) {
    init {
        isNestedScrollingEnabled = true
    }
}
