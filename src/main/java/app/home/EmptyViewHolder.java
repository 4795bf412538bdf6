/*
 * Row holder with no child view references, for list rows that need no binding.
 */
package app.home;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class EmptyViewHolder extends RecyclerView.ViewHolder {
	public EmptyViewHolder(View view) {
		super(view);
	}
}
