/*
 * Shows the user's tickets in a RecyclerView backed by ProductsAdapter, and switches the screen
 * between a waiting view, an empty card and the list. New data comes in through onDataChanged,
 * which passes products to the adapter, aligns the selection and calls updateViews to recompute
 * visibility; onPageStateChanged does the same refresh each time the page is shown and starts or
 * stops activity and location tracking. Taps reach the adapter's selection listener, which
 * dispatches on the link's "type" to web pages, sharing, barcode dialogs, repurchase, or stamping
 * through a finger draw area, camera capture or a direct request. The flags mBusy,
 * mCaptureActivityStarted, mLastRefresh and mSkipRefresh are shared across these paths to block
 * repeated actions, and onActivityResult resets them by request code. The views and adapter are
 * created in onCreateView, and the view methods depend on them.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import api.PaymentManager;
import api.callbacks.ActionCallback;
import api.product.Product;
import api.product.ProductQuery;
import api.purchase.PreferenceStore;
import app.util.ClockSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import net.valdeza.turunjoukkoliikenne.activities.CaptureActivity;
import net.valdeza.turunjoukkoliikenne.activities.RePurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.WebFragmentActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.consumer_webview.ConsumerGetFileWebViewActivity;
import net.valdeza.turunjoukkoliikenne.dialogs.BarcodeDialog;
import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.dialogs.DrawAreaController;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayTextLayout;
import net.valdeza.turunjoukkoliikenne.utils.ActivityTracker;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.valdeza.turunjoukkoliikenne.utils.FormatUtils;
import net.valdeza.turunjoukkoliikenne.utils.LocationTracker;
import net.valdeza.turunjoukkoliikenne.utils.RecyclerSetup;
import net.payiq.tickets.R;

import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 */
public class ProductsListFragment extends BaseTicketFragment
{
    private static final String TAG = "ProductsListFragment";

    /**
     * One controller instance serves every draw-area dialog that showDrawArea opens; its product
     * and stamp action are set before each showDialog call.
     */
    private DrawAreaController mDrawAreaController = new DrawAreaController();

    /**
     * Set through setListener; onShopClick casts it to ActivityBindingListenerImpl to reach the
     * hosting activity.
     */
    private ActivityBindingListener mActivityBindingListener;
    private RecyclerView mRecyclerView = null;
    private FrameLayout mListFrame = null;
    private RelativeLayout mBorderLayout = null;
    private CardView mEmptyView = null;
    private LinearLayout mWaitForProductsView = null;
    private ProductsAdapter mAdapter = null;
    private RelativeLayout mFloatingActionButtons = null;
    private Button mHistoryButton = null;
    private NfcAdapter mNfcAdapter;
    private LocationTracker mTrackingHelper;
    /**
     * Set just before CaptureActivity is launched and cleared only when request code 1 returns, so
     * a second capture cannot start while one is open.
     */
    private boolean mCaptureActivityStarted = false;
    /**
     * True after onViewCreated, onStart or onResume and false after onStop or onDestroy;
     * onListReady shows the waiting state only while it is true.
     */
    private boolean mResumed = false;
    private BarcodeDialog mBarcodeDialog;
    /**
     * Set to true the first time onPageStateChanged reports the page as shown.
     */
    private boolean mWasShown = false;
    /**
     * Set by payProduct and stampTicket when a request is sent; while it is true, payProduct and
     * confirmAndPurchase return without doing anything.
     */
    boolean mBusy = false;
    /**
     * Guards the delayed product load posted in onResume, so that only one load is pending at a
     * time.
     */
    boolean mPosted = false;
    /**
     * Last position returned by findMostVisibleItem, stored by createDefaultItem and
     * scrollToSelected; -1 means no item could be located.
     */
    private int lastPosition = -1;
    /**
     * Cleared just before the NFC settings prompt is shown, so the prompt appears at most once for
     * this fragment instance.
     */
    private boolean mEnableNfcDialog = true;
    /**
     * Set when RePurchaseActivity returns cancelled. The next shown-page event consumes it without
     * refreshing, and while it is set updateViews does not call updateEmptyState.
     */
    private boolean mSkipRefresh = false;
    /**
     * Records whether the last onDataChanged delivered an empty list; updateViews uses it to tell
     * "loaded but empty" from "not loaded yet".
     */
    private boolean mNoProducts = false;

    /**
     * ClockSource time of the last stampTicket call; confirmAndPurchase ignores requests made
     * within 5000 ms of it, and 0 means no stamp has been made yet.
     */
    private long mLastRefresh = 0;

