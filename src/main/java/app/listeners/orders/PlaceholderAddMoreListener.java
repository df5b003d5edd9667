package app.listeners.orders;

import android.view.View;

import com.fennotro.ecommerce.activity.orders.ui.main.PlaceholderFragment;

public final class PlaceholderAddMoreListener implements View.OnClickListener {
    public final PlaceholderFragment fragment;

    public PlaceholderAddMoreListener(PlaceholderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Every click forwards to addMoreItems on the stored fragment; the clicked view is
        // ignored.
        fragment.addMoreItems();
    }
}
