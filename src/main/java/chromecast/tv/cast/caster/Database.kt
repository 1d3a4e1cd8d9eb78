package chromecast.tv.cast.caster

import android.content.Context
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * db stays null until initDb runs.
 */
object Database {
    var db: AppDatabase? = null

    fun initDb(context: Context) {
        // Only the first call builds the database; later calls keep the existing instance.
        if (db == null) {
            db = Room.databaseBuilder(context, AppDatabase::class.java, "hdchromecastdb")
                .addMigrations(MIGRATION_1_2)
                // No migration reaches version 3: an older database is rebuilt empty.
                .fallbackToDestructiveMigration()
                .build()
        }
    }

    /**
     * Upgrading from version 1 keeps all rows because no schema change is needed.
     */
    val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Nothing to migrate from 1 to 2
            }
        }
}
