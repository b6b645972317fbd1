package net.valdeza.turunjoukkoliikenne.activities;

import android.view.View;
import android.view.animation.Animation;

/**
 * Keeps the check (or X) mark shown from the start of its animation; the screen itself closes
 * after its timeout through DismissRunnable.
 */
class DisplayAnimationListener implements Animation.AnimationListener {
    final DisplayMessageActivity activity;
    final int timeout;

    DisplayAnimationListener(DisplayMessageActivity activity, int timeout) {
        this.activity = activity;
        this.timeout = timeout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.checkMarkView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.checkMarkView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
