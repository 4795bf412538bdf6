package app.route;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.isubway.routing.SchematicView;

/**
 * Schematic and caption are found once per holder. The caption id differs from the one
 * SchematicTimeViewHolder uses.
 */
public final class SchematicViewHolder extends RecyclerView.ViewHolder {
	public final SchematicView schematic;
    public final TextView caption;
    public SchematicViewHolder(View v)
    {
		super(v);
		schematic = (SchematicView) v.findViewById(2131362798);
        caption = (TextView) v.findViewById(2131362796);
	}
}
