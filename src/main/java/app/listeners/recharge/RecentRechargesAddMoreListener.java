package app.listeners.recharge;

import android.view.View;

import com.fennotro.ecommerce.activity.recharge.RecentRecharges;

public final class RecentRechargesAddMoreListener implements View.OnClickListener {
    public final RecentRecharges recharges;

    public RecentRechargesAddMoreListener(RecentRecharges recharges) {
        this.recharges = recharges;
    }

    @Override
    public final void onClick(View view) {
        // Every click forwards to addMoreItems on the stored recharges screen; the view is
        // unused.
        recharges.addMoreItems();
    }
}
