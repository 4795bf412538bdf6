/*
 * Shows one tile per RemoteMapItem in items, each with the item's title and a click action made by
 * ActionClickListener with kind 3 for that holder and item. When items is null the strip is simply
 * empty.
 */
package app.home

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.actions.ActionClickListener
import com.melvovio.isubway.R

/** The home drawer's strip of remote PDF maps; a tile opens its map, downloading it first. */
class RemoteMapAdapter(@JvmField val context: Activity?, @JvmField val fragment: HomeFragment) :
    RecyclerView.Adapter<ShortcutHolder>() {
    @JvmField
    var items: ArrayList<RemoteMapItem>? = ArrayList()

    /**
     * The first tile whose file name matches, or null when none matches or items is null.
     */
    fun find(fileName: String): RemoteMapItem? = items?.firstOrNull { it.fileName == fileName }

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShortcutHolder =
        ShortcutHolder(LayoutInflater.from(parent.context).inflate(R.layout.home_shortcut_tile, parent, false), fragment)

    override fun onBindViewHolder(holder: ShortcutHolder, position: Int) {
        // getItemCount is 0 while items is null, so binding only happens with a list present.
        val item = items!![position]
        holder.title.text = item.title
        holder.itemView.setOnClickListener(ActionClickListener(3, holder, item))
    }
}

/** A tile of the remote map strip. */
class ShortcutHolder(view: View, @JvmField val fragment: HomeFragment) : RecyclerView.ViewHolder(view) {
    @JvmField val title: TextView = view.findViewById(R.id.shortcutTileTitle)!!
}
