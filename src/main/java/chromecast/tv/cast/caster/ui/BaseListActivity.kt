/*
 * Subclasses call showList from onCreate after super; it sets the layout, the toolbar and a
 * vertical RecyclerView. Any other layout passed in must hold toolbar and recycler_view views.
 */
package chromecast.tv.cast.caster.ui

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import chromecast.tv.cast.caster.R

/**
 * A screen showing one list under its toolbar; the up arrow closes it.
 */
open class BaseListActivity : BaseActivity() {

    fun showList(title: String, adapter: RecyclerView.Adapter<*>, layout: Int = R.layout.activity_list) {
        setContentView(layout)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = title
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val list = findViewById<RecyclerView>(R.id.recycler_view)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
    }

    /**
     * Up closes the screen and returns to whatever opened it.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
