package app.map;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.cache.AccessOrderDeque;
import app.cache.BoundedCache;
import app.cache.CacheNode;
import app.cache.LinkedNode;
import app.subscription.Logger2;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * One Runnable for three jobs picked by kind: 0 logs a shown leg, 1 forwards to a
 * BottomSheetBehavior, anything else records an access in a BoundedCache.
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;
    public final int code;

    /**
     * Argument order differs from the fields: code comes first, kind third.
     */
    public ActionRunnable(int code, Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.code = code;
    }

    /**
     * Always kind 0: the bridge is the target, scrollBottom the code and scrollPos the argument.
     */
    public ActionRunnable(MapJsBridge mapJsBridge, int scrollBottom, JSONObject scrollPos) {
        kind = 0;
        this.target = mapJsBridge;
        code = scrollBottom;
        this.argument = scrollPos;
    }

    @Override
    public final void run() {
        Object argument = this.argument;
        int code = this.code;
        Object owner = this.target;
        switch (kind) {
            case 0:
                MapJsBridge mapJsBridge = (MapJsBridge) owner;
                if (mapJsBridge.mapView.getActionListener() != null) {
                    Logger2.debug("N", "onLegShown [" + code + "]");
                }
                JSONObject scrollPos = (JSONObject) argument;
                if (scrollPos != null) {
                    scrollPos.optInt("top");
                    scrollPos.optInt("bottom");
                    scrollPos.optInt("left");
                    scrollPos.optInt("right");
                    return;
                }
                return;
            case 1:
                ((BottomSheetBehavior) owner).w((View) argument, code, false);
                return;
            default:
        BoundedCache pool = (BoundedCache) owner;
        AtomicLong atomicLong = pool.weightedSize;
        // code is added to weightedSize before reordering; a negative code lowers it.
        long newPointer = atomicLong.get() + (long) code;
        atomicLong.lazySet(newPointer);
        CacheNode newSegment = (CacheNode) argument;
        AccessOrderDeque cache = pool.accessOrder;
        // Moves the node to the tail of the access-order list.
        if (cache.contains(newSegment)) {
            // The tail is left in place; relinking it onto itself would break the list.
            if (newSegment != cache.last) {
                CacheNode next = newSegment.next;
                CacheNode prev = newSegment.previous;
                // Each side of the node is cleared only when it had a neighbour; a missing side is
                // already null.
                if (prev == null) {
                    cache.first = next;
                } else {
                    prev.next = next;
                    newSegment.previous = null;
                }
                if (next == null) {
                    cache.last = prev;
                } else {
                    next.previous = prev;
                    newSegment.next = null;
                }
                LinkedNode tail = cache.last;
                cache.last = newSegment;
                if (tail == null) {
                    cache.first = newSegment;
                } else {
                    ((CacheNode) tail).next = newSegment;
                    newSegment.previous = (CacheNode) tail;
                }
            }
        }
        // Drains even when the node was not in the deque.
        pool.drain();
            return;
        }
    }
}
