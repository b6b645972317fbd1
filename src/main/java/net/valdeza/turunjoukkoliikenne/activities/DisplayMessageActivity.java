/*
 * Shows a full-screen message from the launching intent, optionally with an animated check mark or
 * cross, and schedules DismissRunnable after a timeout. onCreate reads the extras "displayTxt",
 * "timeOut", "checkMark" and "statusTxt" into fields. onStart fills the views, starts the
 * animation and posts the timer. The back key is ignored, so the screen stays up until the posted
 * runnable runs.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.AppHelpers;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

public class DisplayMessageActivity extends AppCompatActivity {
    private Animation fadeAnimation;
    private Animation moveAnimation;
    TextView checkMarkView = null;
    private TextView messageView = null;
    private String message = "";
    private boolean showCheckMark = false;
    private boolean isSuccess = true;
    /**
     * In milliseconds. 4000 is also the fallback when the "timeOut" extra is absent.
     */
    private int timeout = 4000;

    /**
     * The empty body swallows back presses.
     */
    @Override // android.app.Activity
    public void onBackPressed() {
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onStart() {
        super.onStart();
        if (this.showCheckMark) {
            int i = this.timeout;
            this.messageView.setText(this.message);
            this.messageView.setVisibility(View.VISIBLE);
            String string = getString(R.string.Check_mark);
            // A "statusTxt" of false switches the mark to the cross and colours it red. Otherwise
            // the check mark keeps its layout colour.
            if (!this.isSuccess) {
                string = getString(R.string.X_mark);
                this.checkMarkView.setTextColor(ContextCompat.getColor(this, R.color.red));
            }
            this.checkMarkView.setText(string);
            // Passing true makes both animations share the set's interpolator, so the move and the
            // fade run together on the mark. The listener receives the same timeout.
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(this.moveAnimation);
            animationSet.addAnimation(this.fadeAnimation);
            animationSet.setAnimationListener(new DisplayAnimationListener(this, i));
            this.checkMarkView.startAnimation(animationSet);
        } else {
            this.messageView.setText(this.message);
            this.messageView.setVisibility(View.VISIBLE);
        }
        DismissRunnable dismissRunnable = new DismissRunnable(this);
        // Posted on the main looper each time onStart runs, so stopping and restarting the screen
        // schedules another run.
        new Handler(Looper.getMainLooper()).postDelayed(dismissRunnable, this.timeout);
    }

    @Override // android.content.ContextWrapper, android.content.Context
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleHelper.wrapContext(context));
    }

    @Override // androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_display_message);
        AppHelpers.setStatusBarColor(this, R.color.statusBarColor);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.appstartingLayout);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.app_name);
        this.messageView = (TextView) findViewById(R.id.text);
        this.checkMarkView = findViewById(R.id.checkMark);
        this.moveAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move);
        this.fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
        // The message stays hidden until onStart fills it in.
        this.messageView.setVisibility(View.GONE);
        // getExtras returns null when the intent has none. The caught exception then leaves all
        // four fields at their defaults. When extras exist, each missing key falls back to the
        // default given in its getter.
        try {
            this.message = getIntent().getExtras().getString("displayTxt", "");
            this.timeout = getIntent().getExtras().getInt("timeOut", 4000);
            this.showCheckMark = getIntent().getExtras().getBoolean("checkMark", false);
            this.isSuccess = getIntent().getExtras().getBoolean("statusTxt", true);
        } catch (NullPointerException unused) {
        }
    }

    @Override // androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onPause() {
        super.onPause();
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onResume() {
        super.onResume();
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onStop() {
        super.onStop();
    }
}
