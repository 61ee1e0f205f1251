/*
 * Builds the Room database once when the process starts and exposes its two DAOs and the clock
 * format through companion fields that the activities read. On first start it stores the default
 * "24" format, so later reads and updates find a timeFormat row.
 */
package cn.welnetor.note.application

import android.app.Application
import androidx.room.Room
import cn.welnetor.note.database.AppDatabase
import cn.welnetor.note.database.bean.Config
import cn.welnetor.note.database.dao.ConfigDao
import cn.welnetor.note.database.dao.NoteDao

class MainApplication : Application() {

    /**
     * These are filled only in onCreate, and reading the lateinit DAOs before that throws.
     */
    companion object {
        lateinit var noteDao: NoteDao
        lateinit var configDao: ConfigDao
        // 时钟格式，"24" 或 "12"
        var timeFormat = "24"
    }

    override fun onCreate() {
        super.onCreate()
        // The activities query the database on the main thread.
        val database = Room.databaseBuilder(this, AppDatabase::class.java, "note.db")
            .allowMainThreadQueries()
            .build()
        noteDao = database.noteDao()
        configDao = database.configDao()
        // findByName gives null while no "timeFormat" row is stored yet; "24" is stored then.
        val config: Config? = configDao.findByName("timeFormat")
        timeFormat = config?.config ?: "24"
        if (config == null) {
            configDao.insertAll(Config("timeFormat", timeFormat))
        }
    }
}
