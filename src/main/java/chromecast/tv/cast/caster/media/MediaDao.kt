/*
 * Room queries for the media table: read all rows newest first by time, insert, delete one row, or
 * clear every row.
 */
package chromecast.tv.cast.caster.media

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface MediaDao {
    @Query("SELECT * FROM media ORDER BY time DESC")
    fun getAll(): List<Media>

    @Insert
    fun insert(media: Media)

    @Delete
    fun delete(media: Media)

    @Query("DELETE FROM media")
    fun nukeTable()
}
