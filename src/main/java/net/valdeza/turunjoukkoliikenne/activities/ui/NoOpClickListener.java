/*
 * Click listener that ignores every click; its constructor arguments are not stored.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    NoOpClickListener(ProductViewHolder holder, ProductsAdapter adapter) {
    }

    @Override
    public void onClick(View view) {
    }
}
