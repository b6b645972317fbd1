/*
 * Binds a JSONArray of travel card lines to TravelcardLineViewHolder rows. Each entry is an object
 * whose type selects either a time row, showing a from–to range of formatted dates, or a value
 * row, showing a two-decimal price with a currency sign. An optional description is shown for any
 * entry. items starts null, which gives zero rows, and is read afresh on every count and bind. The
 * activity is used as the Context for date and locale formatting.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ClockSource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Currency;

import net.valdeza.turunjoukkoliikenne.utils.FormatUtils;
import net.payiq.tickets.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class TravelcardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder > {
    /**
     * Entries are read with optJSONObject, so an entry that is not an object binds as a blank row
     * instead of throwing.
     */
    JSONArray items = null;
    final TravelcardListActivity activity;

    @Override
    public void onBindViewHolder ( final RecyclerView.ViewHolder holder2, final int position ) {
        TravelcardLineViewHolder holder = (TravelcardLineViewHolder) holder2;
        // All three optional parts are hidden first because holders are recycled. Without this, a
        // row would keep the visibility it had for an earlier item.
        holder.cardTimeRow.setVisibility(View.GONE);
        holder.cardValueRow.setVisibility(View.GONE);
        holder.cardDescription.setVisibility(View.GONE);

        // Attach values for each item
        if ( items != null ) {
            JSONObject lineInfo = items.optJSONObject(position);
            if ( lineInfo == null )
                return;
            // A missing or unrecognised type shows neither row, but the description below is still
            // applied.
            String lineType = lineInfo.optString("type", "");
            if ( lineType != null ) {
                TableRow row;
                if ( lineType.equals("time") ) {
                    final JSONObject timeInfo = lineInfo.optJSONObject("time");
                    final TextView timeText = holder.cardTimeText;
                    if ( timeInfo != null ) {
                        final String fromStr = timeInfo.optString("from", "");
                        final String toStr = timeInfo.optString("to", "");

                        String finalStr = "";
                        if ( fromStr != null && fromStr.length() > 0 ) {
                            // ClockSource parses the string to epoch milliseconds, which
                            // FormatUtils.formatDate then formats for the activity.
                            final long from = ClockSource.getInstance().parseTimestamp(fromStr);
                            final String date = FormatUtils.formatDate(activity, from);
                            finalStr = date;
                        }

                        if ( toStr != null && toStr.length() > 0 ) {
                            // The dash is added only when a from date exists. A lone to date shows
                            // without a leading dash, and with both dates the text reads from -
                            // to.
                            if ( finalStr.length() > 0 )
                                finalStr = finalStr + " - ";

                            long to = ClockSource.getInstance().parseTimestamp(toStr);
                            // Calendar.getInstance uses the device's default time zone, so the
                            // noon test is in local time. For example, an end at 09:00 is
                            // formatted as 21:00 on the previous day.
                            final Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(to);
                            // an end time before noon is shown twelve hours earlier
                            if ( cal.get(Calendar.HOUR_OF_DAY) < 12 )
                                to -= (12 * 3600000);

                            final String date = FormatUtils.formatDate(activity, to);
                            finalStr = finalStr + date;
                        }
                        timeText.setText(finalStr);
                    }
                    row = holder.cardTimeRow;
                    row.setVisibility(View.VISIBLE);
                } else if ( lineType.equals("value") ) {
                    final TextView priceText = holder.cardValueText;
                    final String valueStr = lineInfo.optString("value", "");
                    final String currencyStr = lineInfo.optString("currency", "");
                    if (valueStr.length() == 0)
                        priceText.setText("");
                    else {
                        try {
                            // BigDecimal.valueOf goes through the double's shortest decimal string
                            // before rounding half-up, so 12.345 becomes 12.35 rather than 12.34.
                            final Double price = BigDecimal.valueOf(Double.parseDouble(valueStr)).setScale(2, RoundingMode.HALF_UP).doubleValue();
                            // Two decimals are kept, with the decimal separator of the locale that
                            // FormatUtils.getLocale gives.
                            final String priceStr = String.format(FormatUtils.getLocale(activity), "%.2f", price);

                            String currencySign = "";
                            if (currencyStr != null && !currencyStr.isEmpty()) {
                                // An unknown currency code throws here, so the catch logs and
                                // clears the price text.
                                final Currency curr = Currency.getInstance(currencyStr);
                                currencySign = curr.getSymbol();
                                // getSymbol returns the code itself when the default locale has no
                                // symbol for it. Only then are the four listed codes replaced by a
                                // fixed sign; any other code stays as its code.
                                if (currencySign.equals(currencyStr)) {
                                    if (currencyStr.equals("UAH"))
                                        currencySign = "₴";
                                    else if (currencyStr.equals("RUB"))
                                        currencySign = "₽";
                                    else if (currencyStr.equals("EUR"))
                                        currencySign = "€";
                                    else if (currencyStr.equals("USD"))
                                        currencySign = "$";
                                }
                            }
                            // For example, value 5 with currency EUR gives 5.00, a space and the
                            // euro sign. With no currency the text ends in a space.
                            priceText.setText(priceStr + " " + currencySign);
                        }
                        catch (Exception e) {
                            // A non-numeric value fails in parseDouble and also lands here,
                            // leaving the price text empty.
                            Log.e("TravelcardListActivity", "error in price", e);
                            priceText.setText("");
                        }
                    }
                    row = holder.cardValueRow;
                    row.setVisibility(View.VISIBLE);
                }
            }

            // The description does not depend on type, so it can appear alone when neither row was
            // shown.
            final String description = lineInfo.optString("description", "");
            if (description != null && description.length() > 0) {
                holder.cardDescription.setVisibility(View.VISIBLE);
                holder.cardDescription.setText(description);
            }
        }
    }

    /**
     * The layout is inflated with attachToRoot false, so RecyclerView attaches the view itself
     * while the parent still supplies the layout params.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder ( ViewGroup parent, int viewType ) {
        // Inflate the custom layout
        View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_travelcard_line, parent, false);

        // Return a new holder instance
        return new TravelcardLineViewHolder(this, cardView);
    }

    public TravelcardListAdapter ( TravelcardListActivity activity ) {
        this.activity = activity;
    }

    // Return the total count of items
    @Override
    public int getItemCount() {
        // Every array entry is counted, including non-object entries that bind as blank rows.
        return items != null ? items.length() : 0;
    }
}
