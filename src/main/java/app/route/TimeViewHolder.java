/*
 * Caches the primary and secondary text views of a time row; TripTimesViewHolder reads the same
 * two ids.
 */
package app.route;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TimeViewHolder extends RecyclerView.ViewHolder {
	public final TextView primaryText;
    public final TextView secondaryText;
    public TimeViewHolder(View v)
    {
		super(v);
		primaryText = (TextView) v.findViewById(2131362793);
        secondaryText  = (TextView) v.findViewById(2131362794);
	}
}
