package app.route;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.isubway.routing.SchematicView;

public final class SchematicTimeViewHolder extends RecyclerView.ViewHolder {
	public final SchematicView schematic;
    public final TextView caption;
    /**
     * Sets how many extra rows an added item slides over. ItemAnimationRunnable starts it height ×
     * (shiftCount + 1) above its place, and it defaults to 0.
     */
    public int shiftCount;

    public SchematicTimeViewHolder(View v)
    {
		super(v);
		schematic = v.findViewById(2131362798);
        caption = v.findViewById(2131362797);
	}
}
