/*
 * Room data-access interface for the config table: reads every row or the first row whose name
 * matches a pattern, and inserts, updates or deletes Config rows.
 */
package cn.welnetor.note.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import cn.welnetor.note.database.bean.Config

@Dao
interface ConfigDao {

    @Query("SELECT * FROM config")
    fun getAll(): List<Config>

    /**
     * LIKE treats % and _ in name as wildcards; Limit 1 keeps only the first match.
     */
    @Query("SELECT * FROM config WHERE name LIKE :name Limit 1")
    fun findByName(name: String): Config
    @Insert
    fun insertAll(vararg config: Config)
    @Update
    fun update(config: Config)
    @Delete
    fun delete(config: Config)
}
