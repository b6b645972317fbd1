package net.valdeza.turunjoukkoliikenne.fragments;

import android.support.v4.media.session.u;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayImageLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayItem;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayTextLayout;
import net.valdeza.turunjoukkoliikenne.utils.FormatUtils;
import net.valdeza.turunjoukkoliikenne.utils.MerchantLogoDownloader;
import net.payiq.tickets.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The rows of ShopProductDetailsFragment, in the order of the product's display items: "text",
 * "image" and "line" rows as on the purchase screen, and the "shopdetails" row, which shows the
 * product's price, validity and description with a buy button. The buy button goes to the
 * fragment the listener holds. A loaded image redraws the list.
 */
class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_LINE = 2;
    private static final int TYPE_DETAILS = 3;

    private JSONObject product = new JSONObject();
    private JSONArray items = new JSONArray();
    private PlaceholderListener listener;
    private final DataSetChangeListener imageListener = new DataSetChangeListener(this);

    void setListener(PlaceholderListener listener) {
        this.listener = listener;
    }

    void setData(JSONObject product, JSONArray items) {
        this.product = product != null ? product : new JSONObject();
        this.items = items != null ? items : new JSONArray();
        notifyDataSetChanged();
    }

    private JSONObject itemAt(int position) {
        JSONObject item = items.optJSONObject(position);
        return item != null ? item : new JSONObject();
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public int getItemViewType(int position) {
        switch (itemAt(position).optString("type", "")) {
            case "image":
                return TYPE_IMAGE;
            case "line":
                return TYPE_LINE;
            case "shopdetails":
                return TYPE_DETAILS;
            default:
                return TYPE_TEXT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case TYPE_IMAGE:
                view = inflater.inflate(R.layout.display_image, parent, false);
                break;
            case TYPE_LINE:
                view = inflater.inflate(R.layout.display_line, parent, false);
                break;
            case TYPE_DETAILS: {
                LinearLayout layout = new LinearLayout(parent.getContext());
                layout.setOrientation(LinearLayout.VERTICAL);
                view = layout;
                break;
            }
            default:
                view = inflater.inflate(R.layout.display_text, parent, false);
                break;
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject item = itemAt(position);
        View view = holder.itemView;
        MerchantLogoDownloader logoDownloader = MerchantLogoDownloader.getInstance(view.getContext());
        if (view instanceof DisplayTextLayout) {
            ((DisplayTextLayout) view).bindText(item, logoDownloader, imageListener);
        } else if (view instanceof DisplayImageLayout) {
            ((DisplayImageLayout) view).bindImage(item, logoDownloader, imageListener);
        } else if (view instanceof DisplayItem) {
            ((DisplayItem) view).refresh();
        } else if (holder.getItemViewType() == TYPE_DETAILS) {
            bindDetails((LinearLayout) view);
        }
    }

    /**
     * Price (with VAT), validity and description rows of the product, then the buy button. Rows
     * without a value are left out.
     */
    private void bindDetails(LinearLayout layout) {
        layout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(layout.getContext());
        String price = FormatUtils.formatPrice(u.b(product), u.y(product));
        String vat = u.W(product);
        if (!vat.isEmpty()) {
            price = price + " " + layout.getContext().getString(R.string.vat_string).replace("{vat}", vat);
        }
        addRow(inflater, layout, price.trim());
        long validity = u.V(product);
        if (validity >= 0) {
            addRow(inflater, layout, FormatUtils.formatTimeLeft(layout.getContext(), validity));
        }
        addRow(inflater, layout, product.optString("description", ""));

        Button buyButton = new Button(layout.getContext());
        buyButton.setText(R.string.label_buy);
        buyButton.setEnabled(listener instanceof ShopProductDetailsListener);
        buyButton.setOnClickListener(v -> {
            if (listener instanceof ShopProductDetailsListener) {
                ((ShopProductDetailsListener) listener).fragment.purchaseWithBestAccount();
            }
        });
        layout.addView(buyButton);
    }

    private static void addRow(LayoutInflater inflater, LinearLayout layout, String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        View row = inflater.inflate(R.layout.list_item_shop_single_detail, layout, false);
        ((TextView) row.findViewById(R.id.shop_detail_description)).setText(text);
        layout.addView(row);
    }
}
