/*
 * Hosts a ShopProductDetailsFragment and hands it the product parsed from the Product JSON extra.
 * The activity itself only applies the locale wrapping and routes a back click to onBackPressed.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import net.valdeza.turunjoukkoliikenne.fragments.ShopProductDetailsFragment;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

import org.json.JSONObject;

public class ShopProductDetails extends AppCompatActivity {

    private JSONObject product = null;
    private ShopProductDetailsFragment detailsFragment ;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    /**
     * Public, void and taking a View, the signature an android:onClick layout attribute requires.
     */
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_product_details);

        // Looked up only after setContentView has inflated the layout.
        detailsFragment = (ShopProductDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.shopdetailsfragment);

        try {
            final String productJson = getIntent().getExtras().getString("Product", "");
            product = new JSONObject(productJson);
        } catch (Exception e) {
            Log.e("ShopDetailActivity", "error when parsing product!", e);
        }
        // A parse failure is logged above, and binding goes ahead afterwards.
        detailsFragment.bindProduct(product);

    }
}
