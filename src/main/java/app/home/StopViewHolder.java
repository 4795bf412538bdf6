/*
 * Keeps the two cards and six text views of one stop row, found by resource id once at
 * construction, so adapter binding can write straight into these fields. findViewById returns null
 * for an id missing from the inflated layout, and that would only surface when binding touches the
 * field.
 */
package app.home;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

public final class StopViewHolder extends RecyclerView.ViewHolder {
	public final TextView nameText;
	public final TextView addressText;
	public final TextView distanceText;
	public final TextView startText;
	public final TextView middleText;
	public final TextView endText;
	public final MaterialCardView primaryCard;
	public final MaterialCardView secondaryCard;

	public StopViewHolder(View view) {
		super(view);
		this.primaryCard = (MaterialCardView) view.findViewById(2131362871);
		this.secondaryCard = (MaterialCardView) view.findViewById(2131362875);
		this.nameText = (TextView) view.findViewById(2131362324);
		this.addressText = (TextView) view.findViewById(2131362323);
		this.distanceText = (TextView) view.findViewById(2131362322);
		this.startText = (TextView) view.findViewById(2131363148);
		this.middleText = (TextView) view.findViewById(2131363147);
		this.endText = (TextView) view.findViewById(2131363146);
	}
}
