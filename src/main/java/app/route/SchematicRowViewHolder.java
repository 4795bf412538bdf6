package app.route;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.isubway.routing.SchematicView;

/**
 * Shares the name and schematic ids with SchematicStopViewHolder; only detailText comes from a
 * different id. Any missing id leaves its field null.
 */
public final class SchematicRowViewHolder extends RecyclerView.ViewHolder {
	public final TextView nameText;
    public final TextView detailText;
    public final SchematicView schematic;

    public SchematicRowViewHolder(View v)
    {
		super(v);
		nameText = (TextView) v.findViewById(2131362811);
        detailText = (TextView) v.findViewById(2131362802);
        schematic = (SchematicView) v.findViewById(2131362798);
	}
}
