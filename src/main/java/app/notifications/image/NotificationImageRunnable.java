package app.notifications.image;

import com.fennotro.ecommerce.activity.home.ui.notifications.NotificationsFragment;
import com.fennotro.ecommerce.activity.home.ui.notifications.NotificationsFragment$addMessageView$target$1;
import com.squareup.picasso.Picasso;

public final class NotificationImageRunnable implements Runnable {
    public final NotificationsFragment.NotificationDetails holder;

    /**
     * Kept in a field so the target stays strongly reachable, because Picasso holds targets only
     * weakly.
     */
    public final NotificationsFragment$addMessageView$target$1 target;

    public NotificationImageRunnable(NotificationsFragment.NotificationDetails holder, NotificationsFragment$addMessageView$target$1 target) {
        this.holder = holder;
        this.target = target;
    }

    @Override
    public final void run() {
        // imageUrl is read when this runs, not at construction, so later changes to the holder
        // take effect.
        Picasso.get().load(holder.imageUrl).into(target);
    }
}
