/*
 * Caches the title, subtitle and detail text views of a transfer row. It uses the same title and
 * detail ids as LegViewHolder but its own subtitle id.
 */
package app.route;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.isubway.routing.SchematicView;

public final class TransferViewHolder extends RecyclerView.ViewHolder {
	public final TextView title;
    public final TextView subtitle;
    public final TextView detail;

    public TransferViewHolder(View v)
    {
		super(v);
		title = (TextView) v.findViewById(2131362811);
        subtitle = (TextView) v.findViewById(2131362810);
        detail = (TextView) v.findViewById(2131362804);
        SchematicView primarySchematic = (SchematicView) v.findViewById(2131362798);
	}
}
