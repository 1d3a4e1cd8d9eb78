package chromecast.tv.cast.caster.bookmarks

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A page the user bookmarked. Room assigns uid on insert when it is null.
 */
@Entity
data class Bookmark(
    @PrimaryKey(autoGenerate = true) val uid: Int? = null,
    @ColumnInfo(name = "title") val title: String,
    @ColumnInfo(name = "url") val url: String
)
