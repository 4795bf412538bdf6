package app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.melvovio.analytics.AnalyticsManager

/** A web page shown in the side drawer: the "url" argument, logged under its "analyticsid". */
class AcknowledgementsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(requireContext())
        webView.loadUrl(requireArguments().getString("url")!!)
        AnalyticsManager.getInstance().logFirebaseScreenName(this, requireArguments().getString("analyticsid")!!)
        return webView
    }
}
