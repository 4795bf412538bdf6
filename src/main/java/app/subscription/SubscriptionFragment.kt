/*
 * Builds the subscription upsell screen. onViewCreated stores the inset heights from the arguments
 * in the activity's view model and registers with the subscription manager. It then wires the
 * overlay and free-trial controllers to views, starts a main-SKU load, and sets up an
 * auto-advancing feature pager, a welcome video and a tappable terms line. resizeLayout adds the
 * top and bottom insets to the containers' padding and tracks what it already applied, so repeated
 * calls don't stack. The containers are lateinit and bound at the end of onViewCreated, so
 * resizeLayout needs that to have run first.
 */
package app.subscription

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.executors.DivUtils
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.melvovio.isubway.R
import com.melvovio.isubway.subscription.SubscriptionActivity
import java.util.Timer
import java.util.TimerTask
import analytics.Analytics
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

open class SubscriptionFragment :
    PurchaseDialogFragment() {

    /**
     * Adds the inset to the existing padding rather than replacing it. With paddingTop 0 and top
     * 24 the padding becomes 24, and a second call with 24 is then skipped because it equals the
     * inset already applied.
     */
    override fun resizeLayout(top: Int, bottom: Int) {
        Logger.debug("G", "onScreenBoundsChanged top[$top] bottom[$bottom]")
        // Returns without changing anything while detached from a context.
        context ?: return
        // Subtracting the old inset keeps the base padding. With base 10, 24 already applied
        // (paddingTop 34) and a new top of 30, the result is 34 - 24 + 30 = 40, which is 10 + 30.
        if (top != appliedTopInset) {
            topContainer.setPadding(
                topContainer.paddingLeft,
                topContainer.paddingTop - appliedTopInset + top,
                topContainer.paddingRight,
                topContainer.paddingBottom
            )
            appliedTopInset = top
        }
        // Same bookkeeping as the top, applied to the bottom padding.
        if (bottom != appliedBottomInset) {
            bottomContainer.setPadding(
                bottomContainer.paddingLeft,
                bottomContainer.paddingTop,
                bottomContainer.paddingRight,
                bottomContainer.paddingBottom - appliedBottomInset + bottom
            )
            appliedBottomInset = bottom
        }
    }

    lateinit var topContainer: ViewGroup
    lateinit var middleContainer: ViewGroup
    lateinit var bottomContainer: ViewGroup
    /**
     * Insets currently folded into the containers' padding. Both are reset to 0 when onViewCreated
     * binds the containers.
     */
    private var appliedTopInset = 0
    private var appliedBottomInset = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Applied before inflating so the inflated views pick up the style. force=true overrides
        // attributes the theme already set.
        requireContext().theme.applyStyle(R.style.Theme_Subscription, true)
        return inflater.inflate(R.layout.fragment_subscription, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity()
        // Scoped to the activity, so the values set below are shared with anything else that
        // obtains this view model from the same activity.
        presenter = ViewModelProvider(activity)[OnboardingViewModel::class.java]
        arguments?.apply {
            getBoolean("fromOnboarding")
            getBoolean("fromRemoteUpsell")
            // A missing or zero status-bar height is ignored. A positive one creates the LiveData
            // if absent (starting at 0), then sets it: 63 makes the value 63.
            getInt("statusBarHeight").takeIf { it > 0 }?.let {
                with(presenter as OnboardingViewModel) {
                    stateLiveData = stateLiveData ?: MutableLiveData(0)
                    stateLiveData!!.value = it
                }
            }
            // Navigation-bar height follows the same rule, stored in eventLiveData.
            getInt("navigationBarHeight").takeIf { it > 0 }?.let {
                with(presenter as OnboardingViewModel) {
                    eventLiveData = eventLiveData ?: MutableLiveData(0)
                    eventLiveData!!.value = it
                }
            }
        }

        Logger.debug(
            "w",
            "call getListOfAvailableSubscriptions"
        )
        val subscriptionManager = SubscriptionManager.getInstance()
        // Adds this fragment as a listener on the manager singleton.
        subscriptionManager.addListener(this)

        DivUtils.sendAnalyticEvent("Sub_PurchaseScreen")

        val container = view.findViewById<ViewGroup>(R.id.upsell_parent)
        // set up interface
        bindings = FreeTrialController()
        // Overlay, controller wiring and the SKU load run only while attached to an activity.
        if (this.activity != null) {
            val helper = OverlayViews()
            helper.resumed = false
            overlay = helper
            helper.fadeView = view.findViewById(R.id.upsell_animation_overlay)
            helper.primaryAnimation = view.findViewById<LottieAnimationView>(R.id.upsell_animation_first)
            helper.secondaryAnimation = view.findViewById<LottieAnimationView>(R.id.upsell_animation_second)
            helper.contentView = view.findViewById(R.id.upsell_animation_top)
            helper.bannerView = view.findViewById(R.id.upsell_animation_bottom)
            helper.handler = Handler(Looper.myLooper()!!)
            // Animations and views start hidden. The overlay is given the fragment only after
            // that.
            helper.hideAnimations()
            helper.hideViews()
            overlay.fragment = this

            bindings.also {
                it.hostFragment = this
                // The countdown controller follows the view lifecycle owner, not the fragment's
                // own lifecycle.
                it.billingManager = CountdownController(viewLifecycleOwner)
                it.loadingView = view.findViewById(R.id.upsell_subscription_loading)
                it.buttonView = view.findViewById(R.id.upsell_button)
                it.contentView = view.findViewById(R.id.upsell_content)
                it.titleText = view.findViewById(R.id.upsell_title)
                it.subtitleText = view.findViewById(R.id.upsell_subtitle)
                it.footerText = view.findViewById(R.id.upsell_footer)
                it.animationHolder = overlay

                // These click listeners are attached here only below API 35; on newer releases
                // the window insets listener (WindowInsetsListener) attaches them.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    it.loadingView.setOnClickListener(SubscribeClickListener(it, 0))
                    it.contentView.setOnClickListener(SubscribeClickListener(it, 1))
                }
            }

            // The host must be a SubscriptionActivity, or this cast throws. The delegate's scope
            // and dispatcher are read untyped and cast before launching.
            val vmDelegate = (activity as SubscriptionActivity).premiumViewModel
            val loadMainSku = MainSkuBlock()
            val onMainSkuLoaded: (Any?) -> Unit = { }
            (vmDelegate.scope as CoroutineScope).launch(vmDelegate.dispatcher as CoroutineDispatcher) {
                onMainSkuLoaded(loadMainSku())
            }
        }

        val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout)!!
        pager = view.findViewById(R.id.view_pager)
        // The auto-advance below wraps according to the size of this list.
        features = arrayListOf(
            PlanItem(R.drawable.no_ads, R.string.one_page_subscription_upsell_1_title, R.string.one_page_subscription_upsell_1_summary, "no_ads"),
            PlanItem(R.drawable.contract, R.string.one_page_subscription_upsell_2_title, R.string.one_page_subscription_upsell_2_summary, "priority_support"),
            PlanItem(R.drawable.call_center, R.string.one_page_subscription_upsell_3_title, R.string.one_page_subscription_upsell_3_summary, "maps")
        )
        pageIndex = pager.height
        childFragmentManager
        val adapter = FeaturePagerAdapter(this)
        pager.adapter = adapter

        // Removes itself on its first layout change, so it runs once.
        pager.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                pager.removeOnLayoutChangeListener(this)
            }
        })
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
            }
        })
        // Wraps to the first page after the last. With 3 features, item 2 goes to 0 and item 1
        // goes to 2.
        val showNextPage = Runnable {
            val next = if (pager.currentItem >= features.size - 1) 0 else pager.currentItem + 1
            pager.setCurrentItem(next, true)
        }
        val switchTask2 = object : TimerTask() {
            override fun run() {
                // Runs on the timer thread, so the page change is posted to the UI thread. When
                // detached, activity is null and the tick is skipped.
                this@SubscriptionFragment.activity?.runOnUiThread(showNextPage)
            }
        }
        scrollTimer = Timer()
        // First advance after 2500 ms, then every 2500 ms.
        scrollTimer!!.schedule(switchTask2, 2500, 2500)
        // Tooltips need API 26. Each tab's tooltip is its 1-based position, e.g. "tooltip 1" for
        // the first tab.
        TabLayoutMediator(tabLayout, pager) { tab, position ->
            if (Build.VERSION.SDK_INT >= 26) {
                tab.view.tooltipText = "tooltip ${position + 1}"
            }
        }.attach()

        val videoResId = R.raw.welcome
        val video = view.findViewById<VideoView>(R.id.videoView)!!
        if (context != null) {
            videoView = video
            video.setOnPreparedListener(LoopingPreparedListener())

            videoView!!.setOnErrorListener(VideoErrorListener(this))

            // Points the player at the raw welcome resource inside this app's own package.
            val videoUri: Uri = Uri.parse("android.resource://${requireContext().packageName}/$videoResId")
            // Focus type 0 (AudioManager.AUDIOFOCUS_NONE) plays without requesting audio focus.
            videoView!!.setAudioFocusRequest(0)
            videoView!!.setVideoURI(videoUri)
            videoView!!.start()
        }

        val subscription_status_text = view.findViewById<TextView>(R.id.subscription_status_text)!!
        val app_title_text = view.findViewById<TextView>(R.id.app_title_text)!!

        subscription_status_text.text = getString(R.string.one_page_subscription_status_text)
        app_title_text.text = AppConstants.tag

        val terms = view.findViewById<TextView>(R.id.terms)!!
        if (context != null) {
            val fullText =
                getString(R.string.subscription_upsell_page_terms_prefix) + " " + getString(R.string.subscription_upsell_page_terms_items)
            // Locates the items text in the combined string. With a 10-character prefix plus the
            // space, it starts at index 11 and ends at 11 plus its length. indexOf takes the first
            // match.
            val startIndex = fullText.indexOf(getString(R.string.subscription_upsell_page_terms_items))
            val endIndex = startIndex + getString(R.string.subscription_upsell_page_terms_items).length

            val spannableString = SpannableStringBuilder(fullText)
            val clickableSpan = TermsClickableSpan(this, terms)

            spannableString.setSpan(
                clickableSpan,
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            terms.text = spannableString

            // A tap anywhere on the view opens the terms, in addition to the span's own click
            // handling.
            terms.setOnClickListener {
                Analytics.openTerms(requireActivity() as AppCompatActivity)
            }
        }

        topContainer = view.findViewById<ViewGroup>(R.id.one_page_subscription_title_layout)!!
        middleContainer = view.findViewById<ViewGroup>(R.id.container)!!
        bottomContainer = view.findViewById<ViewGroup>(R.id.one_page_upsell_subscribe_now_button)!!
        // Reset because the containers were just bound and their padding holds no inset yet.
        appliedTopInset = 0
        appliedBottomInset = 0

        val backButton = view.findViewById<ImageView>(R.id.back)!!
        backButton.visibility = View.GONE
    }

    companion object {
        const val NO_OFFSET = 0
    }
}
