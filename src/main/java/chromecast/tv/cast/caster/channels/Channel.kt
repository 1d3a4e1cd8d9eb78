package chromecast.tv.cast.caster.channels

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A channel of the loaded playlist; the address is the primary key, so one row per address.
 */
@Entity
data class Channel(
    @ColumnInfo(name = "title") val title: String,
    @PrimaryKey val address: String,
    @ColumnInfo(name = "info") val info: String,
    @ColumnInfo(name = "thumnail") val thumnail: String
)
