/*
 * Base fragment for an onboarding step: it inflates the subclass's layout, pads the root view by
 * the top and bottom insets from the activity-scoped OnboardingViewModel, and wires
 * onboarding_button to buttonAction.
 */
package app.ui.actions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.melvovio.isubway.R

/** One onboarding step: its layout, padded by the screen's insets, with one button. */
abstract class OnboardingPage(private val layout: Int) : Fragment() {
    lateinit var viewModel: OnboardingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so every page shares one view model and its insets.
        viewModel = ViewModelProvider(requireActivity())[OnboardingViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each observer changes only its own edge and keeps the other padding.
        viewModel.topInset().observe(viewLifecycleOwner) { view.setPadding(view.paddingLeft, it, view.paddingRight, view.paddingBottom) }
        viewModel.bottomInset().observe(viewLifecycleOwner) { view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, it) }
        // The !! throws if the layout has no onboarding_button.
        view.findViewById<View>(R.id.onboarding_button)!!.setOnClickListener(buttonAction())
    }

    abstract fun buttonAction(): View.OnClickListener
}
