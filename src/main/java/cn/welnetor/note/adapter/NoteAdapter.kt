/*
 * Shows notes as rows with each note's name and a creation time phrased relative to now, and
 * passes taps and long presses to the given listener. onBindViewHolder turns createTime into a
 * Date and hands it to formatMemoDate, which chooses a clock time, "yesterday", a weekday or a
 * full date. The click handlers read the holder's adapter position when the click happens, not the
 * position it was bound at.
 */
package cn.welnetor.note.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welnetor.note.R
import cn.welnetor.note.database.bean.Note

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * dataSet is a var so that setDataSet can replace the whole list that getItemCount and binding
 * read.
 */
class NoteAdapter(private var dataSet: MutableList<Note>, private val listener: OnItemClickListener) : RecyclerView.Adapter<NoteAdapter.ViewHolder>() {

    // 创建 ViewHolder 来绑定笔记项的视图
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val date: TextView = view.findViewById(R.id.date)
    }

    /**
     * 设置新的数据集
     */
    fun setDataSet(dataList: MutableList<Note>) {
        dataSet = dataList
    }

    // 创建视图并返回 ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recyclerview_row, parent, false)  // 设置每一项的视图
        return ViewHolder(view)
    }

    // 返回总的项数
    override fun getItemCount(): Int = dataSet.size

    // 绑定数据到 ViewHolder
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // 设置标题和日期
        holder.title.text = dataSet[position].name

        // createTime is read as milliseconds since the epoch.
        val date = Date(dataSet[position].createTime)

        holder.date.text = formatMemoDate(date)  // 使用格式化函数显示日期

        // 设置点击事件，使用点击时的实际位置
        holder.itemView.setOnClickListener { listener.onItemClick(holder.adapterPosition) }
        holder.itemView.setOnLongClickListener {
            listener.onItemLongClick(holder.adapterPosition)
            // Returning true consumes the long press, so no ordinary click follows it.
            true
        }
    }

    // 格式化备忘录创建时间
    private fun formatMemoDate(creationDate: Date): String {
        val calendar = Calendar.getInstance()
        val creationCal = Calendar.getInstance()
        creationCal.time = creationDate
        // Days are counted only within one calendar year. For example, a note created on Dec 31
        // and viewed on Jan 1 gets Long.MAX_VALUE and shows a full date.
        val sameYear = calendar.get(Calendar.YEAR) == creationCal.get(Calendar.YEAR)
        // 不在同一年时直接显示完整日期
        val dayDiff: Long = if (sameYear) (calendar.get(Calendar.DAY_OF_YEAR) - creationCal.get(Calendar.DAY_OF_YEAR)).toLong() else Long.MAX_VALUE

        return when {
            dayDiff == 0L -> SimpleDateFormat("HH:mm", Locale.getDefault()).format(creationCal.time)  // 今天
            dayDiff == 1L -> "昨天 "  // 昨天
            dayDiff < 7 -> SimpleDateFormat("EEEE", Locale.getDefault()).format(creationCal.time)  // 一周内显示星期
            else -> SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(creationCal.time)  // 超过一周显示完整日期
        }
    }

    // 定义点击事件接口
    interface OnItemClickListener {
        fun onItemClick(position: Int)
        fun onItemLongClick(position: Int)
    }
}
