/*
 * Row of the note table. An id of 0 lets Room generate the key on insert.
 */
package cn.welnetor.note.database.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "note")
data class Note(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,  // 设置主键
    var name: String,
    var content: String = "",
    var createTime: Long
) {
}
