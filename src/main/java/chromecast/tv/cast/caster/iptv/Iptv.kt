/*
 * Room entity for one saved playlist, keyed by its address, with a title and optional info.
 */
package chromecast.tv.cast.caster.iptv

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Iptv(
    @ColumnInfo(name = "title") val  title: String,
    @PrimaryKey val address: String,
    @ColumnInfo(name = "info") val info: String? = null
)
