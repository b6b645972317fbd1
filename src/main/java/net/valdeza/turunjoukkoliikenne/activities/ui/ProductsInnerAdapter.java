package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import api.product.Product;

import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayItemsAdapter;
import net.valdeza.turunjoukkoliikenne.utils.BarcodeGenerator;
import net.valdeza.turunjoukkoliikenne.utils.DataChangeCallback;
import net.valdeza.turunjoukkoliikenne.utils.MerchantLogoDownloader;
import net.valdeza.turunjoukkoliikenne.views.QrCodeController;
import net.payiq.tickets.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The display items of one ticket, in the order of its display JSON: "text", "image" and "line"
 * rows, "barcode" rows drawn by the shared BarcodeGenerator and the "placeholder" row shown while
 * the tickets load. Items with a "link" (or of type "barcode") report clicks to the listener.
 */
public class ProductsInnerAdapter extends DisplayItemsAdapter {
    private static final int TYPE_BARCODE = 3;
    private static final int TYPE_PLACEHOLDER = 4;

    private Product product;
    private JSONObject displayObject;
    private DataChangeCallback updateListener;
    private MerchantLogoDownloader logoDownloader;
    private BarcodeGenerator imageLoader;
    private OnProductClickListener onProductClickListener;

    /**
     * Shows the product's display items; the display object is kept for the product's own
     * settings.
     */
    void bindProduct(Product product, JSONObject displayObject, JSONArray items) {
        this.product = product;
        this.displayObject = displayObject;
        this.items = items != null ? items : new JSONArray();
        notifyDataSetChanged();
    }

    void setUpdateListener(DataChangeCallback updateListener) {
        this.updateListener = updateListener;
    }

    void setLogoDownloader(MerchantLogoDownloader logoDownloader) {
        this.logoDownloader = logoDownloader;
    }

    void setImageLoader(BarcodeGenerator imageLoader) {
        this.imageLoader = imageLoader;
    }

    void setOnProductClickListener(OnProductClickListener listener) {
        this.onProductClickListener = listener;
    }

    @Override
    protected int typeOf(String type) {
        switch (type) {
            case "barcode":
                return TYPE_BARCODE;
            case "placeholder":
                return TYPE_PLACEHOLDER;
            default:
                return TYPE_TEXT;
        }
    }

    @Override
    protected View createView(ViewGroup parent, int viewType) {
        if (viewType == TYPE_BARCODE) {
            // QrCodeController gives a code too tall for the row RelativeLayout parameters
            RelativeLayout layout = new RelativeLayout(parent.getContext());
            ImageView image = new ImageView(parent.getContext());
            image.setId(R.id.displayBarcodeImage);
            // a laid-out code has a height to fit a linear code into
            image.setMinimumHeight(parent.getResources().getDimensionPixelSize(R.dimen.one_dimensional_barcode_height));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layout.addView(image, params);
            return layout;
        }
        // the placeholder row
        LinearLayout layout = new LinearLayout(parent.getContext());
        layout.setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(parent.getContext());
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);
        return layout;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final JSONObject item = itemAt(position);
        View view = holder.itemView;
        if (!bindDisplayItem(view, item, logoDownloader, updateListener) && holder.getItemViewType() == TYPE_BARCODE) {
            bindBarcode(view, item, position);
        }
        final int itemPosition = position;
        if (item.has("link") || item.optString("type").equals("barcode")) {
            view.setOnClickListener(v -> {
                if (onProductClickListener != null) {
                    onProductClickListener.onProductClick(item, itemPosition, v, v);
                }
            });
        } else {
            view.setOnClickListener(null);
            view.setClickable(false);
        }
    }

    /**
     * The code is the item's "value" in its "content-type", else the product's own barcode. The
     * cache key is the one ProductsAdapter keeps when it prunes the generator's cache. The code is
     * asked for once the row is laid out: a cached code is shown at once, and a redraw of the list
     * it may ask for must not come during the list's layout.
     */
    private void bindBarcode(View view, JSONObject item, int position) {
        if (product == null || imageLoader == null) {
            return;
        }
        ImageView image = view.findViewById(R.id.displayBarcodeImage);
        String value = item.optString("value", "");
        String format = item.optString("content-type", "");
        String cacheKey = product.getProductId() + "_" + position + "_" + product.getSuffix() + "_" + value;
        if (value.isEmpty() || format.isEmpty()) {
            value = product.getBarcodeData();
            format = product.contentTypeOf(product.getBarcodeKind());
        }
        QrCodeController controller = new QrCodeController(view.getContext(), image, (ViewGroup) view, null);
        String serial = product.getDetails().getSerialNumber();
        String code = product.getProductCode();
        String codeFormat = format;
        String contents = value;
        view.post(() -> imageLoader.requestBarcode(controller, serial, code, codeFormat, contents, cacheKey));
    }
}
