package app.listeners;

import android.view.View;

import com.fennotro.ecommerce.activity.Wallet;

public final class WalletAddMoreListener implements View.OnClickListener {
    public final Wallet wallet;

    public WalletAddMoreListener(Wallet wallet) {
        this.wallet = wallet;
    }

    @Override
    public final void onClick(View view) {
        // Every click forwards to addMoreItems on the stored wallet; the view is unused.
        wallet.addMoreItems();
    }
}
