/*
 * Shows the user's travel cards in a vertical list. A single progress dialog covers loading, and
 * showList dismisses it and reveals the list. onCreate loads through the card list service with
 * cache skipping, and onResume loads again through the travel card service. A fresh start
 * therefore runs two loads, each with a TravelcardListCallback bound to this activity.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.AppHelpers;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.PaymentManager;

import java.util.HashMap;

import net.valdeza.turunjoukkoliikenne.dialogs.ProgressDialog;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

public class TravelcardListActivity extends AppCompatActivity
{
    RecyclerView travelcardList;
    /**
     * Null means no dialog is shown. Every show path checks it first, so at most one dialog is
     * open at a time.
     */
    private DialogFragment progressDialog;
    TravelcardAdapter adapter = new TravelcardAdapter(this);


    /**
     * The fade-in runs only when the adapter's query is null or empty. With a query set, the list
     * appears without animation.
     */
    static void showList(TravelcardListActivity parent)
    {
        if (parent.progressDialog != null)
        {
            parent.progressDialog.dismiss();
        }

        // Cleared even when no dialog was open, so the next load can show a new one.
        parent.progressDialog = null;

        if (parent.adapter.query == null || parent.adapter.query.length() == 0)
        {
            Animation animation = AnimationUtils.loadAnimation(parent, android.R.anim.fade_in);
            parent.travelcardList.startAnimation(animation);
        }

        parent.travelcardList.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travelcard_list);
		AppHelpers.setStatusBarColor(this, R.color.statusBarColor);

        travelcardList = (RecyclerView)findViewById(R.id.travelcard_list);
        travelcardList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        travelcardList.setAdapter(adapter);

        LinearLayout helpButton = findViewById(R.id.help_button);

        if (helpButton != null)
        {
            helpButton.setVisibility(View.VISIBLE);
            helpButton.setOnClickListener(new HelpButtonListener(this));
        }

        if (progressDialog == null)
        {
            progressDialog = ProgressDialog.show(getSupportFragmentManager());
        }

        // This first load passes an empty option map and cache skipping. onResume follows onCreate
        // and starts the second load, which finds the dialog already open.
        PaymentManager.getInstance()
                .getCardListService()
                .load(new TravelcardListCallback(this), new HashMap<String, Object>(), "force_skip_cache", false);
	}

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    /**
     * Opens the progress dialog if none is open, then reloads the cards through the travel card
     * service.
     */
    final void loadTravelcards()
    {
        if (progressDialog == null)
        {
            progressDialog = ProgressDialog.show(getSupportFragmentManager());
        }

        PaymentManager.getInstance().getTravelcardService()
                .loadCards(new TravelcardListCallback(this));
    }

    public void dismissProgress()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }

        progressDialog = null;
    }

    public void showProgress()
    {
        if (progressDialog == null)
        {
            progressDialog = ProgressDialog.show(getSupportFragmentManager());
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        loadTravelcards();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Posts ReloadWebshopRunnable on the main looper 200 ms after the activity stops.
        ReloadWebshopRunnable task = new ReloadWebshopRunnable(this);

        Handler handler= new Handler(Looper.getMainLooper());
        handler.postDelayed(task, 200);
    }
}
