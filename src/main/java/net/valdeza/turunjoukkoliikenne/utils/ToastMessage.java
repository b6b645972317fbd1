/*
 * Shows one toast at a time, using a custom layout that holds the app icon and the message. show
 * builds the view on the calling thread and posts a ToastRunnable to the main looper. That
 * runnable raises the static toasting flag, and while the flag is set, later show calls log and
 * return. resetToastingAfterDelay schedules a ToastResetRunnable on the main thread after the
 * given delay.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.payiq.tickets.R;

public class ToastMessage {

    private static ToastMessage instance;
    /**
     * Package-private and static so ToastRunnable can set it. It is raised on the main thread, so
     * show calls made before the posted runnable runs all pass the check.
     */
    static boolean toasting = false;

    static void resetToastingAfterDelay(ToastMessage tm, int delay){
        new Handler(Looper.getMainLooper()).postDelayed(new ToastResetRunnable(tm), delay);
    }

    protected ToastMessage() {}

	public static synchronized ToastMessage getInstance() {
        if (instance == null) {
            instance = new ToastMessage();
        }
        return instance;
    }

    @SuppressLint("InflateParams") // Suppressing lint warnings for 'null' root of View
    public synchronized void show(final Context ctx, final String message, int duration, int animation){
        if (toasting) {
            Log.e("ToastMessage", "already toasting...");
            return;
        }

        final View trickyView;

        // If the inflater is missing or inflation throws, customToastView stays null and the
        // runnable falls back to a plain text toast.
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customToastView = null;
        if (inflater != null) {
            try {
                customToastView = inflater.inflate(R.layout.toast_custom, null);
            } catch (Exception e) {
            }
        }

        if (customToastView != null){
            final ImageView imageView = customToastView.findViewById(R.id.image);
            imageView.setImageResource(R.drawable.ic_launcher);

            final TextView textView = customToastView.findViewById(R.id.text);
            textView.setText(message);

            trickyView = customToastView;
        }
        else {
            trickyView = null;
        }

        // -1 selects Toast.LENGTH_LONG; any other value is passed through unchanged.
        int dur = Toast.LENGTH_LONG;
        if (duration != -1)
            dur = duration;

        final int duration2 = dur;
        new Handler(Looper.getMainLooper()).post(new ToastRunnable(this, trickyView, ctx, message, duration2));
    }

}
