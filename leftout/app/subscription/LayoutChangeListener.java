// Cut from app/subscription/LayoutChangeListener.java: the merged library layout listeners (kind 1, the material
// carousel; default, the ad SDK's banner pager controls).
import com.google.android.material.carousel.CarouselLayoutManager;
import com.monetization.ads.nativeads.view.pager.MultiBannerControlsContainer;

            case 1:
                CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager)obj;
                // Unchanged bounds are ignored; otherwise the work is posted to run after the
                // current layout pass.
                if(left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
                    return;
                }

                view.post(new DispatchRunnable(carouselLayoutManager, 15));
                return;

            default:
                MultiBannerControlsContainer.b(((MultiBannerControlsContainer)obj), view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                break;
