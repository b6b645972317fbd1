package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.Date;

import net.payiq.tickets.R;

import org.json.JSONObject;

/**
 * One alert row of AlertsAdapter: start date, title, and, while the row is the expanded one, the
 * text and image. A tap on the row toggles the expansion; a tap on the image goes to the adapter's
 * listener.
 */
class SelectionHolder extends RecyclerView.ViewHolder {
    final AlertsAdapter adapter;
    int position;
    JSONObject item;
    final TextView dateText;
    final TextView titleText;
    final TextView bodyText;
    final ImageView imageView;
    /** Picasso keeps only a weak reference to its target, so the row keeps it. */
    ImageLoadCallback imageTarget;

    SelectionHolder(AlertsAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        dateText = view.findViewById(R.id.si_alert_date);
        titleText = view.findViewById(R.id.si_alert_title);
        bodyText = view.findViewById(R.id.si_alert_text);
        imageView = view.findViewById(R.id.si_alert_image);
        view.setOnClickListener(new SelectionClickListener(this, adapter));
        imageView.setOnClickListener(v -> {
            if (this.adapter.itemListener != null) {
                this.adapter.itemListener.onAction(item, imageView);
            }
        });
    }

    void bind(int position, JSONObject alert) {
        this.position = position;
        this.item = alert;
        long start = alert.optLong("startTime", 0);
        if (start > 0) {
            dateText.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(start)));
            dateText.setVisibility(View.VISIBLE);
        } else {
            dateText.setVisibility(View.GONE);
        }
        titleText.setText(AlertsAdapter.localized(alert.opt("title")));
        bodyText.setText(AlertsAdapter.localized(alert.opt("message")));
        boolean expanded = adapter.selectedPosition == position;
        bodyText.setVisibility(expanded ? View.VISIBLE : View.GONE);
        String image = alert.optString("image");
        if (expanded && image.length() > 0) {
            imageView.setVisibility(View.VISIBLE);
            imageTarget = new ImageLoadCallback(this, imageView);
            Picasso.get().load(image).into(imageTarget);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }
}
