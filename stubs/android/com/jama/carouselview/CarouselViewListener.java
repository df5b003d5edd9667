// Stand-in for CarouselView by jama (com.jama.carouselview), which no registry here serves: only the members this app calls.
// Java, because the app overrides onBindView with both `view: View` and `view: View?`.
package com.jama.carouselview;

import android.view.View;

/** Fills the page view at a position of a {@link CarouselView}. */
public interface CarouselViewListener {
    void onBindView(View view, int position);
}
