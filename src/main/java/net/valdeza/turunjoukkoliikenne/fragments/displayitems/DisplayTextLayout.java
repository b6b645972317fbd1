package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.valdeza.turunjoukkoliikenne.utils.DataChangeCallback;
import net.valdeza.turunjoukkoliikenne.utils.MerchantLogoDownloader;

import org.json.JSONObject;

/**
 * A "text" display item: an optional merchant logo ("logo", a logo id), an optional "title" and
 * the "text" (or "value"). While the action behind it runs, the row is disabled and shows a
 * progress indicator.
 */
public class DisplayTextLayout extends LinearLayout implements DisplayItem {
    private JSONObject item = new JSONObject();
    private MerchantLogoDownloader logoDownloader;
    private DataChangeCallback logoListener;
    private ImageView logoView;
    private TextView titleView;
    private TextView textView;
    private ProgressBar progressBar;

    public DisplayTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds the item; the downloader gives the logo and the listener is told when a missing logo
     * has arrived.
     */
    public void bindText(JSONObject item, MerchantLogoDownloader logoDownloader, DataChangeCallback logoListener) {
        this.item = item != null ? item : new JSONObject();
        this.logoDownloader = logoDownloader;
        this.logoListener = logoListener;
        setEnabled(true);
        setClickable(true);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(true);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        refresh();
    }

    /**
     * No further clicks reach the row's views while its action runs.
     */
    public void disable() {
        setEnabled(false);
        setClickable(false);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(false);
            getChildAt(i).setClickable(false);
        }
    }

    /**
     * Shows the progress indicator at the end of the row.
     */
    public void showLoading() {
        createViews();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void refresh() {
        createViews();
        String title = item.optString("title", "");
        titleView.setText(title);
        titleView.setVisibility(title.isEmpty() ? View.GONE : View.VISIBLE);
        textView.setText(item.optString("text", item.optString("value", "")));
        Bitmap logo = null;
        String logoId = item.optString("logo", "");
        if (!logoId.isEmpty() && logoDownloader != null) {
            logo = logoDownloader.loadLogo(logoId, logoView, 0, logoListener);
        }
        if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
            logoView.setImageBitmap(logo);
            logoView.setVisibility(View.VISIBLE);
        } else {
            // A logo being downloaded keeps its place; MerchantLogoCallback sets it on the view.
            logoView.setVisibility(logoId.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    private void createViews() {
        if (textView != null) {
            return;
        }
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        logoView = new ImageView(getContext());
        logoView.setVisibility(View.GONE);
        addView(logoView, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(getContext());
        texts.setOrientation(VERTICAL);
        titleView = new TextView(getContext());
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        textView = new TextView(getContext());
        texts.addView(titleView);
        texts.addView(textView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(size, size));
    }
}
