/*
 * Caches three text views of a trip-times row, looked up once by id; the first two share their ids
 * with TimeViewHolder, and the third is tertiaryText.
 */
package app.route;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TripTimesViewHolder extends RecyclerView.ViewHolder {
	public final TextView primaryText;
    public final TextView secondaryText;
    public final TextView tertiaryText;
    public TripTimesViewHolder(View v)
    {
		super(v);
		primaryText = (TextView) v.findViewById(2131362793);
        secondaryText  = (TextView) v.findViewById(2131362794);
        tertiaryText  = (TextView) v.findViewById(2131362812);
	}
}
