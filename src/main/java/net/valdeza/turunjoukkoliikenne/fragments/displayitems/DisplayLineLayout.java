/*
 * Draws a thin separator row: refresh adds one full-width child view on its first call and
 * recolours it on every call.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import net.payiq.tickets.R;

/**
 * A "line" display item: a thin separator across the row.
 */
public class DisplayLineLayout extends LinearLayout implements DisplayItem {
    private View line;

    public DisplayLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void refresh() {
        if (line == null) {
            line = new View(getContext());
            // The height is the display density rounded, never below 1 pixel: a density of 2.625
            // gives 3 px.
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT,
                    Math.max(1, Math.round(getResources().getDisplayMetrics().density))));
        }
        line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_button_icon_color));
    }
}
