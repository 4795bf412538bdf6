// [lines 1-5 stand in src/main/java/com/melvovio/isubway/app/MultiAnimatorListener.java]
import androidx.core.splashscreen.SplashScreenViewProvider;

import callback.ActionCallback;
import callback.ActionCallbackHolderA;
import callback.ActionCallbackHolderB;
// [lines 11-14 stand in src/main/java/com/melvovio/isubway/app/MultiAnimatorListener.java]
 * the reaction, and a mismatched target throws ClassCastException.
 // [lines 16-55 stand in src/main/java/com/melvovio/isubway/app/MultiAnimatorListener.java]
                    splashAnimationController.animationView.f_3.c.removeListener(this);
                    // [lines 57-60 stand in src/main/java/com/melvovio/isubway/app/MultiAnimatorListener.java]
                splashAnimationController.animationView.f_3.c.removeListener(this);
                splashAnimationController.host.onSplashRemoved();
                return;
            case 1:
                // A null callback means the end of the animation does nothing.
                ActionCallback actionCallback = ((ActionCallbackHolderA) obj).callback;
                if (actionCallback != null) {
                    actionCallback.invoke();
                    return;
                }
                return;
            case 2:
                ActionCallback actionCallback2 = ((ActionCallbackHolderB) obj).callback;
                if (actionCallback2 != null) {
                    actionCallback2.invoke();
                    return;
                }
                // [lines 78-97 stand in src/main/java/com/melvovio/isubway/app/MultiAnimatorListener.java]
            case 1:
                return;
            case 2:
                return;
            // For any kind above 2 the target is a SplashScreenViewProvider. The system splash
            // view is removed as soon as the animation starts.
            default:
                ((SplashScreenViewProvider) this.target).remove();
                // [lines 106-140 stand in src/main/java/com/melvovio/isubway/app/MultiAnimatorListener.java]