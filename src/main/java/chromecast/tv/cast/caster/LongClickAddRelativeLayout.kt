package chromecast.tv.cast.caster

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * The tab-switch button of the browser's bottom bar.
 */
class LongClickAddRelativeLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr)
