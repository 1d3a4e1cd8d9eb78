/*
 * Room DAO for the Iptv table: getAll returns rows sorted by title, insert replaces any row with
 * the same address, and nukeTable deletes every row.
 */
package chromecast.tv.cast.caster.iptv

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface IptvDao {
    @Query("SELECT * from iptv ORDER BY title")
    fun getAll(): List<Iptv>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(iptv: Iptv)

    @Delete
    fun delete(iptv: Iptv)

    @Query("DELETE FROM Iptv")
    fun nukeTable()
}
