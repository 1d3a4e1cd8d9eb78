/*
 * Room access to the channel table: inserts that overwrite a row with the same key, deletes, a
 * full read, and a read or delete of the rows whose info column equals a given value.
 */
package chromecast.tv.cast.caster.channels

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ChannelDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(channel: Channel)

    @Delete
    fun delete(channel: Channel)

    @Query("SELECT * from channel")
    fun getAll(): List<Channel>

    /**
     * Rows are matched on the info column, not address, and come back sorted by title.
     */
    @Query("SELECT * from channel  WHERE info=:addressURL ORDER BY title")
    fun getAll(addressURL: String): List<Channel>

    @Query("DELETE FROM channel")
    fun nukeTable()

    @Query("DELETE FROM channel WHERE info =:urlAddress")
    fun deleteBaseOnUrlAddress(urlAddress: String)
}
