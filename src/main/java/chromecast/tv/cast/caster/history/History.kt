/*
 * Room entity for one history row: a title, an address and a time in epoch milliseconds, keyed by
 * a uid that Room generates when it is null.
 */
package chromecast.tv.cast.caster.history

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class History (@PrimaryKey(autoGenerate = true) val uid: Int?,
                    @ColumnInfo(name = "title") val title: String,
                    @ColumnInfo(name = "address") val address: String,
                    @ColumnInfo(name = "time") val time: Long)
