/*
 * Builds and shows a list of ticket rows from a set of products. setProducts sorts the products by
 * validity and splits them into active rows (valid now) and inactive rows. It then lays the rows
 * out in the order active tickets, history header, inactive tickets, history toggle, footer, and
 * starts a background task with the barcode keys. onCreateViewHolder picks a layout for each row
 * type. onBindViewHolder passes each product and its display JSON to the row's inner adapter,
 * gives active rows a minimum height, marks the selected row, and hides history rows unless
 * history is expanded. selectPosition and setHistoryExpanded change which row looks selected and
 * whether history shows; the logo downloader and barcode generator are created lazily once per
 * adapter.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import api.product.Product;
import app.util.ClockSource;

import java.util.ArrayList;
import java.util.Collections;

import net.valdeza.turunjoukkoliikenne.utils.BarcodeGenerator;
import net.valdeza.turunjoukkoliikenne.utils.MerchantLogoDownloader;
import net.payiq.tickets.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsAdapter
extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The products that have display JSON, in the sorted order, from the last setProducts call; it
     * is the same list object every time.
     */
    private ArrayList allProducts;
    BarcodeGenerator imageLoader = null;
    /**
     * Rows in display order; it is never replaced, only cleared and refilled by setProducts.
     */
    private ArrayList items;
    /**
     * Number of active rows; they sit at indices 0 to activeCount - 1.
     */
    private int activeCount = 0;
    ActionListener historyListener = null;
    /**
     * Number of inactive rows; when it is 0, the history header hides its history button.
     */
    private int inactiveCount = 0;
    private boolean historyExpanded = false;
    private MerchantLogoDownloader logoDownloader = null;
    /**
     * A value of 0 turns the active-row minimum height off; it is set through
     * setMinimumItemHeight.
     */
    private double maxHeight = 0.0;
    /**
     * Index into items; -1 means no row is selected.
     */
    private int selectedPosition = -1;
    RecyclerView.RecycledViewPool recycledViewPool = null;
    ItemBinder selectionListener = null;

    /**
     * Takes the MerchantLogoDownloader instance on first use. If that throws, the field stays null
     * and null is returned, so the next call tries again and logs the warning again.
     */
    static MerchantLogoDownloader getLogoDownloader(ProductsAdapter productsAdapter, Context context) {
        if (productsAdapter.logoDownloader == null) {
            Log.w("ProductsRecyclerAdapter", "MerchantLogoDownloader is not created, creating...");
            try {
                productsAdapter.logoDownloader = MerchantLogoDownloader.getInstance(context);
            }
            catch (Exception exception) {
            }
        }
        return productsAdapter.logoDownloader;
    }

    /**
     * Created on first use; it hides images while they load and reports loaded bitmaps to a
     * BitmapLoadedListener for this adapter.
     */
    static BarcodeGenerator getImageLoader(ProductsAdapter productsAdapter, Context context) {
        if (productsAdapter.imageLoader == null) {
            productsAdapter.imageLoader = new BarcodeGenerator(context);
            productsAdapter.imageLoader.setHideWhileLoading(true);
            productsAdapter.imageLoader.setListener(new BitmapLoadedListener(productsAdapter));
        }
        return productsAdapter.imageLoader;
    }

    /**
     * Null rows get view type -1 from getItemViewType, so none of the type branches below run for
     * them.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int n) {
        ProductViewHolder productViewHolder = (ProductViewHolder)viewHolder;
        ArrayList arrayList = this.items;
        if (arrayList != null) {
            TicketItem ticketItem = (TicketItem)arrayList.get(n);
            if (ticketItem == null) {
                productViewHolder.itemView.setVisibility(8);
            } else {
                productViewHolder.item = ticketItem;
                Product product = ticketItem.getItem();
                if (product != null) {
                    JSONObject jSONObject = product.getDisplayObject();
                    JSONArray jSONArray = new JSONArray();
                    String string2;
                    boolean bl;
                    // An active row shows its active JSON but falls back to the inactive JSON when
                    // the active one is empty; the flag bl remembers that the row is active.
                    if (ticketItem.isValidNow()) {
                        string2 = product.getActiveJson();
                        if (string2.isEmpty()) {
                            string2 = product.getInactiveJson();
                        }
                        bl = true;
                    } else {
                        string2 = product.getInactiveJson();
                        bl = false;
                    }
                    // If the JSON does not parse, the error is logged and the row is bound with an
                    // empty array.
                    try {
                        jSONArray = new JSONArray(string2);
                    }
                    catch (JSONException jSONException) {
                        Log.e((String)"ProductsRecyclerAdapter", (String)"Could not make display-json from string!");
                    }
                    productViewHolder.productsAdapter.bindProduct(product, jSONObject, jSONArray);
                    // A product with no display JSON hides its row; this is the only branch in
                    // this method that resets the minimum heights to 0.
                    if (string2.isEmpty()) {
                        productViewHolder.itemView.setVisibility(8);
                        productViewHolder.recyclerView.setMinimumHeight(0);
                        productViewHolder.itemView.setMinimumHeight(0);
                    } else {
                        productViewHolder.itemView.setVisibility(0);
                        // active tickets take at least 60 % of the available height
                        if (productViewHolder.recyclerView != null && productViewHolder.adapter.maxHeight > 0.0 && bl && (double)productViewHolder.itemView.getHeight() < productViewHolder.adapter.maxHeight * 0.6) {
                            // For example, with maxHeight 1000 an active row shorter than 600 px
                            // gets a minimum height of 600 px.
                            productViewHolder.recyclerView.setMinimumHeight((int)(productViewHolder.adapter.maxHeight * 0.6));
                            productViewHolder.itemView.setMinimumHeight((int)(productViewHolder.adapter.maxHeight * 0.6));
                            productViewHolder.itemView.invalidate();
                        }
                    }
                }
            }
            // Type codes: 0 inactive, 1 active, 2 history toggle, 3 history header; setProducts
            // builds rows with these codes.
            int n2 = productViewHolder.getItemViewType();
            if (n2 == 0) {
                productViewHolder.itemView.setBackground(ContextCompat.getDrawable(productViewHolder.itemView.getContext(), R.drawable.inactive_background_drawable));
                productViewHolder.setItemVisible(this.historyExpanded);
                return;
            }
            if (n2 == 1) {
                // Only an active row that is valid now gets a background set, and the selected
                // background marks the row at selectedPosition.
                if (ticketItem.isValidNow()) {
                    boolean bl = n == this.selectedPosition;
                    View view = productViewHolder.itemView;
                    view.setBackground(ContextCompat.getDrawable(view.getContext(), bl ? R.drawable.selected_active_background_drawable : R.drawable.active_inactive_background_drawable));
                }
                return;
            }
            if (n2 == 2) {
                TextView textView = (TextView)productViewHolder.itemView.findViewById(R.id.toggle_history_text);
                if (textView == null) {
                    return;
                }
                if (this.historyExpanded) {
                    textView.setText(R.string.purchase_history_hide);
                    return;
                }
                textView.setText(R.string.purchase_history_show);
                return;
            }
            // The header follows the history visibility, and it hides its history button when
            // there are no inactive tickets.
            if (n2 == 3) {
                productViewHolder.setItemVisible(this.historyExpanded);
                View view = productViewHolder.itemView.findViewById(R.id.history_button);
                if (this.inactiveCount == 0) {
                    view.setVisibility(8);
                } else {
                    view.setVisibility(0);
                }
                TextView textView = (TextView)productViewHolder.itemView.findViewById(R.id.toggle_history_text);
                if (textView == null) {
                    return;
                }
                if (this.historyExpanded) {
                    textView.setText(R.string.purchase_history_hide);
                    return;
                }
                textView.setText(R.string.purchase_history_show);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        // Layouts for the types: 0 active_inactive_product, 1 selected_active_product, 2
        // toggle_history, 3 history_header, 4 footer, and a platform simple list item for any
        // other type.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(n != 0 ? (n != 1 ? (n != 2 ? (n != 3 ? (n != 4 ? android.R.layout.simple_list_item_1 : R.layout.list_item_footer) : R.layout.list_item_history_header) : R.layout.list_item_toggle_history) : R.layout.list_item_selected_active_product) : R.layout.list_item_active_inactive_product, viewGroup, false);
        return new ProductViewHolder(this, view, n);
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates ProductViewHolder instances.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        super.onViewRecycled((ProductViewHolder)viewHolder);
    }

    /**
     * Adds one key for each element of a display JSON array whose type is "barcode". A null
     * string, an empty string or JSON that does not parse adds nothing.
     */
    private void addBarcodes(ArrayList arrayList, Product product, String string2) {
        JSONArray jSONArray = new JSONArray();
        if (string2 != null) {
            try {
                if (!string2.isEmpty()) {
                    jSONArray = new JSONArray(string2);
                }
            }
            catch (JSONException jSONException) {
                Log.e("ProductsRecyclerAdapter", "Could not make display-json from string!");
            }
        }
        for (int i = 0; i < jSONArray.length(); ++i) {
            JSONObject jSONObject = jSONArray.optJSONObject(i);
            // Array elements that are not objects are skipped, but the index i still counts them.
            if (jSONObject == null) {
                continue;
            }
            String type = jSONObject.optString("type");
            String value = jSONObject.optString("value");
            if (type.equals("barcode")) {
                // Key layout is productId_index_suffix_value; for example, id P1 with the barcode
                // at index 2, suffix s and value 123 gives P1_2_s_123.
                arrayList.add(product.getProductId() + "_" + i + "_" + product.getSuffix() + "_" + value);
            }
        }
    }

    /**
     * Includes the header, toggle and footer rows.
     */
    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int n) {
        ArrayList arrayList = this.items;
        if (arrayList != null && (TicketItem)arrayList.get(n) != null) {
            return ((TicketItem)this.items.get(n)).getPosition();
        }
        return -1;
    }

    /**
     * Scans forward from n to the first row whose isSelected is true, and returns -1 past the end.
     * n must not be negative, and recursion depth grows with the distance scanned.
     */
    int findNextSelectable(int n) {
        if (n > this.items.size() - 1) {
            return -1;
        }
        if (((TicketItem)this.items.get(n)).isSelected()) {
            return n;
        }
        return this.findNextSelectable(n + 1);
    }

    /**
     * Scans backward from n, and returns -1 below 0; n must be less than the list size.
     */
    int findPreviousSelectable(int n) {
        if (n < 0) {
            return -1;
        }
        if (((TicketItem)this.items.get(n)).isSelected()) {
            return n;
        }
        return this.findPreviousSelectable(n - 1);
    }

    int getActiveCount() {
        return this.activeCount;
    }

    /**
     * Shallow copy: later setProducts calls do not change it, but the TicketItem objects are
     * shared.
     */
    ArrayList getItemsCopy() {
        return new ArrayList(this.items);
    }

    /**
     * Active rows come first, so this is the index of the last active row, or -1 when there is
     * none.
     */
    int getLastActiveIndex() {
        return this.activeCount - 1;
    }

    /**
     * Returns the live list that setProducts refills, not a copy.
     */
    synchronized ArrayList getAllProducts() {
        return this.allProducts;
    }

    int getSelectedPosition() {
        return this.selectedPosition;
    }

    /**
     * Returns null while nothing is selected (-1) or when the stored index is past the current
     * list end.
     */
    TicketItem getSelectedItem() {
        int n;
        if (this.selectedPosition >= 0 && (n = this.selectedPosition) < this.items.size()) {
            return (TicketItem)this.items.get(this.selectedPosition);
        }
        return null;
    }

    int indexOfItem(TicketItem ticketItem) {
        ArrayList arrayList = this.items;
        if (arrayList != null) {
            return arrayList.indexOf(ticketItem);
        }
        return 0;
    }

    boolean isHistoryExpanded() {
        return this.historyExpanded;
    }

    /**
     * Values of 0 or below are ignored, so once set the minimum height cannot be switched off
     * here.
     */
    public void setMinimumItemHeight(int n) {
        if (n > 0) {
            this.maxHeight = n;
        }
    }

    public void setSelectionListener(ItemBinder binder) {
        this.selectionListener = binder;
    }

    /**
     * Rebuilds all rows; a null list is ignored. For example, 2 active, 3 inactive and 1 product
     * with empty JSON give activeCount 2, inactiveCount 3 and 8 rows: active 0-1, header 2,
     * inactive 3-5, toggle 6, footer 7. Because it ends with notifyDataSetChanged, it belongs on
     * the UI thread.
     */
    synchronized void setProducts(ArrayList products) {
        if (products == null) {
            return;
        }
        // Sorts a copy so the caller's list order is left untouched.
        ArrayList sortedProducts = new ArrayList(products);
        long l = ClockSource.getInstance().currentTimeMillis();
        Collections.sort(sortedProducts, new TicketValidityComparator(this, l));
        ArrayList barcodes = new ArrayList();
        ArrayList activeItems = new ArrayList();
        ArrayList inactiveItems = new ArrayList();
        ArrayList shownProducts = new ArrayList();
        for (int i = 0; i < sortedProducts.size(); ++i) {
            Product product = (Product)sortedProducts.get(i);
            // Validity is checked against a fresh clock reading for each product, not the time l
            // used for sorting.
            boolean bl = product.isValidAt(ClockSource.getInstance().currentTimeMillis());
            String string2;
            int viewType;
            if (bl) {
                string2 = product.getActiveJson();
                // Barcodes are collected from the active JSON only, before the fallback to the
                // inactive JSON.
                this.addBarcodes(barcodes, product, string2);
                if (string2.isEmpty()) {
                    string2 = product.getInactiveJson();
                }
                viewType = 1;
            } else {
                string2 = product.getInactiveJson();
                viewType = 0;
            }
            // Products with no display JSON get no row and are left out of allProducts.
            if (!string2.isEmpty()) {
                shownProducts.add(product);
                TicketItem ticketItem = new TicketItem(this, viewType, product);
                if (bl) {
                    activeItems.add(ticketItem);
                    // Active rows and the toggle row are flagged, which makes them the stops for
                    // findNextSelectable and findPreviousSelectable.
                    TicketItem.setSelected(ticketItem, true);
                } else {
                    inactiveItems.add(ticketItem);
                }
            }
        }
        this.activeCount = activeItems.size();
        this.inactiveCount = inactiveItems.size();
        // history header goes in front of the inactive tickets
        inactiveItems.add(0, new TicketItem(this, 3, null));
        // The history header is always added, even when there are no inactive tickets.
        this.items.clear();
        this.items.addAll(activeItems);
        this.items.addAll(inactiveItems);
        this.allProducts.clear();
        this.allProducts.addAll(shownProducts);
        TicketItem toggleItem = new TicketItem(this, 2, null);
        TicketItem.setSelected(toggleItem, true);
        this.items.add(toggleItem);
        TicketItem footerItem = new TicketItem(this, 4, null);
        this.items.add(footerItem);
        // The barcode keys are handed to ListUpdateTask on a new thread for each call.
        new Thread(new ListUpdateTask(this, barcodes)).start();
        this.notifyDataSetChanged();
    }

    /**
     * Ignores indices out of range, the index that is already selected, and rows that are not
     * valid now.
     */
    void selectPosition(int n) {
        if (n < 0) return;
        if (n >= this.items.size()) return;
        if (this.selectedPosition == n) return;
        if (!((TicketItem)this.items.get(n)).isValidNow()) return;
        {
            this.selectedPosition = n;
            // Rebinds every row so the old and the new selected row both update their backgrounds.
            this.notifyDataSetChanged();
            return;
        }
    }

    void setHistoryListener(ActionListener actionCallback) {
        this.historyListener = actionCallback;
    }

    /**
     * Only stores the flag; rows pick up the change on their next bind.
     */
    void setHistoryExpanded(boolean bl) {
        this.historyExpanded = bl;
    }

    ProductsAdapter() {
        this.items = new ArrayList();
        this.allProducts = new ArrayList();
    }
}