    /**
     * Recomputes the history button, arrow buttons and list state from the adapter. flags 1
     * expands history and 2 collapses it; any other value, such as the 3 passed by onDataChanged,
     * leaves expansion as it is. onPageStateChanged passes its scrolling state here, so a state of
     * 1 or 2 also expands or collapses history.
     */
    private void updateViews(int flags) {
        ArrayList<Product> products = null;
        if (mAdapter != null) {
            products = mAdapter.getAllProducts();
        } else {
            products = new ArrayList<Product>();
        }

        // productCount covers every product the adapter holds, while actualItemCount from
        // getItemCount covers only active ones; the two can differ when history items are present.
        int productCount = 0;
        if (products != null && products.size() > 0) {
            productCount = products.size();
        }

        int actualItemCount = getItemCount();

        if(productCount > 0) {
            if (mHistoryButton != null) {
                mHistoryButton.setVisibility(View.VISIBLE);
            }

            // The up/down arrows are useful only with at least two active items to step between,
            // so a count of 0 or 1 hides them.
            if (actualItemCount > 1) {
                mFloatingActionButtons.setVisibility(View.VISIBLE);
            } else {
                mFloatingActionButtons.setVisibility(View.GONE);
            }

            if (mAdapter != null) {
                if (flags == 1) {
                    mAdapter.setHistoryExpanded(true);
                    mAdapter.notifyDataSetChanged();
                } else if (flags == 2) {
                    mAdapter.setHistoryExpanded(false);
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else {
            if (mHistoryButton != null) {
                mHistoryButton.setVisibility(View.GONE);
            }
        }

        // Padding is reset to zero unless exactly one active item exists; with exactly one, the
        // existing padding is kept.
        if (mRecyclerView != null && actualItemCount != 1) {
            mRecyclerView.setPadding(0, 0, 0, 0);
        }

        // An empty list with mNoProducts false means no data has arrived yet, so the waiting view
        // is shown. After onDataChanged delivers an empty list, mNoProducts is true and the empty
        // card is shown through updateEmptyState instead.
        if (productCount <= 0 && !mNoProducts) {
            showWaitingState();
        } else {
            if (!mSkipRefresh) {
                updateEmptyState();
            }
        }
    }

    /**
     * Called by the adapter's history listener. Expanding scrolls to the item after the last
     * active index when it exists: with last active index 2 and 5 items, 5 >= 4, so position 3 is
     * shown; with 3 items it stays on 2. Collapsing with no active items switches to the empty
     * card.
     */
    private void toggleShowAll() {
        if (!mAdapter.isHistoryExpanded()) {
            mAdapter.setHistoryExpanded(true);
            int index = mAdapter.getLastActiveIndex();
            int count = mAdapter.getItemCount();
            if(count >= index + 2) {
                mRecyclerView.scrollToPosition(index + 1);
            } else {
                mRecyclerView.scrollToPosition(index);
            }
        } else {
            mAdapter.setHistoryExpanded(false);
            if (mAdapter.getActiveCount() <= 0) {
                updateEmptyState();
            }
        }

        // Both branches change the expansion state, so the whole list is rebound afterwards.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * firstStamp sets the stamp action to "start" before the controller receives the product. The
     * dialog is shown only while the fragment is attached to an activity.
     */
    private synchronized void showDrawArea(final Product product, final boolean firstStamp) {
        if (product == null) {
            return;
        }

        if (firstStamp) {
            mDrawAreaController.setStampAction("start");
        }
        mDrawAreaController.setProduct(product);
        if (getActivity() != null) {
            mDrawAreaController.showDialog(getActivity().getSupportFragmentManager(), "show_draw_area");
        }
    }

    /**
     * Returns the first completely visible position if there is one. Otherwise it picks, among the
     * partly visible items, the one with the largest visible height. It returns -1 when there is
     * no layout manager or nothing is laid out.
     */
    private int findMostVisibleItem() {
        int position = -1;
        if (mRecyclerView != null && mAdapter != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            if (layoutManager == null) {
                return -1;
            }

            position = layoutManager.findFirstCompletelyVisibleItemPosition();

            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            int lastPosition = layoutManager.findLastVisibleItemPosition();

            if (position == -1) {
                // When only one end of the visible range is known, that end is returned; when both
                // are -1, -1 is returned.
                if (firstPosition == -1 || lastPosition == -1) {
                    if (firstPosition != -1) {
                        return firstPosition;
                    } else if (lastPosition != -1) {
                        return lastPosition;
                    } else {
                        return lastPosition;
                    }
                }

                if (firstPosition == lastPosition) {
                    return firstPosition;
                }

                View prevView = null;
                int maxVisibleHeight = 0;
                for (int i = firstPosition; i <= lastPosition; i++) {
                    View v = layoutManager.findViewByPosition(i);

                    // If the layout manager returns the same view for two consecutive positions,
                    // the scan stops and falls back to the first visible position.
                    if (prevView == v) {
                        return firstPosition;
                    }

                    if (v != null) {
                        int visibleHeight = 0;
                        if (getView() != null) {
                            int[] coords = new int[2];
                            v.getLocationInWindow(coords);

                            // Visible height is estimated from the view's window y coordinate.
                            // Height 800 at y = -300 gives 800 - 300 = 500; height 800 at y = 200
                            // gives 600. Without a fragment view the height stays 0, so that item
                            // never wins.
                            if (coords[1] < 0) {
                                visibleHeight = v.getHeight() - Math.abs(coords[1]);
                            } else {
                                visibleHeight = v.getHeight() - coords[1];
                            }
                        }
                        prevView = v;
                        // The strict comparison keeps the earlier position when two items show the
                        // same height.
                        if (visibleHeight > maxVisibleHeight) {
                            maxVisibleHeight = visibleHeight;
                            position = i;
                        }
                    } else {
                        Log.e(TAG, "failed to get child view");
                    }
                }
            }
        }

        return position;
    }

    /**
     * Switches MainActivity to its shop tab using the activity held by the binding listener. Any
     * exception, including a failed cast for another listener type, is swallowed, so the click
     * then does nothing.
     */
    public void onShopClick(View view)
    {
        try {
            if (mActivityBindingListener != null) {
                MainActivity.selectShopTab(((ActivityBindingListenerImpl) mActivityBindingListener).activity);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The adapter searches forward from the position after the current selection. A found item is
     * scrolled to the top edge (offset 0) and selected; -1 leaves both the scroll and the
     * selection unchanged.
     */
    public void scrollToNext(View view) {
        int position = mAdapter.getSelectedPosition();
        int nextPosition = mAdapter.findNextSelectable(position + 1);
        if (nextPosition != -1) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(nextPosition, 0);
            }
            mAdapter.selectPosition(nextPosition);
        }
    }

    /**
     * Mirror of scrollToNext: the search runs backward from the position before the selection, and
     * -1 means no earlier selectable item exists.
     */
    public void scrollToPrevious(View view) {
        int position = mAdapter.getSelectedPosition();
        int nextPosition = mAdapter.findPreviousSelectable(position - 1);
        if (nextPosition != -1) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(nextPosition, 0);
            }
            mAdapter.selectPosition(nextPosition);
        }
    }

    /**
     * Returns the product of the adapter's selected item, or null before the list and adapter
     * exist. When that product is null, the method also stores the most visible position in
     * lastPosition and scans the visible range, but every path still returns the same product
     * value.
     */
    @Override
    public Product createDefaultItem() {
        if (mRecyclerView != null && mAdapter != null) {
            TicketItem item = mAdapter.getSelectedItem();

            Product product = item.getItem();
            if (product == null) {
                ArrayList<TicketItem> adapterList = mAdapter.getItemsCopy();

                int firstPosition = findMostVisibleItem();

                this.lastPosition = firstPosition;

                // findMostVisibleItem can return -1, so the value is clamped to 0 before it is
                // used as a list index.
                if(lastPosition < 0) {
                    lastPosition = 0;
                }

                //Find valid ticket
                int lastVisible = -1;
                if (mRecyclerView != null && mAdapter != null) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        // The last completely visible position is preferred; when there is none,
                        // the last partly visible position is used.
                        int firstVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                        lastVisible = layoutManager.findLastVisibleItemPosition();

                        if (firstVisible != -1) {
                            lastVisible = firstVisible;
                        } else if (lastVisible != -1) {
                            lastVisible = lastVisible;
                        }
                    }
                }

                if(lastVisible < 0) {
                    lastVisible = 0;
                }

                if (adapterList.size() > 0) {
                    if(adapterList.size() > lastVisible) {
                        // Checks items from lastPosition up to, but not including, lastVisible,
                        // and stops at the first one valid now. With lastPosition 0 and
                        // lastVisible 2, items 0 and 1 are checked.
                        for(int i = lastPosition; i < lastVisible; i++) {
                            TicketItem adaptItem = adapterList.get(i);
                            if (!adaptItem.isValidNow()) {
                                continue;
                            } else {
                                return product;
                            }
                        }
                        return product;
                    }

                    return product;
                } else {
                    return product;
                }
            }
            return product;
        }
        return null;
    }

    /**
     * show=false only stops tracking. show=true sizes the items to the list height and sets the
     * arrows from the last active index, so index 1 or higher (two or more active items) shows
     * them. It then refreshes, unless mSkipRefresh is pending, in which case it only clears it.
     */
    @Override
    public void onPageStateChanged(boolean show, int scrollingState) {
        if (show) {
            if (!mWasShown) {
                mWasShown = true;
            }

            //Set height for item views here if needed.
            if (mAdapter != null && mRecyclerView != null) {
                mAdapter.setMinimumItemHeight(mRecyclerView.getHeight());
            }

            if (mAdapter != null && mAdapter.getLastActiveIndex() >= 1) {
                mFloatingActionButtons.setVisibility(View.VISIBLE);
            } else {
                mFloatingActionButtons.setVisibility(View.GONE);
            }

            if (!mSkipRefresh) {
                // Activity and location tracking run only while active items exist; with none,
                // hideProgress stops both.
                boolean showProgress = (getItemCount() > 0);
                if (showProgress) {
                    ActivityTracker tracker = ActivityTracker.getInstance();
                    tracker.startTracking(getActivity());
                    if (mTrackingHelper != null) {
                        mTrackingHelper.start();
                    }

                    ArrayList<Product> adapterList;
                    if (mAdapter != null) {
                        adapterList = mAdapter.getAllProducts();
                    } else {
                        adapterList = new ArrayList<>();
                    }

                    //Make sure we have activated hce nfc
                    boolean hasHceKitcatNfc = false;
                    // Looks for any product whose NFC type is "hce_kitkat_nfc-a_iso-dep". If one
                    // exists and the device's NFC is switched off, a dialog offers to open
                    // wireless settings. mNfcAdapter is null on devices without NFC, which skips
                    // the prompt.
                    if (adapterList.size() > 0) {
                        for (int i = 0; i < adapterList.size(); i++) {
                            Product product = adapterList.get(i);
                            if (product.getNfcType().equals("hce_kitkat_nfc-a_iso-dep")) {
                                hasHceKitcatNfc = true;
                                break;
                            }
                        }
                    }

                    if (hasHceKitcatNfc) {
                        if (mEnableNfcDialog) {
                            if (mNfcAdapter != null) {
                                if (!mNfcAdapter.isEnabled()) {
                                    // The flag is cleared before the dialog is shown, so a dialog
                                    // that throws is not retried on later shows either.
                                    mEnableNfcDialog = false;
                                    try {
                                        DialogUtils.showNfcDialog(getParentFragmentManager(), R.string.nfc_is_not_in_use, R.string.nfc_goto_settings,
                                                R.string.dlg_common_button_yes, R.string.dlg_common_button_cancel,
                                                (dialog, which) -> {
                                                    if (which == DialogInterface.BUTTON_POSITIVE)
                                                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                                                });
                                    } catch (Exception e) {
                                        Log.e(TAG, "ensureNFCIsOn exception", e);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    hideProgress();
                }

                // scrollingState is passed on as updateViews flags, see the note there about
                // values 1 and 2.
                updateViews(scrollingState);
            } else {
                // A cancelled repurchase skips exactly one refresh; clearing the flag here lets
                // the next show refresh normally.
                mSkipRefresh = false;
            }
        } else {
            hideProgress();
        }
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ProductsListFragment() {
    }

    /**
     * Creates and attaches the location tracker here, because onStart reattaches it and
     * onPageStateChanged starts it. It then broadcasts a refresh with cache policy "force_cache"
     * and no progress indicator.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mTrackingHelper = new LocationTracker();
        mTrackingHelper.attach(getActivity());

        DisplayMetrics displayMetrics = new DisplayMetrics();

        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }

        broadcastRefresh("force_cache", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;

        // One load is posted at a time: mPosted is cleared again when it fails or ends (FragmentResetCallback). It runs
        // 500 ms later on the main looper.
        if (!PaymentManager.getInstance().isLoggedIn() && !mPosted) {
            mPosted = true;
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                PaymentManager.getInstance().loadProducts(createPaymentCallback());
            }, 500);
        }
    }

    /**
     * Ignored once the view is gone, since the adapter and views belong to it. A null query is
     * still converted, and then a PlaceholderItem is put at index 0 unless one is already present.
     */
    @Override
    public void onDataChanged(ProductQuery productQuery) {
        if(getView() == null) {
            Log.e(TAG, "View a is null. Just return.");
            return;
        }

        ArrayList<Product> products = Product.fromQuery(productQuery);
        if (productQuery == null) {
            boolean hasPlaceHolder = false;
            for (Product p : products) {
                if (p instanceof PlaceholderItem) {
                    hasPlaceHolder = true;
                    break;
                }
            }
            if (!hasPlaceHolder) {
                products.add(0, new PlaceholderItem());
            }
        }

        // Selection is realigned with mode 0 after the new list is set, and updateViews(3)
        // recomputes visibility without changing history expansion.
        mAdapter.setProducts(products);
        scrollToSelected(mRecyclerView, 0);

        // A null query always leaves at least the placeholder in the list, so it sets mNoProducts
        // to false and the empty card is not shown for it.
        if (products.size() > 0) {
            mNoProducts = false;
        } else {
            mNoProducts = true;
        }

        updateViews(3);
    }


    /**
     * A content-type of "x-consumergetfile" opens the file viewer with "value" as FILE_ID; any
     * other type opens WebFragmentActivity with "value" as its url. Request code 123 has no case
     * in onActivityResult.
     */
    private synchronized void openWebLink(JSONObject jsonObject) {
        Intent intent = null;

        String type = jsonObject.optString("content-type", "");
        if (type.equals("x-consumergetfile")) {
            String url = jsonObject.optString("value");
            intent = new Intent(getContext(), ConsumerGetFileWebViewActivity.class);
            intent.putExtra("FILE_ID", url);
        } else {
            String url = jsonObject.optString("value");
            intent = new Intent(getContext(), WebFragmentActivity.class);
            intent.putExtra("url", url);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 123);
    }

    /**
     * Works only when logged in; otherwise an error dialog is shown. An empty "value" falls back
     * to the purchase's transaction id. Exceptions while launching are swallowed. A cancelled
     * result for request 4321 sets mSkipRefresh.
     */
    private void openRePurchase(final JSONObject jsonObject, final Product product) {
        if (PaymentManager.getInstance().isLoggedIn()) {
            try {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                String url = jsonObject.optString("value");
                if (url.isEmpty()) {
                    //If no value is defined, use transaction id
                    url = product.getPurchase().getTransactionId();
                }

                Intent intent = new Intent();
                intent.setClass(activity, RePurchaseActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("PRODUCT", product);
                intent.putExtra("TRANSACTION_ID", url);
                startActivityForResult(intent,4321);
            } catch (Exception e) {
            }
        } else {
            DialogUtils.showErrorMessage(getParentFragmentManager(), 0, R.string.web_page_error);
        }
    }

    /**
     * Parses the comma-separated "method" field. Priority is finger, then camera, then the
     * showDrawArea flag, then a plain request, so "camera,finger" opens the draw area. For
     * "selfstamp" links with no method, both flags are false and payProduct runs with action
     * "selfstamp", taken from the link's type.
     */
    private synchronized void handleAction(final JSONObject jsonObject, final View view,
                                           Product product, boolean showDrawArea, boolean confirm) {

        if (getActivity() == null) {
            return;
        }

        String methods = jsonObject.optString("method", "");
        ArrayList<String> methodArray = methods.isEmpty() ? new ArrayList<String>() :
                (ArrayList<String>) android.support.v4.media.session.AppHelpers.splitCommaList(methods);

        boolean useFinger = false;
        boolean useCamera = false;
        for (String m : methodArray) {
            if (m.equals("finger")) {
                useFinger = true;
            }

            if (m.equals("camera")) {
                useCamera = true;
            }
        }

        // In the finger and camera paths, showDrawArea becomes the "start" stamp flag. confirm
        // wraps the step in an "are you sure" dialog and proceeds only on the positive button.
        if (useFinger)
        {
            if (confirm) {
                DialogUtils.showConfirmDialog(getActivity().getSupportFragmentManager(), null, getString(R.string.dialog_are_you_sure), (d, w) ->
                {
                    if (w == DialogInterface.BUTTON_POSITIVE) {
                        showDrawArea(product, showDrawArea);
                    }
                });
            } else {
                showDrawArea(product, showDrawArea);
            }
        }
        else if(useCamera)
        {
            if (confirm) {
                DialogUtils.showConfirmDialog(getActivity().getSupportFragmentManager(), null, getString(R.string.dialog_are_you_sure), (d, w) ->
                {
                    if (w == DialogInterface.BUTTON_POSITIVE) {
                        startCaptureActivity(view, product, showDrawArea);
                    }
                });
            } else {
                startCaptureActivity(view, product, showDrawArea);
            }
        }
        else if(showDrawArea)
        {
            // Here confirm is passed on rather than handled, because confirmAndPurchase shows its
            // own dialog after its busy and throttle checks.
            confirmAndPurchase(view, product, confirm);
        }
        else
        {
            String type = jsonObject.optString("type", "");
            payProduct(view, product, type);
        }
    }

    /**
     * Shares the link's "value" as plain text through a chooser. The link's "code" is checked only
     * for emptiness, and an empty code stops sharing.
     */
    private synchronized void shareTicket(JSONObject jsonObject) {
        JSONObject jsonLink = jsonObject.optJSONObject("link");
        if (jsonLink != null) {
            String code = jsonLink.optString("value");
            if (jsonLink.optString("code").isEmpty()) {
                return;
            }

            if (getActivity() == null) {
                return;
            }

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.share_ticket_code));
            sendIntent.putExtra(Intent.EXTRA_TEXT, code);
            sendIntent.setType("text/plain");

            String dialogTitle = getResources().getString(R.string.share_ticket_code);

            startActivity(Intent.createChooser(sendIntent, dialogTitle));
        }
    }

    /**
     * The callback receives this fragment so it can reset its state, such as mPosted, when the
     * load ends.
     */
    private ActionCallback createPaymentCallback() {
        return new FragmentResetCallback(this);
    }

    /**
     * Sends a local broadcast through PaymentManager's context, so it works without an attached
     * activity. A null cachePolicy leaves that extra out; showProgress is always included.
     */
    final synchronized void broadcastRefresh(String cachePolicy, boolean showProgress) {
        Intent intent = new Intent("ProductsListFragment.ACTION_ON_REFRESH_TICKET");
        if (cachePolicy != null) {
            intent.putExtra("ProductsListFragment.CACHE_POLICY_ID",
                    cachePolicy);
        }
        intent.putExtra("ProductsListFragment.REFRESH_VIEW_ID", showProgress);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(PaymentManager.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * Counterpart of the start calls in onPageStateChanged; stops both the activity tracker and
     * the location tracker.
     */
    private void hideProgress() {
        ActivityTracker tracker = ActivityTracker.getInstance();
        tracker.stopTracking(getActivity());
        if (mTrackingHelper != null) {
            mTrackingHelper.stop();
        }
    }

    /**
     * Sends the product's purchase request with the given action.
     */
    private synchronized void payProduct(final View v, final Product p, String action) {
        // Only one request at a time: a second tap returns here until mBusy is cleared.
        if (mBusy) {
            return;
        }
        mBusy = true;

        // The exact-class check means subclasses of DisplayTextLayout are not disabled or given a
        // loading state.
        if (v.getClass() == DisplayTextLayout.class) {
            DisplayTextLayout textView = (DisplayTextLayout) v;
            textView.disable();
            textView.showLoading();
        }

        // The request is keyed by the purchase's transaction id, and action is passed through
        // unchanged, such as "selfstamp" from handleAction.
        String paymentId = p.getPurchase().getTransactionId();
        PaymentManager.getInstance().sendRequest(new FragmentRetryCallback(this),
                paymentId,
                null, action, null, null);
    }

    /**
     * Throttles stamping. With mLastRefresh 10000 and time 13000, the difference of 3000 is under
     * 5000, so the call returns silently; at 15000 it proceeds. Math.abs also blocks the call when
     * the clock has moved backwards by less than 5 s.
     */
    private synchronized void confirmAndPurchase(final View v, final Product p, boolean confirm) {
        if (mBusy) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        long time = ClockSource.getInstance().currentTimeMillis();

        if (mLastRefresh > 0) {
            if (Math.abs(time - mLastRefresh) < 5000L) {
                return;
            }
        }

        if (confirm) {
            DialogUtils.showConfirmDialog(getActivity().getSupportFragmentManager(), null, getString(R.string.dialog_are_you_sure), (d, w) ->
            {
                if (w == DialogInterface.BUTTON_POSITIVE) {
                    stampTicket(v, p);
                }
            });
        } else {
            stampTicket(v, p);
        }
    }

    /**
     * Needs all four views and the adapter. It shows the list when active items exist and the
     * empty card otherwise, and always hides the waiting view and border.
     */
    private void updateEmptyState() {
        if (mListFrame == null || mEmptyView == null || mWaitForProductsView == null) {
            return;
        }

        if (mAdapter == null) {
            return;
        }

        if (mBorderLayout == null) {
            return;
        }

        if (mAdapter.getActiveCount() <= 0) {
            mListFrame.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mListFrame.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }

        mWaitForProductsView.setVisibility(View.GONE);
        mBorderLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the border and waiting view and hides the list and empty card; updateEmptyState
     * reverses this.
     */
    private void showWaitingState() {
        if (mListFrame == null || mEmptyView == null || mWaitForProductsView == null) {
            return;
        }

        if (mBorderLayout == null) {
            return;
        }

        mBorderLayout.setVisibility(View.VISIBLE);
        mWaitForProductsView.setVisibility(View.VISIBLE);
        mListFrame.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * stampCode adds STAMP_ACTION "start" to the intent. Request code 1 is what onActivityResult
     * uses to clear mCaptureActivityStarted.
     */
    private void startCaptureActivity(final View v, final Product p, boolean stampCode) {
        if (p == null) {
            Log.e(TAG, "product is null, return");
            return;
        }

        if (mCaptureActivityStarted) {
            Log.e(TAG, "mCaptureActivityStarted, return");
            return;
        }

        if (v.getClass() == DisplayTextLayout.class) {
            DisplayTextLayout textView = (DisplayTextLayout) v;
            textView.disable();
            textView.showLoading();
        }

        Intent intent = new Intent(getContext(),
                CaptureActivity.class);
        intent.putExtra("product", p);
        if (stampCode) {
            intent.putExtra("STAMP_ACTION", "start");
        }

        // The flag is set only once the intent is built, so the earlier null-product return does
        // not leave it set.
        mCaptureActivityStarted = true;
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 1);
    }

    /**
     * Run the alignment logic.
     *
     * @param wantedMode scroll state; 0 and 2 update the selection
     */
    final void scrollToSelected(RecyclerView recyclerView, int wantedMode) {
        //Update selected position if needed.
        if(recyclerView != null) {
            // The selection is clamped to the last active index. With 3 active items, most visible
            // 5 selects 2 and most visible 1 selects 1. A -1 keeps the current selection, and mode
            // 1 never changes it.
            int additionalItems = mAdapter.getActiveCount();

            if(wantedMode == 0 || wantedMode == 2) {
               if(additionalItems > 1) {
                   int position = findMostVisibleItem();
                   lastPosition = position;
                   if(position == -1) {
                       ; 
                   } else {
                       if (position < additionalItems) {
                           mAdapter.selectPosition(position);
                       } else {
                           mAdapter.selectPosition(additionalItems - 1);
                       }
                   }
               } else if(additionalItems == 1) {
                   mAdapter.selectPosition(0);
               }
            }
        }
    }

    /**
     * A stamp of the same product within 600000 ms (ten minutes) of the stored time reuses that
     * time, so the timestamp and the reference "code_timestamp" stay the same. With stored 1000000
     * and now 1300000, the difference is 300000, so 1000000 is reused.
     */
    private synchronized void stampTicket(final View v, final Product p) {
        long currentTime = ClockSource.getInstance().currentTimeMillis();
        String productCode = p.getCode();
        String key = "stamp_start" + productCode;
        mBusy = true;
        if (v.getClass() == DisplayTextLayout.class) {
            DisplayTextLayout textView = (DisplayTextLayout) v;
            textView.disable();
            textView.showLoading();
        }

        // mLastRefresh takes the real current time before any reuse, so the 5 s throttle in
        // confirmAndPurchase counts from this tap.
        mLastRefresh = currentTime;

        PreferenceStore store = PaymentManager.getInstance().getSettingsStore().getPreferenceStore();
        long lastStampTime = store.getLong(key, -1);

        if (lastStampTime > 0) {
            if (Math.abs(currentTime - lastStampTime) < 600000L) {
                currentTime = lastStampTime;
            }
        }

        ClockSource cs = ClockSource.getInstance();
        String timestamp = cs.formatTimestamp(currentTime);
        String reference = productCode + "_" + timestamp;
        // The stored time is written back, and a reused time stays the same, so the ten-minute
        // window runs from the first stamp rather than sliding with each tap.
        store.putLong(key, currentTime);
        HashMap offlineParams = new HashMap();
        offlineParams.put("timestamp", timestamp);
        offlineParams.put("reference", reference);
        Set<String> stampKeys = store.getStringSet("transaction_stamp_keys");
        // Every stamp key is added to the "transaction_stamp_keys" set, which lists the
        // per-product keys written to the store.
        stampKeys.add(key);
        store.putStringSet("transaction_stamp_keys", stampKeys);
        PaymentManager.getInstance().sendRequest(
                new FragmentRetryCallbackAlt(this),
                p.getPurchase().getTransactionId(),
                null, "start", null, offlineParams);
    }

    /**
     * Counts only active items, and is 0 before the adapter exists.
     */
    private int getItemCount() {
        int count = 0;

        if (mAdapter != null) {
            count = mAdapter.getActiveCount();
        }
        return count;
    }

    /**
     * Dispatches on the product's content type: "x-consumergetfile" opens the file viewer, adding
     * TIME_SYNC_LIMIT_ID only when it is above 0; "x-url" opens the web page; anything else opens
     * the barcode dialog. jsonObject is used only by the barcode path.
     */
    private synchronized void openProduct(JSONObject jsonObject, Product ticketProduct) {
        String productUrl;
        Intent intent;
        if (ticketProduct == null) {
            return;
        }

        final String type = ticketProduct.getContentType();
        if (type.equals("x-consumergetfile")) {
            String url = ticketProduct.getValue();
            intent = new Intent(getContext(), ConsumerGetFileWebViewActivity.class);
            intent.putExtra("FILE_ID", url);
            if (ticketProduct.getTimeSyncLimitId() > 0) {
                intent.putExtra("TIME_SYNC_LIMIT_ID", ticketProduct.getTimeSyncLimitId());
            }
            intent.putExtra("WEB_FRAG_TAG_ID", "ExtHtmlTicket");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 123);
        } else if (type.equals("x-url")) {
            productUrl = ticketProduct.getValue();
            intent = new Intent(getContext(), WebFragmentActivity.class);
            intent.putExtra("url", productUrl);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 123);
        } else {
            // The dialog reference is cleared by its callback, so onDetach dismisses only a dialog
            // that is still open.
            mBarcodeDialog = BarcodeDialog.show(getActivity(), getParentFragmentManager(),
                    ticketProduct, jsonObject, (d, w) -> {
                        mBarcodeDialog = null;
                    });
        }
    }

    public void setListener(ActivityBindingListener listener) {
        mActivityBindingListener = listener;
    }

    /**
     * Shows the waiting state only while the fragment is started or resumed.
     */
    @Override
    public void onListReady() {
        Log.e(TAG, "handleFailed");
        if (mResumed) {
            showWaitingState();
        }
    }

    /**
     * Only false has an effect here: it stops tracking. true does nothing.
     */
    @Override
    public void setLoading(boolean loading) {
        if (!loading) {
            hideProgress();
        }
    }

    /**
     * Request 1 ends a capture, so another can start. Request 4321 cancelled sets mSkipRefresh for
     * the next show. Any other code, including 123, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1: {
                mCaptureActivityStarted = false;
                System.gc();
                break;
            }
            case 4321: {
                if (resultCode == Activity.RESULT_CANCELED) {
                    mSkipRefresh = true;
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The CHANGING transition type is enabled on the root so that layout changes caused by the
        // visibility switches below are animated.
        View view = inflater.inflate(R.layout.fragment_products_list,
                container, false);

        ((ViewGroup) view.findViewById(R.id.root)).getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

        FloatingActionButton down = view.findViewById(R.id.down_fab);
        FloatingActionButton up = view.findViewById(R.id.up_fab);

        mFloatingActionButtons = (RelativeLayout) view.findViewById(R.id.fabs);
        mFloatingActionButtons.setVisibility(View.GONE);

        Button showProductsButton = view.findViewById(R.id.showProductsButton);
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this.getContext());

        // The click handler uses fields that are assigned further down this method; this works
        // because clicks can only happen after onCreateView returns.
        showProductsButton.setOnClickListener(v ->
        {
            mListFrame.setVisibility(View.VISIBLE);
            mWaitForProductsView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            mBorderLayout.setVisibility(View.VISIBLE);
        });

        mBorderLayout = (RelativeLayout) view.findViewById(R.id.border);

        mBorderLayout.setVisibility(View.GONE);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.product_display_list);

        // Keeps up to 4 offscreen item views before they are handed to the recycled pool.
        mRecyclerView.setItemViewCacheSize(4);

        if (getActivity() != null) {
            DividerItemDecoration divider = new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL);
            mRecyclerView.addItemDecoration(divider);
        }

        mListFrame = (FrameLayout) view.findViewById(R.id.listFrame);

        mEmptyView = (CardView) view.findViewById(R.id.emptyView);
        mWaitForProductsView = (LinearLayout) view.findViewById(R.id.waitForProductsView);

        // Set the adapter
        mRecyclerView.setLayoutManager(new IgnoreErrorsLinearLayoutManager(this, getActivity()));

        // Turning off change animations stops items from cross-fading when the adapter reports
        // changes.
        SimpleItemAnimator defaultAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        if (defaultAnimator != null) {
            defaultAnimator.setSupportsChangeAnimations(false);
        }

        mAdapter = new ProductsAdapter();

        mRecyclerView.setAdapter(mAdapter);

        RecyclerSetup setup = new RecyclerSetup();
        setup.attachTo(mRecyclerView);

        mHistoryButton = (Button) view.findViewById(R.id.historyButton);
        FormatUtils.tintDrawables(mHistoryButton.getCompoundDrawablesRelative(),
                ContextCompat.getColor(getActivity(), R.color.app_button_icon_color));

        // Expands history, then returns to the first item and selects it. Unlike updateViews, the
        // arrows are shown here when at least one active item exists. Exceptions are swallowed.
        mHistoryButton.setOnClickListener(v -> {
            try {
                mListFrame.setVisibility(View.VISIBLE);
                mWaitForProductsView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
                mAdapter.setHistoryExpanded(true);
                mAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(0);
                mAdapter.selectPosition(0);
                if (mAdapter != null && getItemCount() > 0) {
                    mFloatingActionButtons.setVisibility(View.VISIBLE);
                } else {
                    mFloatingActionButtons.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
        });

        Button shopButton = view.findViewById(R.id.shopButton);
        FormatUtils.tintDrawables(shopButton.getCompoundDrawablesRelative(),
                ContextCompat.getColor(getActivity(), R.color.app_button_icon_color));

        shopButton.setOnClickListener(this::onShopClick);

        mRecyclerView.addOnScrollListener(new RecyclerScrollListener(this));
        down.setOnClickListener(this::scrollToNext);
        up.setOnClickListener(this::scrollToPrevious);

        mAdapter.setHistoryListener(() -> {
            toggleShowAll();
        });

        // Link types are dispatched when both the product and the link exist; unknown types are
        // ignored. "feedback" opens repurchase only when singleSelect is non-null. "start" and
        // "start-confirm" pass showDrawArea true, and "start-confirm" adds confirmation.
        mAdapter.setSelectionListener((ticketItem, jsonObject, clickedView, singleSelect) ->
        {
            Product ticketProduct = ticketItem.getItem();

            JSONObject jsonLink = jsonObject.optJSONObject("link");
            if (ticketProduct != null && jsonLink != null) {
                switch (jsonLink.optString("type")) {
                    case "geo":
                        ErrorDialogHelper.openGeo(getActivity(), jsonLink);
                        break;
                    case "url":
                        ErrorDialogHelper.openUrl(getActivity(), jsonLink);
                        break;
                    case "webview":
                        openWebLink(jsonLink);
                        break;
                    case "feedback":
                        if(singleSelect != null) {
                            openRePurchase(jsonLink, ticketProduct);
                        }
                        break;
                    case "barcode":
                        openProduct(jsonObject, ticketProduct);
                        break;
                    case "sharecode":
                        shareTicket(jsonObject);
                        break;

                    case "start":
                        handleAction(jsonLink, clickedView, ticketProduct, true, false);
                        break;
                    case "start-confirm":
                        handleAction(jsonLink, clickedView, ticketProduct, true, true);
                        break;
                    case "selfstamp":
                        handleAction(jsonLink, clickedView, ticketProduct, false, false);
                        break;
                }
            }

            // The item's own "type" is checked separately from the link switch, so "barcode" here
            // also opens the product.
            if (jsonObject.optString("type").equals("barcode")) {
                openProduct(jsonObject, ticketProduct);
            }


            // Scrolls the tapped item into view. Any exception from the index lookup or the scroll
            // is logged and not rethrown.
            try {
                int position = mAdapter.indexOfItem(ticketItem);
                RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                if(layoutManager != null) {
                    layoutManager.smoothScrollToPosition(mRecyclerView, new RecyclerView.State(), position);
                } 
            } catch (Exception ex) {
                Log.e(TAG, "Exception in smoothScrollToPosition", ex);
            }
        });

        //Set height for item views here if needed.
        if (mAdapter != null && mRecyclerView != null) {
            // This is set again in onStart and on each shown-page event, since the list may not be
            // measured yet at this point.
            mAdapter.setMinimumItemHeight(mRecyclerView.getHeight());
        }

        return view;
    }

    /**
     * Clears mResumed so that a late onListReady does not touch the waiting state.
     */
    @Override
    public void onDestroy() {
        mResumed = false;

        super.onDestroy();
    }

    /**
     * Removes the selection listener and unbinds the adapter before the view is released, so item
     * callbacks no longer reach this fragment.
     */
    @Override
    public void onDestroyView() {
        if (mAdapter != null) {
            mAdapter.setSelectionListener(null);
        }

        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }

        super.onDestroyView();
    }

    /**
     * Dismisses a barcode dialog that is still open; a failed dismiss is only logged.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        try {
            if (mBarcodeDialog != null) {
                mBarcodeDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception when dismissing barcode dialog");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reattaches the tracker created in onAttach to the current activity, then resets the list to
     * its first item and selects it.
     */
    @Override
    public void onStart() {
        super.onStart();

        mTrackingHelper.attach(getActivity());
        //Set height for item views here if needed.
        if (mAdapter != null && mRecyclerView != null) {
            mAdapter.setMinimumItemHeight(mRecyclerView.getHeight());

            mRecyclerView.scrollToPosition(0);
            mAdapter.selectPosition(0);
        }

        mResumed = true;
    }

    /**
     * Clears mResumed once the fragment is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();

        mResumed = false;
    }

    /**
     * mResumed is set as soon as the view exists, before onStart or onResume run.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mResumed = true;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
}
