/*
 * Room database holding the note and config tables at schema version 1, with one DAO for each
 * table. Its schema is not exported.
 */
package cn.welnetor.note.database

import androidx.room.Database
import androidx.room.RoomDatabase

import cn.welnetor.note.database.bean.Config
import cn.welnetor.note.database.bean.Note
import cn.welnetor.note.database.dao.ConfigDao
import cn.welnetor.note.database.dao.NoteDao

@Database(entities = [Note::class, Config::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun noteDao(): NoteDao

    abstract fun configDao(): ConfigDao
}
