/*
 * Fragment showing a list of locally loaded ad entries and rendering a chosen entry's HTML file in
 * a WebView. onCreateView inflates the layout and builds the binding by hand, throwing if any
 * required child view is missing; later methods rely on binding being set there. onViewCreated
 * loads the entries on the IO dispatcher, then wires the RecyclerView adapter and the back button
 * on the main thread. A click reads the entry's file off the main thread and passes its text to
 * the WebView.
 */
package app.webview

import adapter.ListAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import bindings.FragmentPreviewBinding
import com.melvovio.isubway.mexico.R
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.AdDatum

class WebPreviewFragment : Fragment() {
    /**
     * Assigned only in onCreateView; reading it before then throws.
     */
    lateinit var binding: FragmentPreviewBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_preview, container, false)

        // Every required child must exist; otherwise the id of the first missing one is reported.
        var missingId = R.id.image_view_1
        val imageView1 = ViewBindings.findChildViewById<ImageView>(view, R.id.image_view_1)
        if (imageView1 != null) {
            missingId = R.id.image_view_2
            val imageView2 = ViewBindings.findChildViewById<ImageView>(view, R.id.image_view_2)
            if (imageView2 != null) {
                missingId = R.id.layout
                val layout = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.layout)
                if (layout != null) {
                    missingId = R.id.webview
                    val webView = ViewBindings.findChildViewById<WebView>(view, R.id.webview)
                    if (webView != null) {
                        missingId = R.id.recycler
                        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.recycler)
                        if (recyclerView != null) {
                            missingId = R.id.main_layout
                            if (ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.main_layout) != null) {
                                // The cast assumes the inflated root is itself a ConstraintLayout;
                                // main_layout is only checked for presence and is not stored.
                                val root: ConstraintLayout = view as ConstraintLayout

                                val newBinding = FragmentPreviewBinding()
                                newBinding.root = root
                                newBinding.imageView1 = imageView1
                                newBinding.imageView2 = imageView2
                                newBinding.layout = layout
                                newBinding.webView = webView
                                newBinding.recyclerView = recyclerView
                                binding = newBinding

                                return binding.root
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A detached fragment has no context, so the list is not loaded.
        val ctx = context ?: return

        lifecycleScope.launch(Dispatchers.IO) {
            val ad = withContext(Dispatchers.IO) { LocalAdsLoader(ctx) }

            // Each item click is routed to performClick with that item's AdDatum.
            val adapter = ListAdapter(ad, this@WebPreviewFragment::performClick)

            // View setup must run on the main thread, hence the switch back from IO.
            withContext(Dispatchers.Main) {
                binding.recyclerView.let { recycler ->
                    val layoutManager = LinearLayoutManager(recycler.context, LinearLayoutManager.VERTICAL, false)

                    recycler.setLayoutManager(layoutManager)
                    recycler.adapter = adapter
                }
                // The first image acts as a back button, popping this fragment off the parent back
                // stack.
                binding.imageView1.setOnClickListener { parentFragmentManager.popBackStack() }
            }
        }
    }

    private fun performClick(adDatum: AdDatum) {
        // File reading runs on the IO dispatcher so the main thread is not blocked.
        lifecycleScope.launch(Dispatchers.IO) {
            val content = loadHtmlFile(adDatum.assetPath)

            withContext(Dispatchers.Main) {
                // The text is rendered as UTF-8 HTML with no base URL and no history URL.
                binding.webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null)
            }
        }
    }

    /**
     * Reads the file at path line by line and joins the lines without separators, so line breaks
     * are dropped; it returns an empty string when detached, and keeps whatever was read before an
     * exception.
     */
    private suspend fun loadHtmlFile(path: String): String {
        val sb = StringBuilder()

        val file = File(path)
        if (context == null) {
            return ""
        } else {
            try {
                val inStream: BufferedReader = BufferedReader(FileReader(file))
                var line: String? = inStream.readLine()
                while (line != null) {
                    sb.append(line)
                    line = inStream.readLine()
                }
                inStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return sb.toString()
    }
}
