/*
 * Hosts the main ticket screen: one activity that switches a bottom navigation bar between tab
 * fragments kept in a SparseArray keyed by menu item id. onCreate wires views, listeners, a wake
 * lock and local broadcast receivers. initializeSession (static, called with the activity) then
 * builds the fragments and the view model, and attaches observers, in a fixed order.
 * refreshOnResume refreshes purchase data, the ongoing ticket notification and the background-data
 * alert. onPause and checkSessionTimeout share a stored timestamp, read under the PinLockManager
 * lock, to decide when the session timeout runnable runs.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import common.map.marker.util.ErrorLogger;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.NetworkPolicy;

import api.PaymentManager;
import api.product.Product;
import api.product.ProductQuery;
import api.model.PurchaseResult;
import api.purchase.PreferenceStore;
import api.purchase.VirtualConsumerManager;
import app.util.ClockSource;
import app.util.LocationFinder;

import java.util.ArrayList;
import java.util.List;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.NotificationProcessActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo.ServiceInfoFragment2;
import net.valdeza.turunjoukkoliikenne.activities.ui.shareable.ShareableActivity;
import net.valdeza.turunjoukkoliikenne.config.AppConfig;
import net.valdeza.turunjoukkoliikenne.fragments.RouteMapFragment;
import net.valdeza.turunjoukkoliikenne.fragments.SettingsFragment;
import net.valdeza.turunjoukkoliikenne.fragments.WebPageFragment;
import net.valdeza.turunjoukkoliikenne.fragments.VirtualUserSettingsFragment;
import net.valdeza.turunjoukkoliikenne.fragments.WebShopFragment;
import net.valdeza.turunjoukkoliikenne.services.TicketNfcCardService;
import net.valdeza.turunjoukkoliikenne.utils.ActivityTracker;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.valdeza.turunjoukkoliikenne.utils.PinLockManager;
import net.valdeza.turunjoukkoliikenne.utils.ToastMessage;
import net.payiq.tickets.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Tab switching works by hiding and showing fragments that stay added to R.id.container. Only the
 * visible fragment is allowed to reach RESUMED; the hidden ones are capped at STARTED.
 */
public class MainActivity extends FragmentActivity {

    private static final String TAG = "MainActivity";
    /**
     * Static, so it is shared by every instance of this activity; onDestroy unregisters a receiver
     * only when it is still listed here.
     */
    private static List registeredReceivers = new ArrayList();
    /**
     * Static and shared across instances; it is acquired in onCreate and released in
     * showWebShopFragment once the shop tab is set up.
     */
    private static PowerManager.WakeLock wakeLock = null;
    /**
     * Maps a bottom navigation menu item id to its BaseTicketFragment. The value passed to
     * setScrollPosition is that same menu id, and it serves as the key.
     */
    private SparseArray fragmentsByMenuId = new SparseArray();
    private BottomNavigationView bottomNavigation;
    private LinearLayout reloadButtonContainer;
    private LinearLayout alertButtonContainer;
    private ViewGroup fragmentContainer;
    MainActivityViewModel viewModel = null;
    /**
     * Passed as the scroll flag to handleTransaction from refreshOnResume, and reset to false once
     * the products list has been scrolled after a completed purchase.
     */
    boolean fastLogin = false;
    private boolean emailVerifyShown = false;
    /**
     * The fragment now shown. applyTransitionAnimation and onBottomNavigationItemSelected read it,
     * so it must be set before either runs.
     */
    private BaseTicketFragment currentFragment = null;
    private BaseTicketFragment previousFragment = null;
    private Dialog exitDialog = null;
    /**
     * When true, initializeSession reloads the shop page once and then clears the flag.
     */
    boolean reloadTransactions = false;
    boolean reloadUser = false;
    boolean reloadTransactionsFlag = false;
    /**
     * Read from the FAST_LOGIN intent extra in onCreate and handed to the view model's setLoggedIn
     * in initializeSession.
     */
    private boolean fastLoginFlag = false;
    /**
     * Once set by ten logo taps it stays true for this activity instance, and stops FLAG_SECURE
     * from being added again on tab switches.
     */
    private boolean screenshotsEnabled = false;
    private int logoTapCount = 0;
    private ImageView toolbarLogo;
    private Handler handler;
    /**
     * Created in onCreate before checkSessionTimeout can post it; the handler is cleared of any
     * earlier callbacks before each post.
     */
    private Runnable sessionTimeoutRunnable;
    /**
     * Each receiver and callback gets this activity at construction, so they must be unregistered
     * or dropped when the activity is destroyed.
     */
    private BroadcastReceiver reloadUserReceiver = new ReloadUserReceiver(this);
    private BroadcastReceiver reloadWebShopReceiver = new WebShopReloadReceiver(this);
    private BroadcastReceiver pinLockReceiver = new PinLockReceiver(this);
    private BroadcastReceiver purchaseCompletedReceiver = new PurchaseCompletedReceiver(this);
    private BroadcastReceiver refreshTicketReceiver = new RefreshTicketReceiver(this);
    ActivityBindingListener ticketNfcListener = new ActivityBindingListenerImpl(this);
    ActivityRefreshCallback serviceInfoListener = new ActivityRefreshCallbackImpl(this);

