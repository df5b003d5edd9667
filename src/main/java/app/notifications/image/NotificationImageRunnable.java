/*
 * Defers a Picasso image load: when run, it loads the holder's image URL into the given Target.
 */
package app.notifications.image;

import com.fennotro.ecommerce.activity.home.ui.notifications.NotificationsFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public final class NotificationImageRunnable implements Runnable {
    public final NotificationsFragment.NotificationDetails holder;

    public final Target target;

    public NotificationImageRunnable(NotificationsFragment.NotificationDetails holder, Target target) {
        this.holder = holder;
        this.target = target;
    }

    @Override
    public final void run() {
        // The URL is read when run executes, not at construction, so any later change on the
        // holder is what gets loaded.
        Picasso.get().load(holder.getImageUrl()).into(target);
    }
}
