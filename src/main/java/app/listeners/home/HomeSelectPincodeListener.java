/*
 * Handles a dialog button click by opening the SelectPincode screen from the stored HomeActivity
 * so that it returns a result.
 */
package app.listeners.home;

import android.content.DialogInterface;
import android.content.Intent;

import com.fennotro.ecommerce.activity.SelectPincode;
import com.fennotro.ecommerce.activity.home.HomeActivity;
import com.fennotro.ecommerce.system.Global;

public final class HomeSelectPincodeListener implements DialogInterface.OnClickListener {
    public final HomeActivity activity;

    public HomeSelectPincodeListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, SelectPincode.class);
        // The reply comes back to the activity under request code 1001; dialog and which are never
        // read, so every button given this listener behaves the same.
        Global.Companion.startActivityForResult(activity, intent, 1001);
    }
}