    /**
     * Adds the products list tab at most once, since it returns early when one is already
     * registered. If active products exist, it makes the list the visible, resumed tab. Otherwise
     * it adds the list hidden at STARTED. It reads viewModel and currentFragment, so
     * initializeSession calls it only after both are set.
     */
    private void showProductsFragment() {
        if (this.getProductsFragment() != null) {
            return;
        }
        ProductsListFragment productsListFragment = new ProductsListFragment();
        // The menu id is stored first so that getScrollPosition can be used as the SparseArray key
        // and for tab selection.
        productsListFragment.setScrollPosition(R.id.menu_products);
        this.fragmentsByMenuId.put(productsListFragment.getScrollPosition(), productsListFragment);
        Lifecycle.State startedState = Lifecycle.State.STARTED;
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container, productsListFragment, "fragmentProducts");
        ProductQuery productQuery = null;
        // The purchase result may be missing or carry a query of another type; a failed cast is
        // logged and the query stays null.
        if ((PurchaseResult) this.viewModel.getResultData().getValue() != null) {
            try {
                productQuery = (ProductQuery) ((PurchaseResult) this.viewModel.getResultData().getValue()).getQuery();
            } catch (Exception e) {
                ErrorLogger.log(" ", e, "MainActivity");
            }
        }
        // getActiveProducts is given the query, which may be null. A non-empty result means there
        // are tickets to show, so the list is brought to the front.
        if (Product.getActiveProducts(productQuery).size() > 0) {
            fragmentTransaction.setMaxLifecycle(productsListFragment, Lifecycle.State.RESUMED);
            fragmentTransaction.show(productsListFragment);
            this.applyTransitionAnimation(productsListFragment, fragmentTransaction);
            // The fragment being replaced is hidden and capped at STARTED, so only the list stays
            // RESUMED.
            BaseTicketFragment baseTicketFragment = this.currentFragment;
            fragmentTransaction.hide(baseTicketFragment);
            fragmentTransaction.setMaxLifecycle(baseTicketFragment, startedState);
            this.currentFragment = productsListFragment;
            // currentFragment is already the list here, so the navigation listener sees the same
            // menu id and does not run a second switch.
            this.bottomNavigation.setSelectedItemId(productsListFragment.getScrollPosition());
        } else {
            // With no active tickets, the list is still added so that later refreshes can reach
            // it, but it stays hidden behind the current tab.
            fragmentTransaction.setMaxLifecycle(productsListFragment, startedState);
            fragmentTransaction.hide(productsListFragment);
        }

