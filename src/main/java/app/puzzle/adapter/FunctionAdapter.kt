/*
 * Lists every FunctionEnum constant, in declaration order, as a row with an icon and a title. Taps
 * are reported by adapter position to an optional listener.
 */
package app.puzzle.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melladex.puzzle.R
import com.melladex.puzzle.bean.FunctionEnum

class FunctionAdapter(
    val context: Context
) : RecyclerView.Adapter<FunctionAdapter.FunctionViewHolder>() {

    private val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * values() fixes both the list and its order, and each position indexes straight into it.
     */
    private val functions = FunctionEnum.values()
    private var listener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FunctionViewHolder =
        FunctionViewHolder(layoutInflater.inflate(R.layout.item_home_page, parent, false))

    override fun onBindViewHolder(holder: FunctionViewHolder, position: Int) {
        val item = functions[position]
        holder.itemView.findViewById<ImageView>(R.id.img_item_home_page).setImageResource(item.drawableRes)
        holder.itemView.findViewById<TextView>(R.id.tv_item_home_page).setText(item.title)
        // The listener is read at tap time through getListener, so one set after binding still
        // gets clicks; with none set, the tap does nothing.
        holder.itemView.setOnClickListener { getListener()?.onItemClick(position) }
    }

    override fun getItemCount(): Int = functions.size

    fun getListener(): OnItemClickListener? = listener

    fun setListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    inner class FunctionViewHolder(view: View) : RecyclerView.ViewHolder(view)

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
