/*
 * Runs on the main thread to display the toast prepared by ToastMessage.show, marking ToastMessage
 * as busy and scheduling the delayed reset that matches the toast's length.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

class ToastRunnable implements Runnable {
    Context context;
    View view;
    String message;
    int duration;
    ToastMessage toastMessage;

    ToastRunnable(ToastMessage toastmessage, View view1, Context context1, String s, int i){
        toastMessage = toastmessage;
        view = view1;
        context = context1;
        message = s;
        duration = i;
    }

    @Override
    public void run() {
        Toast toast;
        ToastMessage.toasting = true;
        if(view != null){
            // A custom view is shown through the application context; without one, makeText builds
            // a standard text toast.
            toast = new Toast(context.getApplicationContext());
            toast.setView(view);
            toast.setDuration(duration);
        } else {
            toast = Toast.makeText(context, message, duration);
        }
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
        // 1 and 0 are the values of Toast.LENGTH_LONG and LENGTH_SHORT, about 3.5 s and 2 s; any
        // other duration schedules no reset, so toasting stays true.
        if(duration == 1) ToastMessage.resetToastingAfterDelay(toastMessage, 3500);
        if(duration == 0) ToastMessage.resetToastingAfterDelay(toastMessage, 2000);
    }
}
