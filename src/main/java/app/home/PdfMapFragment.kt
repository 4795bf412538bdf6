package app.home

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.subscription.Logger
import java.io.File

/**
 * A downloaded remote PDF map in the left drawer (tag "remotePdf"): ARG_PdfUrl names the file in the
 * cache dir, ARGTitle and ARGAnalytic its title and analytics value. Shows the map's first page.
 */
class PdfMapFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val image = ImageView(requireContext())
        image.contentDescription = arguments?.getString("ARGTitle")
        Logger.logEvent("r", "remotePdf [" + arguments?.getString("ARGAnalytic") + "]")
        val file = File(requireContext().cacheDir, arguments?.getString("ARG_PdfUrl") ?: return image)
        try {
            PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)).use { renderer ->
                renderer.openPage(0).use { page ->
                    val bitmap = Bitmap.createBitmap(page.width * 2, page.height * 2, Bitmap.Config.ARGB_8888)
                    bitmap.eraseColor(Color.WHITE)
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    image.setImageBitmap(bitmap)
                }
            }
        } catch (e: Exception) {
            Logger.warn("r", "remotePdf unreadable [" + file.name + "] " + e.message)
        }
        return image
    }
}
