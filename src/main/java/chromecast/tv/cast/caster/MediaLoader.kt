/*
 * Album image loader that draws a file's path or a URL into an ImageView through Glide, showing
 * default_image while loading and when loading fails.
 */
package chromecast.tv.cast.caster

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.AlbumLoader

class MediaLoader : AlbumLoader {
    override fun load(imageView: ImageView?, albumFile: AlbumFile?) {
        load(imageView, albumFile?.path)
    }

    override fun load(imageView: ImageView?, url: String?) {
        // The !! throws NullPointerException when imageView is null.
        Glide.with(imageView!!.context)
            .load(url)
            .error(R.drawable.default_image)
            .placeholder(R.drawable.default_image)
            .into(imageView)
    }
}
