/*
 * Caches the title, subtitle and detail text views of a route-list leg row, so binding code reads
 * the fields instead of searching the view tree on every bind.
 */
package app.route;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.isubway.routing.SchematicView;

public final class LegViewHolder extends RecyclerView.ViewHolder {
	public final TextView title;
    public final TextView subtitle;
    public final TextView detail;

    public LegViewHolder(View v)
    {
		super(v);
		title = (TextView) v.findViewById(2131362811);
        subtitle = (TextView) v.findViewById(2131362791);
        detail = (TextView) v.findViewById(2131362804);
        SchematicView primarySchematic = (SchematicView) v.findViewById(2131362798);
	}
}
