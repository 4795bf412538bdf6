/*
 * Caches the views of one route-list row: a SchematicView, a LineView and text views for station,
 * time and platform, each looked up once in the constructor. If the layout lacks one of these ids,
 * findViewById returns null and that field stays null.
 */
package app.route;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.isubway.routing.SchematicView;
import com.melvovio.isubway.view.LineView;

public final class LineRouteViewHolder extends RecyclerView.ViewHolder {
	public final TextView stationText;
    public final TextView timeText;
    public final TextView platformText;
    public final SchematicView schematic;
    public final LineView lineView;

    public LineRouteViewHolder(View v)
    {
		super(v);
		schematic = (SchematicView) v.findViewById(2131362798);
		lineView = v.findViewById(2131362807);
        stationText = v.findViewById(2131362809);
        timeText = v.findViewById(2131362805);
        platformText = v.findViewById(2131362806);
	}
}
