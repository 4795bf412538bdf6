/*
 * Fragment that shows a title and a message in the fragment_info layout. Both strings come from
 * resource ids in its arguments, and SettingsTheme is applied to the context's theme first.
 */
package app.subscription;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvovio.isubway.R;

public class InfoFragment extends Fragment {
    public static final int VERSION = 0;

    @Override
    public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        getContext().getTheme().applyStyle(R.style.SettingsTheme, true);
        View view = paramLayoutInflater.inflate(R.layout.fragment_info, paramViewGroup, false);
        Logger.debug("A", "onCreateView");
        // Arguments must hold int resource ids under title and text. A missing key yields 0, and
        // getString(0) throws Resources.NotFoundException.
        String textTitle = getString(getArguments().getInt("title"));
        String textMessage = getString(getArguments().getInt("text"));
        Logger.debug("A", "onCreateView text = " + textMessage);
        TextView paramLayoutInflaterTitle = view.findViewById(R.id.textViewtitle);
        TextView paramLayoutInflaterText = view.findViewById(R.id.textViewText);
        paramLayoutInflaterTitle.setText(textTitle);
        paramLayoutInflaterText.setText(textMessage);


        float density = getResources().getDisplayMetrics().density;
        // Screens with density 1 or less, such as 0.75, get zero padding on both texts; denser
        // screens keep the layout's padding.
        if (density <= 1f) {
            paramLayoutInflaterTitle.setPadding(0, 0, 0, 0);
            paramLayoutInflaterText.setPadding(0, 0, 0, 0);
        }
        return view;
    }
}
