/*
 * Adapts a list of pickup times in milliseconds to ListView rows. Each row shows the device's date
 * format and time format joined by a space, and a tap reports the row's position to the
 * ItemClickListener. Each item's id is its position.
 */
package net.valdeza.turunjoukkoliikenne.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import net.valdeza.turunjoukkoliikenne.utils.ItemClickListener;

/**
 * Rows of the pickup times offered for a ride (milliseconds, as Long), shown as the locale's date
 * and time. A tapped row is reported by its position.
 */
public class PickupTimeAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Raw list that must not be null, because getCount reads its size. Each item must be a Long,
     * or the cast in getView fails.
     */
    private final List times;
    private final ItemClickListener listener;

    public PickupTimeAdapter(Context context, List times, ItemClickListener listener) {
        this.context = context;
        this.times = times;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return times.size();
    }

    @Override
    public Object getItem(int position) {
        return times.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and its text and click handler are reset below, so nothing
        // from its last position remains.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        long time = (Long) times.get(position);
        Date date = new Date(time);
        TextView text = row.findViewById(android.R.id.text1);
        text.setText(android.text.format.DateFormat.getDateFormat(context).format(date) + " "
                + android.text.format.DateFormat.getTimeFormat(context).format(date));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the position captured when this row was bound.
                    listener.onItemClick(position);
                }
            }
        });
        return row;
    }
}
