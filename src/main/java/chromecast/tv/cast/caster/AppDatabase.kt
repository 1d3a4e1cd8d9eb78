/*
 * Declares the Room database over five entity tables (bookmarks, history, media, IPTV entries and
 * channels) at schema version 3. Room generates the implementation, and each abstract accessor
 * returns the DAO for one table.
 */
package chromecast.tv.cast.caster

import androidx.room.RoomDatabase
import chromecast.tv.cast.caster.bookmarks.Bookmark
import chromecast.tv.cast.caster.bookmarks.BookmarkDao
import chromecast.tv.cast.caster.channels.Channel
import chromecast.tv.cast.caster.channels.ChannelDao
import chromecast.tv.cast.caster.history.History
import chromecast.tv.cast.caster.history.HistoryDao
import chromecast.tv.cast.caster.iptv.Iptv
import chromecast.tv.cast.caster.iptv.IptvDao
import chromecast.tv.cast.caster.media.Media
import chromecast.tv.cast.caster.media.MediaDao

/**
 * Raising this version needs a migration, or else the destructive fallback set where the database
 * is built.
 */
@androidx.room.Database(entities = [Bookmark::class, History::class, Media::class, Iptv::class,Channel::class], version = 3)
abstract class AppDatabase : RoomDatabase() {
    abstract fun bookmarkDao(): BookmarkDao
    abstract fun historyDao(): HistoryDao
    abstract fun mediaDao(): MediaDao
    abstract fun iptvDao(): IptvDao
    abstract fun channelDao(): ChannelDao
}
