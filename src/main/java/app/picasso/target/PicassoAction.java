/*
 * Represents one Picasso request and its destination, leaving subclasses to decide how a loaded
 * bitmap or an error is delivered. The target is held only weakly, so the action does not keep it
 * alive. Each reference is registered with one shared queue and records its action, so a reader of
 * that queue can trace a collected target back to its action.
 */
package app.picasso.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public abstract class PicassoAction<T> {
    /** Picasso keeps its own queue to itself, and its cleanup thread reads only its own references. */
    public static final ReferenceQueue<Object> REFERENCE_QUEUE = new ReferenceQueue<>();

    public final Picasso picasso;
    public final Request request;
    public final WeakReference<T> target;
    public final boolean noFade;
    public final int targetWidth;
    public final int targetHeight;
    public final int errorResId;
    public final Drawable errorDrawable;
    public final String key;
    public final Object tag;

    public boolean willReplay;
    public boolean cancelled;

    public PicassoAction(Picasso picasso, T target, Request request, int targetWidth, int targetHeight, int errorResId,
                  Drawable errorDrawable, String key, Object tag, boolean noFade) {
        this.picasso = picasso;
        this.request = request;
        // A null target leaves the reference null, and getTarget then returns null.
        this.target = target == null ? null : new ActionReference<>(this, target, REFERENCE_QUEUE);
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.noFade = noFade;
        this.errorResId = errorResId;
        this.errorDrawable = errorDrawable;
        this.key = key;
        // Without a caller tag the action tags itself, so tag is never null.
        this.tag = (tag != null ? tag : this);
    }

    public abstract void complete(Bitmap result, Picasso.LoadedFrom from);

    public abstract void error(Exception e);

    /**
     * Only sets the flag; nothing here stops work already under way.
     */
    public void cancel() {
        cancelled = true;
    }

    public T getTarget() {
        // Returns null both when no target was given and once the target has been garbage
        // collected.
        return target == null ? null : target.get();
    }

    public static class ActionReference<M> extends WeakReference<M> {
        public final PicassoAction action;

        public ActionReference(PicassoAction action, M referent, ReferenceQueue<? super M> q) {
            super(referent, q);
            this.action = action;
        }
    }

}
