/*
 * Shows a loading screen that reuses the consumer login layout with a "loading products" message.
 * onCreate sets the result to RESULT_CANCELED and looks up the progress bar, loading text and
 * retry button. onBackPressed ignores the back key while isLoading is true. onStart, onResume and
 * onPause log at error level.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.util.Log;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

public class LoadProductActivity extends AppCompatActivity {
    /**
     * While true, back presses are ignored.
     */
    private boolean isLoading = false;
    private ProgressBar progressBar = null;
    private TextView loadingText = null;
    private Button retryButton;

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        if (this.isLoading) {
            return;
        }
        super.onBackPressed();
    }

    @Override // androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This layout supplies the progress bar, loading text and retry button looked up below.
        setContentView(R.layout.fragment_consumer_login);
        AppHelpers.setStatusBarColor(this, R.color.statusBarColor);
        TextView textView = (TextView) findViewById(R.id.textForOkButton);
        Button button = (Button) findViewById(R.id.btnOk);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.app_name);
        this.retryButton = findViewById(R.id.noNetworkRetryButton);
        TextView textView2 = findViewById(R.id.loadingText);
        this.loadingText = textView2;
        // The loading label is replaced with the product-loading message.
        textView2.setText(R.string.loading_products);
        this.progressBar = findViewById(R.id.appstartingProgressBar);
        try {
            getIntent().getStringArrayExtra("product_id");
        } catch (Exception unused) {
        }
        // Canceled unless a later step sets another result.
        setResult(RESULT_CANCELED);
    }

    @Override // androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onPause() {
        // Lifecycle calls are logged at error level under the "LoadProductActivity" tag.
        Log.e("LoadProductActivity", "onPause");
        super.onPause();
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onResume() {
        Log.e("LoadProductActivity", "onResume");
        super.onResume();
    }

    @Override // androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, android.app.Activity
    protected void onStart() {
        Log.e("LoadProductActivity", "onStart");
        super.onStart();
    }

    @Override // androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, android.app.Activity
    protected void onStop() {
        super.onStop();
    }

    @Override // android.content.ContextWrapper, android.content.Context
    protected void attachBaseContext(Context context) {
        // Like the other activities, the base context is wrapped by LocaleHelper so this screen's
        // strings resolve through it.
        super.attachBaseContext(LocaleHelper.wrapContext(context));
    }
}
