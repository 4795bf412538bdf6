/*
 * Keeps the card and three text views of one cluster row, looked up by resource id once when the
 * holder is built, so binding code can write to these fields without repeating the lookups.
 */
package app.home;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

public final class ClusterViewHolder extends RecyclerView.ViewHolder {
	public final TextView titleText;
	public final TextView subtitleText;
	public final TextView codeText;
	public final MaterialCardView card;

	public ClusterViewHolder(View view) {
		super(view);
		RelativeLayout backText = (RelativeLayout) view.findViewById(2131362869);
		this.card = (MaterialCardView) view.findViewById(2131362870);
		this.titleText = (TextView) view.findViewById(2131362872);
		this.subtitleText = (TextView) view.findViewById(2131362874);
		this.codeText = (TextView) view.findViewById(2131362873);
	}
}