        // The commit runs immediately so that the fragment exists before its listener is set on
        // the next line.
        fragmentTransaction.commitNowAllowingStateLoss();
        productsListFragment.setListener(this.ticketNfcListener);
    }

    /**
     * Creates the shop tab as the first fragment of a session; it clears the fragment map, so
     * every other tab has to be added after it. The shop is shown at once and becomes
     * currentFragment, which later tab switches and animations rely on.
     */
    private void showWebShopFragment() {
        if (this.getShopFragment() != null) {
            return;
        }
        this.fragmentsByMenuId.clear();
        Bundle bundle = new Bundle();
        WebShopFragment webShopFragment = new WebShopFragment();
        // The arguments tell the shop page to open its product view with the user logged in.
        bundle.putString("command", "product");
        bundle.putBoolean("set_user_login", true);
        webShopFragment.setArguments(bundle);
        webShopFragment.setScrollPosition(R.id.menu_shop);
        this.fragmentsByMenuId.put(webShopFragment.getScrollPosition(), webShopFragment);
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container, webShopFragment, "fragmentWebShop");
        fragmentTransaction.setMaxLifecycle(webShopFragment, Lifecycle.State.RESUMED);
        fragmentTransaction.show(webShopFragment);
        this.currentFragment = webShopFragment;
        // Once the shop is up, the wake lock taken in onCreate and the keep-screen-on flag are
        // both dropped.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        fragmentTransaction.commitNowAllowingStateLoss();
        // The tab is selected after the commit; currentFragment already matches, so the navigation
        // listener does nothing more.
        this.bottomNavigation.setSelectedItemId(webShopFragment.getScrollPosition());
    }

    /**
     * Reacts to a purchase or data change. A non-null key schedules a reload, with the key
     * "cache_rules" turned into null first. A null key reads the current purchase result and
     * refreshes the notification and the tabs from it.
     */
    final void handleTransaction(String string, boolean scrollProducts) {
        // The stored wait keys are dropped on every call, whichever branch follows.
        PaymentManager.getInstance().getSettingsStore().getPreferences().remove("transaction_wait_keys");
        if (string != null) {
            // For example, refreshOnResume passes "cache_rules", which ends up as
            // scheduleReloadFor(null); any other key is passed through unchanged.
            if (string.equals("cache_rules")) {
                string = null;
            }

            this.viewModel.scheduleReloadFor(string);
        } else {
            PurchaseResult purchaseResult = (PurchaseResult) this.viewModel.getResultData().getValue();
            if (purchaseResult != null) {
                ProductQuery query = null;
                try {
                    query = (ProductQuery) ((PurchaseResult) this.viewModel.getResultData().getValue()).getQuery();
                    // If the live result has no query, the stored current result from the view
                    // model is tried as a fallback.
                    if (query == null) {
                        PurchaseResult currentResult = this.viewModel.loadCurrentResult();
                        if (currentResult != null)
                            query = (ProductQuery) currentResult.getQuery();
                    }
                } catch (Exception e) {
                    ErrorLogger.log(" ", e, "MainActivity");
                }
                // The notification is updated whether or not the purchase is complete; a null
                // query leaves it untouched.
                this.updateTicketNotification(query);
                // Only a completed purchase refreshes the products list and the shop; with
                // scrollProducts set, the list also gets a page-state change and fastLogin is
                // reset.
                if (purchaseResult.isComplete()) {
                    if (this.getProductsFragment() != null) {
                        this.getProductsFragment().onDataChanged(query);
                        if (scrollProducts) {
                            this.getProductsFragment().onPageStateChanged(true, 3);
                            this.fastLogin = false;
                        }
                    }

                    if (this.getShopFragment() != null) {
                        this.getShopFragment().refreshItems();
                    }
                }
            } else {
                // A missing result clears the pending state in the products list, reloads the shop
                // items and shows the purchase error dialog with that null result.
                if (this.getProductsFragment() != null) {
                    this.getProductsFragment().clearPending();
                }
                if (this.getShopFragment() != null) {
                    this.getShopFragment().refreshItems();
                }
                ErrorDialogHelper.showPurchaseError(this.getSupportFragmentManager(), this, purchaseResult);
            }
        }
    }

    /**
     * If the products tab is hidden, selecting its menu item lets the navigation listener run the
     * switch; if it is already current, only its page state is updated.
     */
    final void reselectProductsTab() {
        if (this.getProductsFragment() != null) {
            if (this.getProductsFragment() != this.currentFragment) {
                this.bottomNavigation.setSelectedItemId(this.getProductsFragment().getScrollPosition());
            } else {
                this.getProductsFragment().onPageStateChanged(true, 2);
            }
        }
    }

    /**
     * Selecting the menu item goes through onBottomNavigationItemSelected, which does the switch;
     * nothing happens when no shop fragment exists.
     */
    static void selectShopTab(MainActivity mainActivity) {
        if (mainActivity.getShopFragment() != null) {
            mainActivity.bottomNavigation.setSelectedItemId(mainActivity.getShopFragment().getScrollPosition());
        }
    }

    /**
     * On Android P and newer, the data usage settings screen is opened; on older versions, the
     * wireless settings screen. Request code 0 gets no special handling in onActivityResult.
     */
    static void openDataUsageSettings(MainActivity mainActivity) {
        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? new Intent("android.settings.DATA_USAGE_SETTINGS") : new Intent("android.settings.WIRELESS_SETTINGS");
        mainActivity.startActivityForResult(intent, 0);
    }

    /**
     * The choice is saved, and refreshOnResume reads it back to keep the alert hidden even when
     * data is restricted.
     */
    static void setAlertButtonHidden(MainActivity mainActivity, boolean hidden) {
        mainActivity.alertButtonContainer.setVisibility(hidden ? View.GONE : View.VISIBLE);
        PaymentManager.getInstance().getSettingsStore().setBackgroundDataHidden(hidden);
    }

    /**
     * Builds a session on the activity's monitor. The order matters: the shop fragment sets
     * currentFragment first, and the view model exists before showProductsFragment reads its
     * result data. The observers are attached before fastLogin starts loading.
     */
    static void initializeSession(MainActivity mainActivity) {
        synchronized (mainActivity) {
            // Any fragments from an earlier session are paused and dropped first, because
            // showWebShopFragment clears the map as well.
            mainActivity.clearFragments();
            mainActivity.showWebShopFragment();
            // The service info, map and account tabs are added hidden here, after the shop tab has
            // been registered.
            mainActivity.addServiceFragments();
            TicketNfcCardService.setCurrentTicket(new NfcTicketProvider(mainActivity));
            // ViewModelProvider ties the view model to this activity, so it is obtained here and
            // not in onCreate.
            mainActivity.viewModel = new ViewModelProvider(mainActivity).get(MainActivityViewModel.class);
            mainActivity.viewModel.setLoading(false);
            mainActivity.viewModel.setLoggedIn(mainActivity.fastLoginFlag);
            mainActivity.viewModel.getResultData().observe(mainActivity, new ResultDataObserver(mainActivity));
            mainActivity.viewModel.getLoadingData().observe(mainActivity, new LoadingObserver(mainActivity));
            mainActivity.viewModel.getProductData().observe(mainActivity, new LoginStateObserver(mainActivity));
            mainActivity.showProductsFragment();
            // The exit dialog is built here; until this runs, onBackPressed has no dialog to show
            // and logs the exception instead.
            mainActivity.exitDialog = mainActivity.createExitDialog();
            // The channel is registered under the same id, "ProductsChannel", that
            // updateTicketNotification uses.
            mainActivity.createNotificationChannel2();
            if (mainActivity.reloadTransactions) {
                BaseTicketFragment shop = mainActivity.getShopFragment();
                if (shop != null) {
                    WebPageFragment fragment = (WebPageFragment) shop;
                    fragment.reload();
                    fragment.resetScroll();
                }
                mainActivity.reloadTransactions = false;
            }
            mainActivity.viewModel.fastLogin();
            // A stored share code, when present and non-empty, opens ShareableActivity on top with
            // request code 8881.
            String code = PaymentManager.getInstance().getSettingsStore().getSharecode();
            if (code != null && !code.isEmpty()) {
                Intent intent = new Intent();
                intent.setClass(mainActivity, ShareableActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("SHARECODE", code);
                mainActivity.startActivityForResult(intent, 8881);
            }
            MainActivityViewModel model = mainActivity.viewModel;
            // A payment callback that keeps a reference to the view model is registered with
            // PaymentManager; refreshOnResume registers one as well.
            PaymentManager.getInstance().addPaymentCallback(new AlwaysAcceptCallback(model));
        }
    }

    /**
     * Refreshes state when the activity comes back. It re-registers payment callbacks, schedules a
     * screen refresh 500 ms later, reloads purchase data, updates the notification and tabs, and
     * recomputes the email notice and the data alert.
     */
    static void refreshOnResume(MainActivity mainActivity, boolean selectProducts) {
        ProductQuery productQuery = null;
        // PaymentManager is given this activity again on each resume.
        PaymentManager.getInstance().registerCallbacks(mainActivity);
        MainActivityViewModel model = mainActivity.viewModel;
        if (model != null) {
            PaymentManager.getInstance().addPaymentCallback(new AlwaysAcceptCallback(model));
        }
        new Handler(mainActivity.getMainLooper()).postDelayed(new ScreenRefreshRunnable(mainActivity), 500L);
        ActivityTracker.getInstance().trackActivity(mainActivity);
        // Any exception in this block is logged, including one from a missing view model or
        // products fragment, and the email notice and alert logic below still run.
        try {
            if (mainActivity.getProductsFragment() != null) {
                mainActivity.showProductsFragment();
            }
            mainActivity.handleTransaction("cache_rules", mainActivity.fastLogin);
            if (mainActivity.viewModel.loadCurrentResult() != null) {
                try {
                    productQuery = (ProductQuery) ((PurchaseResult) mainActivity.viewModel.getResultData().getValue()).getQuery();
                } catch (Exception e) {
                    Log.e("MainActivity", " " + e);
                }
            }
            // The products tab is brought forward only when active tickets exist and the caller
            // asks for it.
            if (productQuery != null && Product.getActiveProducts(productQuery).size() > 0 && selectProducts) {
                mainActivity.reselectProductsTab();
            }
            mainActivity.viewModel.scheduleReloadFor("cache_rules");
            mainActivity.updateTicketNotification(productQuery);
            mainActivity.getProductsFragment().onDataChanged(productQuery);
        } catch (Exception e) {
            Log.e("MainActivity", "Exception when scrolling to view ", e);
        }
        // The email verification toast appears at most once per activity instance, when the
        // pending notice contains "emailverify".
        if (!mainActivity.emailVerifyShown) {
            String notice = PaymentManager.getInstance().getPendingNotice();
            if (!notice.isEmpty() && notice.contains("emailverify")) {
                String message = mainActivity.getString(R.string.common_emailverify_pending);
                ToastMessage.getInstance().show(mainActivity, message, -1, -1);
                mainActivity.emailVerifyShown = true;
            }
        }
        boolean backgroundDataHidden = PaymentManager.getInstance().getSettingsStore().isBackgroundDataHidden();
        // The alert shows only when data is restricted and the user has not hidden it. For
        // example, restricted data with the hide box ticked keeps it GONE.
        boolean showAlert = !backgroundDataHidden && PaymentManager.getInstance().isDataRestricted();
        mainActivity.alertButtonContainer.setVisibility(showAlert ? View.VISIBLE : View.GONE);
    }

    /**
     * Picks the slide direction by comparing the menu positions of the current and target tabs.
     * For example, a switch from position 0 to position 2 uses the right-side animations, while
     * equal positions or a switch to the left use the left-side ones. currentFragment must not be
     * null here.
     */
    private void applyTransitionAnimation(BaseTicketFragment baseTicketFragment, FragmentTransaction fragmentTransaction) {
        int currentId = this.currentFragment.getScrollPosition();
        int targetPosition = this.getMenuItemPosition(baseTicketFragment.getScrollPosition());
        int currentPosition = this.getMenuItemPosition(currentId);
        int in = currentPosition < targetPosition ? R.anim.switch_right_in : R.anim.switch_left_in;
        int out = currentPosition < targetPosition ? R.anim.switch_right_out : R.anim.switch_left_out;
        fragmentTransaction.setCustomAnimations(in, out);
    }

    /**
     * Posts a low-key ongoing notification while active tickets exist, and cancels every
     * notification from this app when none do. A null query changes nothing.
     */
    private void updateTicketNotification(ProductQuery productQuery) {
        if (productQuery == null) {
            return;
        }
        // The loop keeps the longest remaining validity in milliseconds among the products valid
        // now. It takes the product name only when the list holds exactly one product.
        ArrayList<Product> arrayList = Product.getActiveProducts(productQuery);
        if (arrayList.size() > 0) {
            long longestRemaining = 0L;
            String name = "";
            for (Product product : arrayList) {
                // Products not valid at the current clock time do not add to the timeout or the
                // name.
                if (!product.isValidAt(ClockSource.getInstance().currentTimeMillis()))
                    continue;
                // For example, two valid tickets ending 10 and 30 minutes from now give
                // longestRemaining = 1,800,000 ms.
                long remaining = ClockSource.getInstance().currentTimeMillis();
                if (remaining > 0L) {
                    remaining = product.getEndTime() - remaining;
                }
                if (longestRemaining < remaining) {
                    longestRemaining = remaining;
                }
                if (arrayList.size() != 1) continue;
                name = product.getName();
            }
            String string = this.getString(R.string.show_tickets);
            String contentText = string;
            // A single named ticket gives "<show> <name>"; several tickets keep the generic
            // show-tickets text.
            if (!name.isEmpty() && arrayList.size() == 1) {
                contentText = this.getString(R.string.show) + " " + name;
            }
            Intent intent = new Intent(this, NotificationProcessActivity.class);
            // Tapping the notification opens NotificationProcessActivity; request code 0 and no
            // flags are used.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            NotificationCompat.Builder nb = new NotificationCompat.Builder(this, "ProductsChannel");
            nb.setSmallIcon(R.drawable.logo_notification);
            nb.setContentTitle(this.getString(R.string.app_name));
            nb.setContentText(contentText);
            nb.setPriority(-1);
            nb.setContentIntent(pendingIntent);
            // The notification is set to dismiss itself when the longest-valid ticket would
            // expire; if no product was valid now, longestRemaining stays 0.
            nb.setTimeoutAfter(longestRemaining);
            nb.setDefaults(0);
            nb.setSound(null);
            nb.setAutoCancel(false);
            // Id 0 is fixed, so each call replaces the previous notification and does not stack a
            // new one.
            NotificationManagerCompat.from(this).notify(0, nb.build());
        } else {
            NotificationManagerCompat.from(this).cancelAll();
        }
    }

    /**
     * Adds the optional tabs hidden at STARTED, each only if its menu id is not yet in the map, so
     * repeated calls add no duplicates. Service info and map depend on config switches and
     * non-empty server values. The account tab is always added, in one of two forms.
     */
    public void addServiceFragments() {
        // The service info is fetched and checked twice, once to decide whether the menu item is
        // shown and once before the fragment is built.
        if (AppConfig.getInstance().isEnabled("SHOW_SERVICE_INFO")) {
            String serviceInfo = PaymentManager.getInstance().getServiceInfo();
            if (serviceInfo != null && serviceInfo.length() > 0) {
                if (this.fragmentsByMenuId.get(R.id.menu_info) == null) {
                    String currentServiceInfo = PaymentManager.getInstance().getServiceInfo();
                    if (currentServiceInfo != null && currentServiceInfo.length() > 0) {
                        ServiceInfoFragment2 serviceInfoFragment = new ServiceInfoFragment2();
                        serviceInfoFragment.setScrollPosition(R.id.menu_info);
                        this.fragmentsByMenuId.put(serviceInfoFragment.getScrollPosition(), serviceInfoFragment);
                        serviceInfoFragment.setParentCallback(this.serviceInfoListener);
                        this.showFragment(serviceInfoFragment, "fragmentServiceInfo");
                    }
                }
                this.bottomNavigation.getMenu().findItem(R.id.menu_info).setVisible(true);
            }
        }
        // The map tab needs both the SHOW_MAP_VIEW switch and a non-empty target URL, which is
        // passed to the fragment as "target_url".
        if (AppConfig.getInstance().isEnabled("SHOW_MAP_VIEW")) {
            String targetUrl = PaymentManager.getInstance().getTargetUrl();
            if (targetUrl != null && targetUrl.length() > 0) {
                if (this.getMapFragment() == null) {
                    RouteMapFragment routeMapFragment = new RouteMapFragment();
                    Bundle bundle = new Bundle();
                    String currentTargetUrl = PaymentManager.getInstance().getTargetUrl();
                    if (currentTargetUrl != null && currentTargetUrl.length() > 0) {
                        bundle.putString("target_url", currentTargetUrl);
                        routeMapFragment.setArguments(bundle);
                        routeMapFragment.setScrollPosition(R.id.menu_map);
                        this.fragmentsByMenuId.put(routeMapFragment.getScrollPosition(), routeMapFragment);
                        this.showFragment(routeMapFragment, "fragmentMap");
                    }
                }
                this.bottomNavigation.getMenu().findItem(R.id.menu_map).setVisible(true);
            }
        }
        // Virtual-login users get VirtualUserSettingsFragment and everyone else gets
        // SettingsFragment; both use menu_account and the tag "fragmentSettings".
        if (VirtualConsumerManager.getInstance().hasVirtualLogin()) {
            if (this.fragmentsByMenuId.get(R.id.menu_account) == null) {
                BaseTicketFragment fragment = new VirtualUserSettingsFragment();
                fragment.setScrollPosition(R.id.menu_account);
                this.fragmentsByMenuId.put(fragment.getScrollPosition(), fragment);
                this.showFragment(fragment, "fragmentSettings");
            }
        } else if (this.fragmentsByMenuId.get(R.id.menu_account) == null) {
            BaseTicketFragment fragment2 = new SettingsFragment();
            fragment2.setScrollPosition(R.id.menu_account);
            this.fragmentsByMenuId.put(fragment2.getScrollPosition(), fragment2);
            this.showFragment(fragment2, "fragmentSettings");
        }
    }

    /**
     * Hidden toggle, wired only when ALLOW_DEMO_SCREENSHOTS is enabled. The tenth tap, and every
     * tap after it, shows the toast and clears FLAG_SECURE.
     */
    public void onLogoClick(View view) {
        if (++this.logoTapCount >= 10) {
            Toast.makeText(this, "Screenshots are now enabled!", Toast.LENGTH_LONG).show();
            this.screenshotsEnabled = true;
            try {
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } catch (Exception e) {
                Log.e(TAG, "Could not set window flags", e);
            }
        }
    }

    /**
     * Switches tabs when the chosen menu id differs from the current fragment's. It sets window
     * security and the map reload button, moves lifecycle caps from the old fragment to the new
     * one, and updates the previous and current fragments. It always returns true, so the item is
     * shown as selected.
     */
    public boolean onBottomNavigationItemSelected(MenuItem menuItem) {
        int menuId = menuItem.getItemId();
        menuItem.getTitle().toString();
        BaseTicketFragment fragment = this.currentFragment;
        // With no current fragment, before initializeSession has run, no switch happens.
        if (fragment != null && fragment.getScrollPosition() != menuId) {
            // Only the map tab shows the reload button and allows screenshots; every other tab
            // restores FLAG_SECURE unless the demo toggle was used.
            if (menuId == R.id.menu_map && this.reloadButtonContainer != null) {
                this.reloadButtonContainer.setVisibility(View.VISIBLE);
                try {
                    this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } catch (Exception e) {
                    Log.e(TAG, "Could not set window flags", e);
                }
            } else {
                if (this.reloadButtonContainer != null) {
                    this.reloadButtonContainer.setVisibility(View.GONE);
                }
                if (!screenshotsEnabled) {
                    try {
                        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    } catch (Exception e) {
                        Log.e(TAG, "Could not set window flags", e);
                    }
                }
            }
            try {
                FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
                // The target comes from the map; any failure during the switch is logged and
                // currentFragment keeps its old value.
                BaseTicketFragment baseTicketFragment = (BaseTicketFragment) this.fragmentsByMenuId.get(menuId);
                this.currentFragment.setLoading(false);
                // The outgoing tab drops to STARTED and the incoming one is allowed to reach
                // RESUMED in the same transaction.
                fragmentTransaction.setMaxLifecycle(this.currentFragment, Lifecycle.State.STARTED);
                fragmentTransaction.setMaxLifecycle(baseTicketFragment, Lifecycle.State.RESUMED);
                this.applyTransitionAnimation(baseTicketFragment, fragmentTransaction);
                fragmentTransaction.hide(this.currentFragment);
                fragmentTransaction.show(baseTicketFragment);
                fragmentTransaction.commitNowAllowingStateLoss();

                // The products list gets a page-state change, while other tabs are put into their
                // loading state.
                if (baseTicketFragment instanceof ProductsListFragment) {
                    baseTicketFragment.onPageStateChanged(true, 2);
                } else {
                    baseTicketFragment.setLoading(true);
                }
                baseTicketFragment.onSelectionChanged();
                // previousFragment is updated only after the transaction has committed.
                this.previousFragment = this.currentFragment;
                this.currentFragment = baseTicketFragment;
            } catch (Exception e) {
                Log.e(TAG, "Exception when switching fragments", e);
            }
        }
        return true;
    }

    /**
     * Builds the restricted-background-data dialog each time it is opened. Its close and settings
     * buttons and its hide checkbox get listeners that hold the dialog or checkbox.
     */
    public void showBackgroundDataDialog(View view) {
        final Dialog dialog = new Dialog(this, R.style.AppCompatDialogStyle);
        try {
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // requestFeature must run before setContentView, and any failure while styling the
                // window is ignored.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        } catch (Exception e) {
        }
        dialog.setContentView(R.layout.dialog_restricted_background_data);

        Button button = dialog.findViewById(R.id.buttonClose);
        button.setOnClickListener(new CloseDialogListener(this, dialog));

        button = (Button) dialog.findViewById(R.id.buttonPhoneSettings);
        button.setOnClickListener(new OpenPhoneSettingsListener(this, dialog));

        CheckBox checkBox = dialog.findViewById(R.id.checkboxGoAway);
        // The checkbox starts from the stored hide preference, so it matches what refreshOnResume
        // uses.
        checkBox.setChecked(PaymentManager.getInstance().getSettingsStore().isBackgroundDataHidden());
        checkBox.setOnClickListener(new GoAwayCheckListener(this, checkBox));

        dialog.show();
    }

    /**
     * When the current fragment reports that it can scroll up, back does nothing more here;
     * otherwise the exit dialog is shown.
     */
    @Override
    public void onBackPressed() {
        try {
            if (this.currentFragment != null && this.currentFragment.canScrollUp()) return;
            this.exitDialog.show();
        } catch (Exception e) {
            Log.e("MainActivity", ErrorLogger.buildMessage("Exception ").append(e.getMessage()).toString());
        }
    }

    /**
     * Sets up the window, the wake lock, views, listeners and receivers, and reads the launch
     * extras. The fragments and the view model are built later, in initializeSession.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        android.support.v4.media.session.AppHelpers.setStatusBarColor(this, R.color.statusBarColor);
        // Keep-screen-on stays set until showWebShopFragment clears it along with the wake lock.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (AppConfig.getInstance().isEnabled("ALLOW_DEMO_SCREENSHOTS")) {
            toolbarLogo = findViewById(R.id.toolbar_logo);
            toolbarLogo.setOnClickListener(this::onLogoClick);
        }
        try {
            PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            // The static wake lock is created again on each onCreate. Its timeout of 60 * 1000 *
            // 1000 ms is 60,000,000 ms, about 16.7 hours.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "AppMain::MainWLTag");
            if (wakeLock != null) {
                wakeLock.acquire(60 * 1000 * 1000L);
            } else {
                Log.e(TAG, "Acquiring a lock failed");
            }
        } catch (Exception e) {
            Log.e(TAG, ErrorLogger.buildMessage("Acquiring power manager for a lock failed. ").append(e.getMessage()).toString());
        }
        this.bottomNavigation = this.findViewById(R.id.bottom_navigation);
        this.reloadButtonContainer = this.findViewById(R.id.reload_button);
        this.alertButtonContainer = this.findViewById(R.id.alert_button);
        this.fragmentContainer = this.findViewById(R.id.container);
        ErrorDialogHelper.setupBackground(this);
        ErrorDialogHelper.loadBackgroundImage(this, (ImageView) findViewById(R.id.mainBackgroundImage), "background_main", NetworkPolicy.OFFLINE);
        boolean languageChangeRestart = false;
        android.support.v4.media.session.AppHelpers.startLocationFinder(this);
        this.bottomNavigation.setOnNavigationItemSelectedListener(this::onBottomNavigationItemSelected);
        Intent intent = this.getIntent();
        if (intent != null) {
            // FAST_LOGIN feeds the logged-in state in initializeSession, and
            // LANGUAGE_CHANGE_RESTART skips the session timeout check below.
            this.fastLoginFlag = intent.getBooleanExtra("FAST_LOGIN", false);
            languageChangeRestart = intent.getBooleanExtra("LANGUAGE_CHANGE_RESTART", false);
        }
        ActivityTracker.getInstance().trackActivity(this);

        // Screens are protected from capture by default; screenshotsEnabled is still false at this
        // point in a new instance.
        if (!screenshotsEnabled) {
            try {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } catch (Exception e) {
                Log.e(TAG, "Could not set window flags", e);
            }
        }
        if (this.reloadButtonContainer != null) {
            this.reloadButtonContainer.setOnClickListener(view -> {
                if (this.getMapFragment() != null) {
                    this.getMapFragment().resetScroll();
                }
            });
        }
        if (this.alertButtonContainer != null) {
            this.alertButtonContainer.setOnClickListener(this::showBackgroundDataDialog);
        }
        // Each receiver is registered with LocalBroadcastManager and recorded in the static list,
        // so onDestroy unregisters only what was registered.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.purchaseCompletedReceiver, new IntentFilter("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED"));
        registeredReceivers.add(this.purchaseCompletedReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(this.refreshTicketReceiver, new IntentFilter("ProductsListFragment.ACTION_ON_REFRESH_TICKET"));
        registeredReceivers.add(this.refreshTicketReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(this.reloadUserReceiver, new IntentFilter("RELOAD_USER"));
        registeredReceivers.add(this.reloadUserReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(this.reloadWebShopReceiver, new IntentFilter("RELOAD_WEBSHOP"));
        registeredReceivers.add(this.reloadWebShopReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(this.pinLockReceiver, new IntentFilter("APP_PIN_LOCK"));
        registeredReceivers.add(this.pinLockReceiver);
        if (AppConfig.getInstance().isEnabled("HIDE_MAIN_TITLE")) {
            ((LinearLayout) this.findViewById(R.id.layout_toolbar_title)).setVisibility(View.INVISIBLE);
        }
        if (intent != null) {
            this.reloadTransactionsFlag = intent.getBooleanExtra("RELOAD_TRANSACTIONS", false);
        }
        handler = new Handler(getMainLooper());
        FragmentManager tempFm = getSupportFragmentManager();
        // The runnable is built before checkSessionTimeout because that method may post it.
        sessionTimeoutRunnable = new SessionTimeoutRunnable(this, this, tempFm);
        if (!languageChangeRestart) {
            this.checkSessionTimeout();
        }
    }

    /**
     * Unregisters the listed receivers, cancels pending view model work, pauses and drops the tab
     * fragments, and clears the fragment references. Exceptions from unregistering are logged so
     * that the cleanup below still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            // Only the purchase and refresh receivers are nulled after they are unregistered; the
            // other three keep their references.
            if (this.purchaseCompletedReceiver != null && registeredReceivers.contains(this.purchaseCompletedReceiver)) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(this.purchaseCompletedReceiver);
                registeredReceivers.remove(this.purchaseCompletedReceiver);
                this.purchaseCompletedReceiver = null;
            }
            if (this.refreshTicketReceiver != null && registeredReceivers.contains(this.refreshTicketReceiver)) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(this.refreshTicketReceiver);
                registeredReceivers.remove(this.refreshTicketReceiver);
                this.refreshTicketReceiver = null;
            }
            if (this.pinLockReceiver != null && registeredReceivers.contains(this.pinLockReceiver)) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(this.pinLockReceiver);
                registeredReceivers.remove(this.pinLockReceiver);
            }
            if (this.reloadUserReceiver != null && registeredReceivers.contains(this.reloadUserReceiver)) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(this.reloadUserReceiver);
                registeredReceivers.remove(this.reloadUserReceiver);
            }
            if (this.reloadWebShopReceiver != null && registeredReceivers.contains(this.reloadWebShopReceiver)) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(this.reloadWebShopReceiver);
                registeredReceivers.remove(this.reloadWebShopReceiver);
            }
        } catch (Exception e) {
            Log.e(TAG, "onDestroy unregister Exception", e);
        }
        // viewModel is assigned in initializeSession, so it is null if the session was never
        // set up.
        if (this.viewModel != null) {
            this.viewModel.cancelPending();
        }
        // clearFragments also empties the container view, so no tab views outlive the activity.
        this.clearFragments();
        this.currentFragment = null;
        this.previousFragment = null;
        super.onDestroy();
    }

    /**
     * Records when the activity left the foreground, for checkSessionTimeout. It also gives up
     * this activity's preferred card emulation service.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Virtual-login users never time out, so no timestamp is written for them.
        if (!VirtualConsumerManager.getInstance().hasVirtualLogin()) {
            synchronized (PinLockManager.getInstance()) {
                PreferenceStore preferenceStore = PaymentManager.getInstance().getSettingsStore().getPreferences();
                if (preferenceStore.contains("timeout")) {
                    // The timestamp is written only when a timeout preference exists, under the
                    // same lock that checkSessionTimeout reads it with.
                    preferenceStore.putLong("timeStamp", ClockSource.getInstance().currentTimeMillis());
                }
            }
        }

        try {
            // unsetPreferredService exists from Lollipop onward; a device without NFC returns a
            // null adapter and is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
                if (adapter != null) {
                    CardEmulation.getInstance(adapter).unsetPreferredService(this);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error setting NFC default", e);
        }
    }

    /**
     * Before Android Q, the resume work runs 100 ms after onResume; from Q onward,
     * onTopResumedActivityChanged runs it instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            new Handler(this.getMainLooper()).postDelayed(new ResumeRunnable(MainActivity.this), 100L);
        }
    }


    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
    }


    @Override
    public void onTopResumedActivityChanged(boolean isTopResumed) {
        super.onTopResumedActivityChanged(isTopResumed);
        // From Q onward, several activities can be resumed at once, so the work runs only when
        // this activity becomes the top resumed one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isTopResumed) {
            new Handler(this.getMainLooper()).postDelayed(new ResumeRunnable(MainActivity.this), 100L);
        }
    }

    /**
     * Compares the time since the onPause timestamp with the stored timeout in minutes. On expiry,
     * it removes PIN dialogs and queues the timeout runnable 500 ms later.
     */
    public void checkSessionTimeout() {
        if (VirtualConsumerManager.getInstance().hasVirtualLogin()) {
            return;
        }
        boolean timedOut = false;
        synchronized (PinLockManager.getInstance()) {
            PreferenceStore preferenceStore = PaymentManager.getInstance().getSettingsStore().getPreferences();
            if (preferenceStore.contains("timeout")) {
                long timeStamp = preferenceStore.getLong("timeStamp", 0L);
                // For example, a timeout of 5 with the app left 6 minutes earlier gives 360,000 >
                // 300,000, so the session times out. A missing timestamp reads as 0, so any
                // timeout setting counts as expired.
                long timeoutMinutes = preferenceStore.getInt("timeout", 0);
                if (ClockSource.getInstance().currentTimeMillis() - timeStamp > timeoutMinutes * 60L * 1000L) {
                    timedOut = true;
                }
            }
        }
        if (timedOut) {
            this.dismissPinDialogs();
            // Every pending callback on this handler is dropped first, so only one timeout
            // runnable stays queued.
            this.handler.removeCallbacksAndMessages(null);
            this.handler.postDelayed(sessionTimeoutRunnable, 500L);
        }
    }


    /**
     * From Android O, notifications need a channel; this one has no sound, lights or vibration.
     */
    private void createNotificationChannel2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence charSequence = this.getString(R.string.app_name);
            String string = "";
            // The channel is built with importance 3, but setImportance changes it to 2 before
            // registration, so 2 is the value used.
            NotificationChannel notificationChannel = new NotificationChannel("ProductsChannel", charSequence, 3);
            notificationChannel.setDescription(string);
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);
            notificationChannel.setSound(null, null);
            notificationChannel.setImportance(2);
            notificationChannel.setLockscreenVisibility(1);
            NotificationManager notificationManager = this.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Returns the index of the menu item with the given id, or 0 when it is missing or the
     * navigation view is null.
     */
    private int getMenuItemPosition(int menuId) {
        int position = 0;
        if (this.bottomNavigation != null) {
            Menu menu = this.bottomNavigation.getMenu();
            for (int i = 0; i < menu.size(); ++i) {
                MenuItem menuItem = menu.getItem(i);
                if (menuItem.getItemId() != menuId) continue;
                position = i;
                break;
            }
        }
        return position;
    }


    /**
     * These getters return null when their tab has not been added, and callers check for that.
     */
    private BaseTicketFragment getMapFragment() {
        return (BaseTicketFragment) this.fragmentsByMenuId.get(R.id.menu_map);
    }

    final BaseTicketFragment getProductsFragment() {
        return (BaseTicketFragment) this.fragmentsByMenuId.get(R.id.menu_products);
    }

    final BaseTicketFragment getShopFragment() {
        return (BaseTicketFragment) this.fragmentsByMenuId.get(R.id.menu_shop);
    }

    /**
     * Adds a tab hidden and capped at STARTED; it becomes RESUMED only when
     * onBottomNavigationItemSelected switches to it.
     */
    private void showFragment(BaseTicketFragment baseTicketFragment, String string) {
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container, baseTicketFragment, string);
        fragmentTransaction.setMaxLifecycle(baseTicketFragment, Lifecycle.State.STARTED);
        fragmentTransaction.hide(baseTicketFragment);
        // Unlike the shop and product tabs, this commit is queued and does not run at once.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Builds the exit confirmation dialog once per session, with cancel and confirm listeners that
     * hold the dialog.
     */
    private Dialog createExitDialog() {
        final Dialog dialog = new Dialog(this, R.style.AppCompatDialogStyle);
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Window styling failures are ignored; requestFeature has to come before
            // setContentView.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
        }

        dialog.setContentView(R.layout.dialog_app_exit);
        ((TextView) dialog.findViewById(R.id.exit_header)).setText(R.string.close_application);
        ((TextView) dialog.findViewById(R.id.exit_message)).setText(R.string.dlg_exit_message);

        Button button = dialog.findViewById(R.id.buttonCancel);
        button.setOnClickListener(new CancelExitListener(this, dialog));

        button = (Button) dialog.findViewById(R.id.buttonOk);
        button.setText(this.getResources().getString(R.string.dlg_exit_title));
        button.setOnClickListener(new ConfirmExitListener(this, dialog));

        return dialog;
    }

    /**
     * Removes each dialog fragment tagged "AppPinDialog" at once, so a PIN prompt does not stay on
     * screen when the session timeout runs.
     */
    public synchronized void dismissPinDialogs() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof DialogFragment) {
                String tag = fragment.getTag();
                if (tag != null && tag.equals("AppPinDialog")) {
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.remove(fragment);
                    fragmentTransaction.commitNowAllowingStateLoss();
                }
            }
        }
    }



    /**
     * Wrapping the base context here applies the app's locale before any resources are loaded.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapContext(base));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The background is set up again on every start, and location updates resume; onStop stops
     * them again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            ErrorDialogHelper.setupBackground(this);
            ErrorDialogHelper.loadBackgroundImage(this, (ImageView) findViewById(R.id.mainBackgroundImage), "background_main", NetworkPolicy.OFFLINE);
        } catch (Exception e) {
            Log.e(TAG, "exception in reloading bg", e);
        }
        LocationFinder.getInstance().resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocationFinder.getInstance().stop();
    }

    /**
     * Pauses each stored tab, detaches WebPageFragment callbacks, then empties the map and the
     * container view. initializeSession and onDestroy both rely on it.
     */
    public void clearFragments() {
        for (int i = 0; i < this.fragmentsByMenuId.size(); ++i) {
            // iterate by index over the stored fragments; keys are menu item ids
            BaseTicketFragment baseTicketFragment = (BaseTicketFragment) this.fragmentsByMenuId.valueAt(i);
            // WebPageFragment callbacks are detached so a fragment being cleared cannot call back
            // into this activity.
            if (baseTicketFragment instanceof WebPageFragment) {
                ((WebPageFragment) baseTicketFragment).setCallback(null);
            }
            // The instanceof check above is false for null, so a null entry is skipped only here,
            // before onPauseView.
            if (baseTicketFragment == null) continue;
            baseTicketFragment.onPauseView();
        }
        // After this, the getters return null until tabs are added again.
        this.fragmentsByMenuId.clear();
        this.fragmentContainer.removeAllViews();
    }
}
