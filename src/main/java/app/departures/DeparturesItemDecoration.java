/*
 * Adds bottom space after the last row of the departures list, sized from a dimension in the
 * fragment's resources.
 */
package app.departures;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ScreenUtils;

public final class DeparturesItemDecoration extends DividerItemDecoration {
    public final StationFragment fragment;

    public DeparturesItemDecoration(StationFragment stationFragment, Context context, int i) {
        super(context, i);
        this.fragment = stationFragment;
    }

    /**
     * super.getItemOffsets is not called, so no row gets the divider's own offsets, and every row
     * but the last keeps the rect as passed in.
     */
    @Override
    public final void getItemOffsets(@NonNull Rect rect, @NonNull View view, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.State state) {
        // The layout position, not the adapter position, is compared with itemCount - 1; a null
        // adapter leaves the rect untouched.
        int viewLayoutPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // Only the last item gets a bottom inset
        if (recyclerView.getAdapter() != null && viewLayoutPosition == recyclerView.getAdapter().getItemCount() - 1) {
            rect.set(0, 0, 0, (int) ScreenUtils.dpToPx(this.fragment.getResources().getDimension(2131165312)));
        }
    }
}
