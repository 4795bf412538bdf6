package app.widgets

import android.widget.TextView
import androidx.annotation.StringRes
import app.ui.LocalizedStringsManager

/** Sets a view's text from the remotely localised strings once remote config is ready. */
class TextBinding(
    val strings: LocalizedStringsManager,
    val view: TextView,
    @StringRes val id: Int,
    val kind: Int
) : Runnable {
    override fun run() {
        view.text = strings.getLocalizedString(view.context, id)
    }
}
