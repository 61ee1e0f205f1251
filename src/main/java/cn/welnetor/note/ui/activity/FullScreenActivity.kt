/*
 * Shows one note's text full screen together with a clock. The note id comes from the intent
 * extra, and the content is loaded through MainApplication.noteDao in a main-thread coroutine. A
 * long press hands the same id to EditActivity and closes this screen. A second coroutine
 * refreshes the time every second until onDestroy cancels it.
 */
package cn.welnetor.note.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import cn.welnetor.note.R
import cn.welnetor.note.application.MainApplication
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FullScreenActivity : AppCompatActivity() {
    lateinit var textViewTime: TextView
    private var job: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen)
        // Pads the root view by the system bar insets so content is not drawn under the status and
        // navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        val id = intent.getIntExtra("id", -1)
        // Without an id nothing is loaded and the clock never starts; job stays null, so the
        // cancel in onDestroy does nothing.
        if (id == -1) {
            return
        }
        val textView = findViewById<TextView>(R.id.tv_content)
        CoroutineScope(Dispatchers.Main).launch {
            val note = MainApplication.noteDao.findById(id)
            runOnUiThread {
                // A blank note, such as "" or only spaces, shows the fixed placeholder text
                // instead.
                textView.text = note.content.ifBlank { "还没有输入内容哦" }
            }
        }

        textView.setOnLongClickListener {
            startActivity(Intent(this, EditActivity::class.java).apply { putExtra("id", id) })
            // Finishing removes this screen from the back stack, so leaving the editor does not
            // return here.
            finish()
            true
        }
        // Lets long content scroll inside the TextView.
        textView.movementMethod = ScrollingMovementMethod()
        textViewTime = findViewById(R.id.textView_time)
        startUpdatingTime()
    }

    private fun startUpdatingTime() {
        // Defaults to 24-hour; a MainApplication.timeFormat of "12" switches it to 12-hour.
        var timeFormat = "HH:mm"
        CoroutineScope(Dispatchers.Main).launch {
            if (MainApplication.timeFormat == "12") {
                timeFormat = "hh:mm"
            }
        }
        job = CoroutineScope(Dispatchers.Main).launch {
            while (true) {
                // The formatter is rebuilt each tick from timeFormat, so the switch made by the
                // first coroutine is used from the next tick on.
                val dateFormat = SimpleDateFormat(timeFormat, Locale.getDefault())
                val timeString = dateFormat.format(Date())
                textViewTime.text = timeString
                delay(1000)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the endless loop, which would otherwise keep running after the activity is
        // destroyed.
        job?.cancel()
    }
}
