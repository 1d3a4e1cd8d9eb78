/*
 * Room access to the history table: plain inserts, deletes of single rows by key, a newest-first
 * read, and a delete of every row.
 */
package chromecast.tv.cast.caster.history

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface HistoryDao {
    @Insert
    fun insert(history: History)

    @Delete
    fun delete(history: History)

    @Query("SELECT * FROM history ORDER BY time DESC")
    fun getAll(): List<History>

    @Query("DELETE FROM history")
    fun nukeTable()
}
