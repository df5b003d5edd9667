/*
 * Supplies one shared dialog click listener, INSTANCE, whose onClick ignores its arguments and
 * does nothing.
 */
package app.listeners;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
