package chromecast.tv.cast.caster

import android.widget.ImageView
import chromecast.tv.cast.caster.album.AlbumFile
import chromecast.tv.cast.caster.album.AlbumLoader
import com.bumptech.glide.Glide

class MediaLoader : AlbumLoader {
    override fun load(imageView: ImageView?, albumFile: AlbumFile?) {
        load(imageView, albumFile?.path)
    }

    override fun load(imageView: ImageView?, url: String?) {
        // A null imageView throws here. A null url or path falls back to default_image.
        Glide.with(imageView!!.context)
            .load(url)
            .error(R.drawable.default_image)
            .placeholder(R.drawable.default_image)
            .into(imageView)
    }
}
