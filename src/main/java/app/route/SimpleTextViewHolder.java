package app.route;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * label and value are found once per holder. Either is null if the layout lacks its id.
 */
public final class SimpleTextViewHolder extends RecyclerView.ViewHolder {
	public final TextView label;
    public final TextView value;

    public SimpleTextViewHolder(View v)
    {
		super(v);
		label = (TextView) v.findViewById(2131362810);
        value = (TextView) v.findViewById(2131362795);
	}
}
