/*
 * Builds its content by inflating gnt_medium_template_view straight into itself when constructed,
 * so callers only need to add the view where it should appear.
 */
package chromecast.tv.cast.caster.channels

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import chromecast.tv.cast.caster.R

/**
 * Inflates gnt_medium_template_view and attaches it as this layout's child.
 */
class MediumTemplateView(context: Context?) : RelativeLayout(context) {
    init {
        LayoutInflater.from(context).inflate(R.layout.gnt_medium_template_view, this, true)
    }
}
