/*
 * Room entity for one saved media entry: title, media address, poster address and a Long time,
 * with a key Room generates when uid is null.
 */
package chromecast.tv.cast.caster.media

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Media(
    @PrimaryKey(autoGenerate = true)
    val uid: Int?,

    @ColumnInfo(name = "title")
    val title: String,

    @ColumnInfo(name = "address")
    val address: String,

    @ColumnInfo(name = "poster")
    val poster: String,

    @ColumnInfo(name = "time")
    val time: Long
)
