package net.valdeza.turunjoukkoliikenne.utils;

import android.view.KeyEvent;
import android.view.View;

/**
 * One action run both on a click and on the Enter key: a click, or the release of Enter in the
 * view the listener is set on, calls onAction. Enter is consumed; other keys are not.
 */
public abstract class ClickListenerBase implements View.OnClickListener, View.OnKeyListener {

    public abstract void onAction(View view);

    @Override
    public void onClick(View view) {
        onAction(view);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            onAction(view);
        }
        return true;
    }
}
