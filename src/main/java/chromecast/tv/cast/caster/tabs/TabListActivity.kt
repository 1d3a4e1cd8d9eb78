/*
 * Builds its adapter inline over TabInfo.tabs, reading the count and each tab's WebView live
 * rather than copying the list.
 */
package chromecast.tv.cast.caster.tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import chromecast.tv.cast.caster.R
import chromecast.tv.cast.caster.WebView
import chromecast.tv.cast.caster.ui.BaseListActivity

/**
 * Lists the open tabs by title, or address while a page has no title; a tap makes that tab the
 * current one and returns to the browser.
 */
class TabListActivity : BaseListActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showList("Tabs", object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = TabInfo.count()

            // The root of simple_list_item_1 is a TextView, which the bind step relies on when it
            // casts itemView.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
            ) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val webView = TabInfo.tabs[position].findViewById<WebView>(R.id.web_view)
                (holder.itemView as TextView).text = webView.title.takeUnless { it.isNullOrEmpty() } ?: webView.url
                holder.itemView.setOnClickListener {
                    // Only the index changes; whoever calls TabInfo.currentTab next gets the
                    // chosen tab.
                    TabInfo.currentIndex = position
                    finish()
                }
            }
        })
    }
}
