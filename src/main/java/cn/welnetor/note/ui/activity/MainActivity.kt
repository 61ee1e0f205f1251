/*
 * Shows all stored notes in a list and keeps that list in step with the database. Every change
 * (adding, deleting, or returning from another screen) rereads the whole table through refresh and
 * redraws the adapter. A tap opens the reader with the note's id, a long press asks before
 * deleting, and a button flips the shared clock format and stores it. Adapter positions index the
 * same notes list, so that list is replaced only through refresh.
 */
package cn.welnetor.note.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welnetor.note.R
import cn.welnetor.note.adapter.NoteAdapter
import cn.welnetor.note.application.MainApplication
import cn.welnetor.note.database.bean.Config
import cn.welnetor.note.database.bean.Note
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity(), NoteAdapter.OnItemClickListener {

    private var notes = mutableListOf<Note>()
    /**
     * The adapter is built with the initial empty list, and refresh hands each new list to it
     * through setDataSet.
     */
    private val adapter = NoteAdapter(notes, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        //新建笔记，名称在编辑页中修改
        findViewById<Button>(R.id.btn_add).setOnClickListener {
            CoroutineScope(Dispatchers.Main).launch {
                MainApplication.noteDao.insertAll(Note(name = "新笔记", createTime = System.currentTimeMillis()))
                refresh()
            }
        }
        //切换时钟的 24/12 小时制
        findViewById<Button>(R.id.btn_time_format).setOnClickListener {
            // Any value but "12" becomes "12", so repeated clicks go "24" → "12" → "24".
            MainApplication.timeFormat = if (MainApplication.timeFormat == "12") "24" else "12"
            CoroutineScope(Dispatchers.Main).launch {
                // This overwrites the timeFormat row that MainApplication stores at startup.
                MainApplication.configDao.update(Config("timeFormat", MainApplication.timeFormat))
            }
        }
    }

    // 从其他页面返回时重新读取列表
    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun refresh() {
        notes = MainApplication.noteDao.getAll().toMutableList()
        adapter.setDataSet(notes)
        adapter.notifyDataSetChanged()
    }

    override fun onItemClick(position: Int) {
        if (position == RecyclerView.NO_POSITION) return
        startActivity(Intent(this, FullScreenActivity::class.java).apply { putExtra("id", notes[position].id) })
    }

    override fun onItemLongClick(position: Int) {
        if (position == RecyclerView.NO_POSITION) return
        // The note is taken before the dialog opens, so the confirmed delete removes this note
        // even if the list is reread meanwhile.
        val note = notes[position]
        AlertDialog.Builder(this)
            .setMessage("删除「${note.name}」？")
            .setPositiveButton("删除") { _, _ ->
                CoroutineScope(Dispatchers.Main).launch {
                    MainApplication.noteDao.delete(note)
                    refresh()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
