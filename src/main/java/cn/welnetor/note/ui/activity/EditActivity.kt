/*
 * Screen that edits one stored note, chosen by the integer "id" extra. onCreate loads the note
 * through MainApplication.noteDao in a coroutine, then fills the title and content views and wires
 * a title rename field and a newline button. A save button writes the content back with update and
 * finishes the screen. A separate repeating coroutine shows the clock time every second, and
 * onDestroy cancels it.
 */
package cn.welnetor.note.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import cn.welnetor.note.R
import cn.welnetor.note.application.MainApplication
import cn.welnetor.note.database.bean.Note
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EditActivity : AppCompatActivity() {

    /**
     * Handle of the clock loop started in startUpdatingTime, kept so onDestroy can cancel it.
     */
    private var job: Job? = null
    lateinit var note: Note
    lateinit var textViewTime:TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // -1 is the fallback when no id extra is present; onCreate then returns before loading the
        // note, wiring the save button or starting the clock.
        val noteId = intent.getIntExtra("id", -1)
        if (noteId == -1) {
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            note = MainApplication.noteDao.findById(noteId)
            runOnUiThread {
                //设置标题
                val tvTitle = findViewById<TextView>(R.id.tv_title)
                val titleRename = findViewById<EditText>(R.id.invisible_rename)
                tvTitle.text = note.name
                tvTitle.setOnClickListener {
                    // The key listener is set again on every title tap and replaces the previous
                    // one.
                    titleRename.setOnKeyListener { v, keyCode, event ->
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            val rename = titleRename.text.toString()
                            CoroutineScope(Dispatchers.Main).launch {
                                MainApplication.noteDao.update(note.apply { name = rename })
                            }
                            tvTitle.text = rename
                            titleRename.text.clear()
                            titleRename.clearFocus()
                            return@setOnKeyListener true
                        }else{
                            System.out.println("haha"+keyCode)
                        }
                        return@setOnKeyListener false
                    }
                    // The rename field starts with the current title, takes focus, and the soft
                    // keyboard is shown for it.
                    titleRename.setText(note.name)
                    titleRename.requestFocus()
                    val imm =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
                    imm.showSoftInput(titleRename, 0)
                }
                //设置文本内容
                val etContent = findViewById<EditText>(R.id.et_content)
                etContent.setText(note.content)
            }
            //设置悬浮输入按钮
            findViewById<FloatingActionButton>(R.id.fab_enter).setOnClickListener {
                val et = findViewById<EditText>(R.id.et_content)
                // selectionStart is the cursor offset or -1 when there is none; with the cursor at
                // 5 the newline goes in at offset 5, otherwise it is appended at the end.
                val cursorPosition: Int = et.selectionStart
                val editable = et.editableText
                if (cursorPosition != -1) {
                    editable.insert(cursorPosition, "\n")
                }else{
                    editable.append("\n")
                }
            }
        }
        //设置提交按钮
        findViewById<FrameLayout>(R.id.btn_share).setOnClickListener {
            val etContent = findViewById<TextView>(R.id.et_content)
            note.content = etContent.text.toString()
            CoroutineScope(Dispatchers.Main).launch {
                MainApplication.noteDao.update(note)
            }
            finish()
        }
        textViewTime=findViewById(R.id.textView_time)
        startUpdatingTime()

    }
    private fun startUpdatingTime() {
        // 24-hour pattern by default, switched to hh:mm when MainApplication.timeFormat is "12".
        var timeFormat = "HH:mm"
        CoroutineScope(Dispatchers.Main).launch {
            if(MainApplication.timeFormat=="12"){
                timeFormat = "hh:mm"
            }
        }

        job= CoroutineScope(Dispatchers.Main).launch {
            // Each second a new formatter turns the current time into text; 14:05 shows as 02:05
            // under the 12-hour pattern. The loop ends only when job is cancelled.
            while (true) {
                val currentTime = SimpleDateFormat(timeFormat, Locale.getDefault()).format(Date())
                textViewTime.text = currentTime
                delay(1000)
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Stops the one-second loop so it no longer writes to textViewTime after the screen is
        // destroyed.
        job?.cancel()
    }
}
