/*
 * Holds the three text views of a route-list header row, looked up once by id when the holder is
 * built.
 */
package app.route;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class HeaderRowViewHolder extends RecyclerView.ViewHolder {
	public final TextView firstText;
    public final TextView secondText;
    public final TextView thirdText;
    public HeaderRowViewHolder(View v)
    {
		super(v);
		firstText= v.findViewById(2131362815);
		secondText= v.findViewById(2131362813);
		thirdText= v.findViewById(2131362814);

		// In right-to-left layouts one child view of the header is mirrored horizontally with
		// scaleX -1.
		if (app.util.ScreenUtils.isRtl()) {
        	View legHeader = v.findViewById(2131363136);
        	legHeader.setScaleX(-1);
        }
	}

}
