/*
 * Wraps a row view as a RecyclerView holder with a public label field that callers assign.
 */
package app.route;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class LabelViewHolder extends RecyclerView.ViewHolder {
	public TextView label;
	public LabelViewHolder(View v)
    {
		super(v);
	}
}
