/*
 * Target of AppStartActivity's restart state (-1). It shows the loading layout with the offline
 * background image, then in onCreate picks the next activity from PaymentManager.hasSession. It
 * starts that activity with single-top, clear-task and new-task flags and finishes itself.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.NetworkPolicy;

import api.PaymentManager;

import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.payiq.tickets.R;

/**
 * Opens the main view when a session exists, otherwise the app start flow.
 */
public class NotificationProcessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loading_layout);

        //Set up background image
        ImageView bkImage = findViewById(R.id.loadingBackgroundImage);
        ErrorDialogHelper.loadBackgroundImage(this, bkImage, "background_login", NetworkPolicy.OFFLINE);

        Intent nextIntent;
        PaymentManager paymentManager = PaymentManager.getInstance();

        if ( paymentManager.hasSession() ) {
            nextIntent = new Intent(this, MainActivity.class);
            nextIntent.addFlags((Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK));

            // FAST_LOGIN is the same extra AppStartActivity adds when an auto login is pending.
            nextIntent.putExtra("FAST_LOGIN", true);
        } else {
            nextIntent = new Intent(this, AppStartActivity.class);
            nextIntent.addFlags((Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        startActivity(nextIntent);
        // finish runs right after startActivity, so this screen lasts only as long as onCreate.
        finish();
    }


}
