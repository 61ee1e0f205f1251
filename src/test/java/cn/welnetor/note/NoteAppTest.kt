/*
 * Runs the app under Robolectric against its real Room database and checks the list screen, the
 * reader, the editor and the DAOs through their views. Helpers insert a note and return its id,
 * open an activity with an "id" extra, and click while draining the main looper. Draining the
 * looper lets work launched on Dispatchers.Main finish before the asserts run. The tests rely on
 * each run starting with no notes and only the default timeFormat row, which is why single() and
 * the final config list hold.
 */
package cn.welnetor.note

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import cn.welnetor.note.application.MainApplication
import cn.welnetor.note.database.bean.Config
import cn.welnetor.note.database.bean.Note
import cn.welnetor.note.ui.activity.EditActivity
import cn.welnetor.note.ui.activity.FullScreenActivity
import cn.welnetor.note.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class NoteAppTest {
    private val notes get() = MainApplication.noteDao

    /**
     * The last row of getAll is taken as the new note, which assumes getAll lists notes in
     * insertion order.
     */
    private fun noteId(content: String): Int {
        notes.insertAll(Note(name = "标题", content = content, createTime = 0))
        return notes.getAll().last().id
    }

    /**
     * The default id of -1 is what editorWithoutIdStaysEmpty opens the editor with.
     */
    private fun <T : Activity> open(type: Class<T>, id: Int = -1): T =
        Robolectric.buildActivity(type, Intent(RuntimeEnvironment.getApplication(), type).putExtra("id", id)).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun click(view: View) {
        view.performClick()
        // This runs the coroutines the click queued on the main thread, such as an insert or
        // delete and its refresh.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The row must already be laid out; otherwise the view holder is null and !! throws.
     */
    private fun row(activity: Activity, i: Int) =
        activity.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(i)!!.itemView

    private fun rows(activity: Activity, view: Int = R.id.title) =
        (0 until activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
            .map { row(activity, it).findViewById<TextView>(view).text.toString() }

    @Test
    fun launcherOpensListOfStoredNotes() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)
        // MainApplication.onCreate has already stored the default clock format.
        assertEquals("24", MainApplication.configDao.findByName("timeFormat").config)
        notes.insertAll(Note(name = "购物", createTime = 0))
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        assertEquals(listOf("购物"), rows(Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()))
    }

    @Test
    fun rowsShowDateByAgeAndFollowChanges() {
        val now = Calendar.getInstance()
        // The notes are dated 0, 1, 3 and 365 days back and inserted in that order, so row i shows
        // ago[i].
        val ago = listOf(0, 1, 3, 365).map { (now.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, -it) } }
        ago.forEach { notes.insertAll(Note(name = "n", createTime = it.timeInMillis)) }
        fun date(i: Int, pattern: String) = SimpleDateFormat(pattern).format(ago[i].time)
        // Early in January the last days of December lie in another year, which shows the full date.
        fun recent(i: Int, text: String) = if (ago[i].get(Calendar.YEAR) == now.get(Calendar.YEAR)) text else date(i, "yyyy年MM月dd日")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The expected labels are the time for today, a fixed word for yesterday, the weekday for
        // three days back, and the full date for a year back.
        assertEquals(listOf(date(0, "HH:mm"), recent(1, "昨天 "), recent(2, date(2, "EEEE")), date(3, "yyyy年MM月dd日")),
            rows(controller.get(), R.id.date))

        notes.update(notes.getAll()[0].apply { name = "改名" })
        // Leaving and coming back runs onResume, which rereads the list and so picks up the
        // rename.
        controller.pause().stop().restart().start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("改名", rows(controller.get())[0])
    }

    @Test
    fun newNoteIsStoredAndListed() {
        val before = System.currentTimeMillis()
        val activity = open(MainActivity::class.java)
        click(activity.findViewById(R.id.btn_add))
        val note = notes.getAll().single()
        // createTime is taken from the clock at the click, so it falls between the two readings.
        assertTrue(note.createTime in before..System.currentTimeMillis())
        assertEquals(listOf(note.name), rows(activity))
    }

    @Test
    fun tappingRowOpensReaderWithId() {
        notes.insertAll(Note(name = "a", createTime = 0), Note(name = "b", createTime = 0))
        val activity = open(MainActivity::class.java)
        row(activity, 1).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(FullScreenActivity::class.java.name, started.component!!.className)
        // Row 1 is note "b", whose id must travel as the "id" extra.
        assertEquals(notes.findByName("b").id, started.getIntExtra("id", -1))
    }

    @Test
    fun longPressDeletesAfterConfirming() {
        notes.insertAll(Note(name = "a", createTime = 0), Note(name = "b", createTime = 0))
        val activity = open(MainActivity::class.java)
        row(activity, 0).performLongClick()
        // Confirming deletes "a" both from the table and from the shown rows.
        click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals(listOf("b"), notes.getAll().map { it.name })
        assertEquals(listOf("b"), rows(activity))
    }

    @Test
    fun clockSwitchIsStored() {
        val button = open(MainActivity::class.java).findViewById<View>(R.id.btn_time_format)
        // Starting from "24", the first click gives "12" and the second returns to "24", both in
        // memory and in the stored row.
        for (format in listOf("12", "24")) {
            click(button)
            assertEquals(format, MainApplication.timeFormat)
            assertEquals(format, MainApplication.configDao.findByName("timeFormat").config)
        }
    }

    @Test
    fun clocksFollowTimeFormat() {
        // A zone where it is now 15 o'clock tells hh (03) from HH (15).
        val zone = TimeZone.getDefault()
        // hour is the current UTC hour, and shifting the zone by 15 − hour hours makes local time
        // read 15. For example, UTC 9 gives +6h and UTC 20 gives −5h.
        val hour = (System.currentTimeMillis() / 3600000 % 24).toInt()
        TimeZone.setDefault(SimpleTimeZone((15 - hour) * 3600000, "15h"))
        try {
            // In 12-hour form 15 o'clock reads 03 and in 24-hour form it reads 15, and both are
            // checked in the reader and the editor.
            for ((format, shown) in listOf("12" to "03:", "24" to "15:")) {
                MainApplication.timeFormat = format
                for (type in listOf(FullScreenActivity::class.java, EditActivity::class.java)) {
                    assertTrue(open(type, noteId("")).text(R.id.textView_time).startsWith(shown))
                }
            }
        } finally {
            // Restores the zone so later tests see normal time.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun readerShowsContentOrPlaceholder() {
        val reader = open(FullScreenActivity::class.java, noteId("第一行\n第二行"))
        assertEquals("第一行\n第二行", reader.text(R.id.tv_content))
        assertTrue(reader.findViewById<TextView>(R.id.tv_content).movementMethod is ScrollingMovementMethod)
        // Content of only a space and a line break counts as empty and shows the placeholder.
        assertEquals("还没有输入内容哦", open(FullScreenActivity::class.java, noteId(" \n")).text(R.id.tv_content))
    }

    @Test
    fun longPressInReaderOpensEditorAndCloses() {
        val id = noteId("内容")
        val reader = open(FullScreenActivity::class.java, id)
        reader.findViewById<View>(R.id.tv_content).performLongClick()
        val started = shadowOf(reader).nextStartedActivity
        assertEquals(EditActivity::class.java.name, started.component!!.className)
        assertEquals(id, started.getIntExtra("id", -1))
        // The reader finishes itself after starting the editor.
        assertTrue(reader.isFinishing)
    }

    @Test
    fun editorRenamesBreaksLinesAndSaves() {
        val id = noteId("ab")
        val editor = open(EditActivity::class.java, id)
        assertEquals(listOf("标题", "ab"), listOf(editor.text(R.id.tv_title), editor.text(R.id.et_content)))

        editor.findViewById<View>(R.id.tv_title).performClick()
        val rename = editor.findViewById<EditText>(R.id.invisible_rename)
        assertEquals("标题", rename.text.toString())
        assertTrue(rename.hasFocus())
        rename.setText("新标题")
        // A full Enter press, down then up, commits the rename to both the title view and the
        // table.
        editor.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        editor.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("新标题", editor.text(R.id.tv_title))
        assertEquals("新标题", notes.findById(id).name)

        val content = editor.findViewById<EditText>(R.id.et_content)
        // The cursor sits between a and b, so the enter button inserts the line break there.
        content.setSelection(1)
        editor.findViewById<View>(R.id.fab_enter).performClick()
        assertEquals("a\nb", content.text.toString())
        // The share button saves the content and closes the editor.
        click(editor.findViewById(R.id.btn_share))
        assertEquals("a\nb", notes.findById(id).content)
        assertTrue(editor.isFinishing)
    }

    @Test
    fun editorWithoutIdStaysEmpty() {
        noteId("内容")
        val editor = open(EditActivity::class.java)
        // With id -1 no note is loaded, even though one exists.
        assertEquals(listOf("", "", ""), listOf(R.id.tv_title, R.id.et_content, R.id.textView_time).map { editor.text(it) })
    }

    @Test
    fun daosStoreFindUpdateAndDelete() {
        notes.insertAll(Note(name = "Plan_A", createTime = 1), Note(name = "日记", content = "晴", createTime = 2))
        // The test expects name lookups to take a pattern, so "日%" finds "日记".
        val diary = notes.findByName("日%")
        assertEquals("晴", notes.findById(diary.id).content)
        // Lookups ignore case, so "plan_a" finds "Plan_A".
        assertEquals("Plan_A", notes.findByName("plan_a").name)
        notes.update(diary.apply { content = "雨" })
        assertEquals("雨", notes.findById(diary.id).content)
        notes.delete(diary)
        assertEquals(listOf("Plan_A"), notes.getAll().map { it.name })

        val configs = MainApplication.configDao
        configs.insertAll(Config("theme", "dark"))
        // update replaces the row with the same name, and the case-insensitive lookup below finds
        // it by "THEME".
        configs.update(Config("theme", "light"))
        assertEquals("light", configs.findByName("THEME").config)
        // Deleting matches on name only, since the empty config value still removes the "light"
        // row.
        configs.delete(Config("theme", ""))
        // Only the default clock row from startup is left.
        assertEquals(listOf(Config("timeFormat", "24")), configs.getAll())
    }
}
