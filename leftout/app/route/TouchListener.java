// Cut from app/route/TouchListener.java: the merged ad SDK touch handlers (kinds 1 and default).
import com.applovin.impl.v1_2;

/**
 * Kind 0 logs and returns false, so the touch still reaches the view's own handling. Other kinds
 * return the result of b_2.c or v1_2.E as the consumed flag.
 */
            case 1:
                return com.applovin.impl.adview.b_2.c(view, motionEvent);
            default:
                return v1_2.E(view, motionEvent);
