package app.route;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.isubway.routing.SchematicView;

/**
 * Uses the same ids as SchematicRowViewHolder except for detailText. A missing id leaves its field
 * null.
 */
public final class SchematicStopViewHolder extends RecyclerView.ViewHolder {
	public final TextView nameText;
    public final TextView detailText;
    public final SchematicView schematic;

    public SchematicStopViewHolder(View v)
    {
		super(v);
		nameText = (TextView) v.findViewById(2131362811);
        detailText = (TextView) v.findViewById(2131362803);
        schematic = (SchematicView) v.findViewById(2131362798);
	}
}
