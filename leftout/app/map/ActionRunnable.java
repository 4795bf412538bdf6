// Library roles cut from the merged app/map/ActionRunnable.java: kind 1 (a Material BottomSheetBehavior
// internal settle call) and the default kind (an LRU cache access-order update). Only kind 0 (a shown route
// leg, MapJsBridge "map:showLeg") stays in src.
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
