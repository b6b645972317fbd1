/*
 * A LinearLayout that shows a heading and an optional name and description taken from two JSON
 * objects. The inflater first calls onFinishInflate, which looks up the three child text views.
 * Callers then set headingJson and detailJson and call bindData to copy the text into those views.
 */
package net.valdeza.turunjoukkoliikenne.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.payiq.tickets.R;

import org.json.JSONObject;

public class OptionView extends LinearLayout {

    public JSONObject headingJson, detailJson;

    public OptionView(Context context) {
        super(context);
    }

    public OptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void bindData() {
        if (headingJson != null) {
            String headingText = headingJson.optString("name");
            headingView.setText(headingText);
        }

        // Both views are cleared first, so text from an earlier bind does not stay when detailJson
        // is null or lacks a field.
        nameView.setText("");
        metaView.setText("");

        if (detailJson != null) {
            String name = detailJson.optString("name", "");
            String meta = detailJson.optString("description", "");

            // An earlier bind may have hidden these views, and each empty or missing field hides
            // its view again.
            nameView.setVisibility(VISIBLE);
            metaView.setVisibility(VISIBLE);

            if (!name.isEmpty()) {
                nameView.setText(name);
            } else {
                nameView.setVisibility(GONE);
            }
            if (!meta.isEmpty()) {
                metaView.setText(meta);
            } else {
                metaView.setVisibility(GONE);
            }
        }
    }


    private TextView nameView, metaView, headingView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameView = (TextView) findViewById(R.id.name);
        metaView = (TextView) findViewById(R.id.meta);
        headingView = (TextView) findViewById(R.id.heading);
    }

}
