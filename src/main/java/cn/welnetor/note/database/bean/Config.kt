/*
 * Row of the config table, where name is the unique key.
 */
package cn.welnetor.note.database.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "config")
data class Config(
    @PrimaryKey var name: String,
    var config: String,
) {
}
