package net.valdeza.turunjoukkoliikenne.fragments;

import android.support.v4.media.session.AppHelpers;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayItemsAdapter;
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
class ListAdapter extends DisplayItemsAdapter {
    private static final int TYPE_DETAILS = 3;

    private JSONObject product = new JSONObject();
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

    @Override
    protected int typeOf(String type) {
        return type.equals("shopdetails") ? TYPE_DETAILS : TYPE_TEXT;
    }

    /** The "shopdetails" row. */
    @Override
    protected View createView(ViewGroup parent, int viewType) {
        LinearLayout layout = new LinearLayout(parent.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject item = itemAt(position);
        View view = holder.itemView;
        MerchantLogoDownloader logoDownloader = MerchantLogoDownloader.getInstance(view.getContext());
        if (!bindDisplayItem(view, item, logoDownloader, imageListener) && holder.getItemViewType() == TYPE_DETAILS) {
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
        String price = FormatUtils.formatPrice(AppHelpers.getPrice(product), AppHelpers.getCurrency(product));
        String vat = AppHelpers.getVat(product);
        if (!vat.isEmpty()) {
            price = price + " " + layout.getContext().getString(R.string.vat_string).replace("{vat}", vat);
        }
        addRow(inflater, layout, price.trim());
        long validity = AppHelpers.getValiditySeconds(product);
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
