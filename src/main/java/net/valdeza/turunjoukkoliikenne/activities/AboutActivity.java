/*
 * Fills the about screen once in onCreate from two sources: the version name from the package
 * manager and the merchant lines from the PaymentManager singleton's shop info.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import api.PaymentManager;

import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

/**
 * About the application, opened from both settings screens: the app name and version, and the
 * contact details of the shop's merchant (name, address, city, phone, email; each line only when
 * the shop info has it).
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context goes through LocaleHelper before any layout or string is loaded, so the
        // screen uses its locale handling.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        AppHelpers.setStatusBarColor(this, R.color.statusBarColor);

        TextView versionView = (TextView) findViewById(R.id.about_version);
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // A null versionName leaves the text empty.
            versionView.setText(version != null ? version : "");
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info, the version view is hidden entirely.
            versionView.setVisibility(View.GONE);
        }

        PaymentManager manager = PaymentManager.getInstance();
        StringBuilder merchant = new StringBuilder();
        // A separator goes in only between kept lines: name "A", address null, city "B" gives
        // "A\nB", with no blank line or trailing newline.
        for (String line : new String[] {manager.getMerchantName(), manager.getMerchantAddress(),
                manager.getMerchantCity(), manager.getMerchantPhone(), manager.getMerchantEmail()}) {
            if (line != null && !line.isEmpty()) {
                if (merchant.length() > 0) {
                    merchant.append('\n');
                }
                merchant.append(line);
            }
        }
        TextView merchantView = findViewById(R.id.about_merchant);
        merchantView.setText(merchant);
        // If every field was null or empty, the merchant view is hidden.
        merchantView.setVisibility(merchant.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
