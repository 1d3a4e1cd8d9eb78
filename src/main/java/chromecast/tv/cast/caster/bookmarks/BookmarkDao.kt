/*
 * Room builds the queries behind these calls. They block, so callers here run them on background
 * threads.
 */
package chromecast.tv.cast.caster.bookmarks

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface BookmarkDao {
    @Insert
    fun insert(bookmark: Bookmark)

    @Delete
    fun delete(bookmark: Bookmark)

    /**
     * In the order they were added.
     */
    @Query("SELECT * FROM bookmark ORDER BY uid")
    fun getAll(): List<Bookmark>
}
