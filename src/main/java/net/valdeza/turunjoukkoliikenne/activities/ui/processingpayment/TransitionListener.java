package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * After the check mark's animation the purchase result is announced (the main screen and the
 * purchase screen listen to it) and, after the given delay, the screen closes.
 */
class TransitionListener implements Animation.AnimationListener {
    final ProcessingPaymentActivity activity;
    final Intent intent;
    final int delay;

    TransitionListener(ProcessingPaymentActivity processingPaymentActivity, Intent resultIntent, int delayMs) {
        this.activity = processingPaymentActivity;
        this.intent = resultIntent;
        this.delay = delayMs;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            activity.finish();
        }, delay);
    }
}
