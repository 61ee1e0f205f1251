/*
 * Room data-access interface for the note table: lists all notes, fetches one by name pattern or
 * by id, and inserts, updates or deletes Note rows.
 */
package cn.welnetor.note.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import cn.welnetor.note.database.bean.Note

@Dao
interface NoteDao {

    @Query("SELECT * FROM note")
    fun getAll(): List<Note>

    /**
     * LIKE treats % and _ in name as wildcards; Limit 1 returns only the first matching note.
     */
    @Query("SELECT * FROM note WHERE name LIKE :name Limit 1")
    fun findByName(name: String): Note

    @Query("SELECT * FROM note WHERE id =:id Limit 1")
    fun findById(id: Int): Note

    @Insert
    fun insertAll(vararg note: Note)

    @Update
    fun update(note: Note)

    @Delete
    fun delete(note: Note)
}
