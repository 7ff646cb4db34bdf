/*
 * Shows saved records as rows with type text, formatted time and a Glide thumbnail that falls back
 * to an error image, plus a checkbox that is visible only in selection mode. Checkbox state is
 * written straight into each RecordBean's isSelected field, so selectAll and setSelectionMode
 * change the shared list and then rebind every row. Outside selection mode, a tap first checks
 * that the record's file still exists, and only then opens CommonImageActivity with the path. On
 * Android 10 and later that check goes through a content query; before that it is a direct File
 * check.
 */
package app.puzzle.adapter

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.melladex.puzzle.R
import com.melladex.puzzle.bean.RecordBean
import com.melladex.puzzle.ui.activities.CommonImageActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class RecordAdapter(
    val context: Context,
    private val data: List<RecordBean>
) : RecyclerView.Adapter<RecordAdapter.RecordViewHolder>() {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    private var selectionMode: Boolean = false

    /**
     * The pattern gives 24-hour time with seconds; record.time is read as epoch milliseconds
     * through Date.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordViewHolder {
        val view = layoutInflater.inflate(R.layout.item_generate_record, parent, false)

        return RecordViewHolder(view)
    }

    @Suppress("CheckResult")
    override fun onBindViewHolder(holder: RecordViewHolder, position: Int) {
        val record = data[position]
        holder.itemView.findViewById<TextView>(R.id.tv_item_record_type).text = record.typeDescript
        holder.itemView.findViewById<TextView>(R.id.tv_item_record_time).text =
            dateFormat.format(Date(record.time))
        Glide.with(context).load(record.path).apply(RequestOptions().error(R.drawable.icon_bad_picture))
            .into(holder.itemView.findViewById<ImageView>(R.id.img_item_record))
        // The listener is set before isChecked is assigned below, so when a recycled row's check
        // state is restored, it writes the same value back to this record, not to the row's
        // previous one.
        holder.itemView.findViewById<CheckBox>(R.id.cb_item_record)
            .setOnCheckedChangeListener { _, isChecked ->
                record.isSelected = isChecked
            }
        if (selectionMode) {
            holder.itemView.findViewById<CheckBox>(R.id.cb_item_record).visibility = VISIBLE
        } else {
            holder.itemView.findViewById<CheckBox>(R.id.cb_item_record).visibility = GONE
        }
        holder.itemView.findViewById<CheckBox>(R.id.cb_item_record).isChecked =
            record.isSelected
        holder.itemView.findViewById<View>(R.id.divider_item_record)
            .visibility = if (position == data.size - 1) GONE else VISIBLE
        holder.itemView.setOnClickListener {
            if (!selectionMode) {
                //适配分区存储重新获取uri校验
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Android 10 and later, the stored path is parsed as a content Uri, and its
                    // DATA column supplies the file path to check.
                    val uri = Uri.parse(record.path)
                    val cursor: Cursor? =
                        context.contentResolver.query(uri, null, null, null)
                    // A null cursor and an empty result both count as a damaged file.
                    if (cursor == null) {
                        Toast.makeText(context, "文件已损坏", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    if (!cursor.moveToFirst()) {
                        cursor.close()
                        Toast.makeText(context, "文件已损坏", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    val path = cursor
                        .getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA))
                    val file = File(path)
                    if (!file.exists()) {
                        cursor.close()
                        Toast.makeText(context, "文件已损坏", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    Log.e("cursor", "" + cursor.toString())
                    cursor.close()
                }else{
                    // Before Android 10, the stored path is used directly as a file path.
                    val localFile = File(record.path)
                    if (!localFile.exists()) {
                        Toast.makeText(context, "文件已损坏", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                }
                val intent = Intent(context, CommonImageActivity::class.java)
                intent.putExtra("path", record.path)
                // Record types 0, 1 and 3 send type 1; every other type sends 0.
                intent.putExtra(
                    "type",
                    if (record.type in arrayOf(0, 1, 3)) 1 else 0
                )
                intent.putExtra("showAd", false)
                context.startActivity(intent)
            }
        }
    }

    override fun getItemCount(): Int = data.size

    fun setSelectionMode(selectionMode: Boolean) {
        this.selectionMode = selectionMode
        // Full rebind, so every row shows or hides its checkbox.
        notifyDataSetChanged()
    }

    /**
     * Sets the flag on each record; the rebind then shows it on visible rows through the isChecked
     * assignment in onBindViewHolder.
     */
    fun selectAll(selected: Boolean) {
        for (record in data) {
            record.isSelected = selected
        }
        notifyDataSetChanged()
    }

    inner class RecordViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
