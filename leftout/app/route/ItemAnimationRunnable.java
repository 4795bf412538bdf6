/*
 * Runs one batch of queued RecyclerView item animations for a CustomItemAnimator, and kind picks
 * the batch type: 0 for moves, 1 for changes, any other value for additions. For each entry it
 * adds the holder to the animator's matching running list (moveAnimations, changeAnimations or
 * addAnimations), sets up a ViewPropertyAnimator with the animator's duration and a listener
 * object, and starts it. After the loop the batch list is emptied and removed from the animator's
 * movesList, changesList or additionsList.
 */
package app.route;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

public final class ItemAnimationRunnable implements Runnable {
    /**
     * 0 runs moves, 1 runs changes and any other value runs additions, so the element type of
     * pending must match the kind.
     */
    public final int kind;
    public final CustomItemAnimator adapter;
    /**
     * Raw list whose elements are MoveInfo, ChangeInfo or RecyclerView.ViewHolder depending on
     * kind; run empties it.
     */
    public final ArrayList pending;
    public ItemAnimationRunnable(CustomItemAnimator adapter, ArrayList pending, int kind)
    {
        this.kind = kind;
        this.adapter = adapter;
        this.pending = pending;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:{Iterator moveIterator = pending.iterator();
         
                    while(moveIterator.hasNext()) {
                    	MoveInfo move = (MoveInfo)moveIterator.next();
                            RecyclerView.ViewHolder holder = move.holder;

                            View toview = holder.itemView;
                            // Despite their names these are deltas and only decide which axes get
                            // animated; e.g. a move from (0,100) to (0,40) gives 0 and -60, so
                            // only translationY is animated back to 0.
                            int fromX = move.toX - move.fromX;
                            int fromY = move.toY - move.fromY;
                        
                            if (fromX != 0) {
                                toview.animate().translationX(0.0F);
                            }

                            if (fromY != 0) {
                                toview.animate().translationY(0.0F);
                            }

                            ViewPropertyAnimator toanim = toview.animate();
                            // The holder is added to the running list before its animation starts.
                            adapter.moveAnimations.add(holder);
                            toanim.setDuration(adapter.getMoveDuration()).setListener(new MoveAnimationListener(adapter, holder, fromX, toview, fromY, toanim)).start();
                    
                    }

                    pending.clear();
                    adapter.movesList.remove(pending);
                    return;
                }
            case 1:{
                    ArrayList pendingChanges = pending;
                    Iterator changeIterator = pendingChanges.iterator();

                    while(changeIterator.hasNext()) {
                        ChangeInfo managed = (ChangeInfo)changeIterator.next();
                        RecyclerView.ViewHolder from = managed.oldHolder;
                        View container = null;
                        View fromView;

                        // Either holder of a change may be null, and each side is animated only
                        // when present; a change with no old holder just brings the new view in.
                        if (from == null) {
                            fromView = null;
                        } else {
                            fromView = from.itemView;
                        }

                        RecyclerView.ViewHolder to = managed.newHolder;

                        if (to != null) {
                            container = to.itemView;
                        }

                        ArrayList animatorts = adapter.changeAnimations;
                        if (fromView != null) {
                            ViewPropertyAnimator fromAnimator = fromView.animate().setDuration(adapter.getChangeDuration());
                            animatorts.add(managed.oldHolder);
                            // The old view slides by the full change offset while fading out; e.g.
                            // fromX 0 and toX 50 move it 50 pixels right as alpha drops to 0.
                            fromAnimator.translationX((float)(managed.toX - managed.fromX));
                            fromAnimator.translationY((float)(managed.toY - managed.fromY));
                            fromAnimator.alpha(0.0F).setListener(new ResultsAdapter(adapter, managed, fromAnimator, fromView)).start();
                        }

                        if (container != null) {
                            ViewPropertyAnimator dstAnimator = container.animate();
                            animatorts.add(managed.newHolder);
                            // The new view returns to translation 0 and alpha 1 over the same
                            // change duration, so both halves of a change run side by side.
                            dstAnimator.translationX(0.0F).translationY(0.0F).setDuration(adapter.getChangeDuration()).alpha(1.0F).setListener(new MarkerUpdater(adapter, managed, dstAnimator, container)).start();
                        }
                    }

                    pendingChanges.clear();
                    adapter.changesList.remove(pendingChanges);
                    return;
                }
            default:{Iterator pendingAdditions = pending.iterator();

                    while(pendingAdditions.hasNext()) {
                        RecyclerView.ViewHolder item = (RecyclerView.ViewHolder)pendingAdditions.next();
                        adapter.addAnimations.add(item);
                        // Time rows slide into place over the move duration, and every other added
                        // row fades in over the add duration.
                        if (item instanceof SchematicTimeViewHolder) {
                            SchematicTimeViewHolder stvh = (SchematicTimeViewHolder)item;

                            TextView timeView= stvh.caption;

                            View itemView = stvh.itemView;
                            ViewPropertyAnimator animation = itemView.animate();
                            int height = stvh.itemView.getHeight();
                            // The start offset grows with shiftCount; e.g. a row 80 pixels high
                            // with shiftCount 2 starts at -240.
                            height *= (stvh.shiftCount + 1);
                            // start above its place and slide down into it
                            itemView.setTranslationY((float)-height);
                            // translationYBy adds the same distance, so a row that had no other
                            // translation ends at 0.
                            animation.setDuration(adapter.getMoveDuration()).translationYBy((float)height)
                                .setListener(new SlideDownListener((SchematicTimeViewHolder)item, adapter, itemView, animation, timeView)).start();
                        } else {
                            View iv = item.itemView;
                            ViewPropertyAnimator animation = iv.animate();
                                animation.alpha(1.0F).setDuration(adapter.getAddDuration())
                                    .setListener(new AddAnimationListener(adapter, iv, animation, item)).start();

                        }
                    }

                    pending.clear();
                    adapter.additionsList.remove(pending);
                    return;
                }
        }
    }
}
