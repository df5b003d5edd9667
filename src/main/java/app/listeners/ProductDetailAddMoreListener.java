package app.listeners;

import android.view.View;

import com.fennotro.ecommerce.activity.ProductDetailActivity;

public final class ProductDetailAddMoreListener implements View.OnClickListener {
    public final ProductDetailActivity activity;

    public ProductDetailAddMoreListener(ProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Each click forwards to addMoreItems on the stored activity; the clicked view is
        // ignored.
        activity.addMoreItems();
    }
}
