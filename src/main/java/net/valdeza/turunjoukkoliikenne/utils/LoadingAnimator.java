/*
 * Shows a looping loading animation on an ImageView and announces the start and end of loading to
 * accessibility services. The running flag makes a repeated start or stop a no-op, so the two
 * calls must alternate to have an effect; exceptions in either are swallowed.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import net.payiq.tickets.R;

public class LoadingAnimator {
    private Context context;
    private Animation alphaAnimation;
    private Animation fadeOutAnimation;
    ImageView imageView;
    /**
     * Guards against stacking a second animation set or announcing completion twice.
     */
    private boolean running = false;

    public LoadingAnimator(Context context, ImageView imageView) {

        this.context = context;
        this.imageView = imageView;
        Animation fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_from_alpha1to0);
        this.alphaAnimation = AnimationUtils.loadAnimation(this.context, R.anim.alpha_1);

    }

    public void start() {

        try {
            if (running == false) {
                // The set shares one interpolator and plays the two animations loaded in the
                // constructor together; each of them, and the set, restarts indefinitely until
                // stop clears the animation.
                AnimationSet animationSet = new AnimationSet(true);
                this.fadeOutAnimation.setRepeatCount(Animation.INFINITE);
                this.alphaAnimation.setRepeatCount(Animation.INFINITE);
                this.fadeOutAnimation.setRepeatMode(Animation.RESTART);
                this.alphaAnimation.setRepeatMode(Animation.RESTART);
                animationSet.addAnimation(this.fadeOutAnimation);
                animationSet.addAnimation(this.alphaAnimation);
                animationSet.setRepeatMode(Animation.RESTART);
                animationSet.setRepeatCount(Animation.INFINITE);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {


                    }
                });
                running = true;
                this.imageView.announceForAccessibility(context.getResources().getString(R.string.app_loading));
                this.imageView.startAnimation(animationSet);
            }
        } catch (Exception e) {
            String error = e.getMessage();
        }
    }

    public void stop() {

        try {
            if (running == true) {

                // stop sets the view to GONE and start never makes it visible again, so a caller
                // restarting the animation has to show the view itself.
                this.imageView.setVisibility(View.GONE);
                this.imageView.clearAnimation();
                this.imageView.announceForAccessibility(context.getResources().getString(R.string.accessibility_loading_complete));
                // Reset only after the view is cleared, so a later start can run again.
                running = false;
            }
        } catch (Exception e) {
            String error = e.getMessage();
        }
    }
}
