/*
 * Holds the main screen's LiveData for the result, products, loading state and reload schedule,
 * and drives two self-repeating refresh loops on the main looper. The transaction loop runs
 * scheduleNextReload → scheduleReload → TransactionUpdateTask → TransactionResultCallback →
 * scheduleNextReload. In that loop, the updating flag marks a request in flight and the cache
 * LiveData holds the pending CacheEntry. The shop-info loop runs scheduleShopInfoRefresh →
 * DelayedReloadTask → RefreshCallback → scheduleShopInfoRefresh. ReloadTask is posted one second
 * after construction. It reloads the stored result, which starts the transaction loop when a
 * result exists, and it starts the shop-info loop. onCleared and cancelPending remove all posts
 * and set cleared.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import api.PaymentManager;
import payment.sdk.core.model.ServerResponse;
import payment.sdk.core.network.ResponseCache;
import sdk.core.api.config.FeedbackConfigProvider;
import api.product.Product;
import api.product.ProductQuery;
import api.model.PurchaseResult;
import app.util.ClockSource;

import java.util.ArrayList;
import java.util.HashMap;

import net.valdeza.turunjoukkoliikenne.utils.FormatUtils;

public class MainActivityViewModel extends ViewModel {
    /**
     * The TransactionUpdateTask last posted on handler; scheduleReload removes it and posts a new
     * one whenever a sooner reload is accepted.
     */
    private Runnable pendingCallback;
    private MutableLiveData<PurchaseResult> resultLiveData;
    private MutableLiveData productLiveData;
    private MutableLiveData loadingLiveData;
    private MutableLiveData cacheLiveData;
    /**
     * True while a transaction request is in flight. setUpdating and scheduleNextReload both
     * access it under this object's monitor, and while it is set scheduleNextReload does nothing.
     */
    private boolean updating = false;
    /**
     * Set by onCleared. It stops DelayedReloadTask and the 15 s retry for a null query.
     */
    boolean destroyed = false;
    /**
     * handler carries transaction reloads and delayedHandler carries the first load and shop-info
     * refreshes, so clearing everything on handler in scheduleReload leaves the shop-info loop
     * intact.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Handler delayedHandler = new Handler(Looper.getMainLooper());
    private boolean loginSuccesful = false;
    boolean loginPending = false;
    boolean needsRefresh = false;
    /**
     * Set by onCleared and cancelPending. It blocks scheduleNextReload, scheduleReload and
     * TransactionResultCallback.
     */
    boolean cleared = false;
    private Runnable runnable = new ReloadTask(this);

    public MainActivityViewModel() {
        // The first load waits one second and runs on the main looper, so the LiveData.setValue
        // calls it reaches happen on the main thread.
        delayedHandler.postDelayed(runnable, 1000L);
    }

    /**
     * Static so that callbacks can flip the flag; it locks the view model, the same monitor
     * scheduleNextReload reads the flag under.
     */
    static void setUpdating(MainActivityViewModel viewModel, boolean updating) {
        synchronized (viewModel) {
            viewModel.updating = updating;
        }
    }

    static void refreshFromStorage(MainActivityViewModel viewModel) {
        PurchaseResult loadCurrentResult = viewModel.loadCurrentResult();
        // loadCurrentResult already publishes a non-null result; this second setValue also
        // publishes null when nothing is stored.
        viewModel.getResultData().setValue(loadCurrentResult);
        viewModel.scheduleShopInfoRefresh();
    }

    // Reloads at the earliest upcoming product change (start, end, price change or expiry).
    final void scheduleNextReload(ProductQuery productQuery) {
        if (cleared) {
            return;
        }
        boolean isUpdating;
        synchronized (this) {
            isUpdating = updating;
        }
        if (isUpdating) {
            return;
        }
        // No query means either no stored result or a response that was not accepted; in that case
        // a reload is retried in 15 s with the force_cache tag.
        if (productQuery == null) {
            if (!destroyed) {
                scheduleReload(15000L, "force_cache");
            }
            return;
        }
        new ArrayList<>();
        ArrayList listFrom = Product.listFrom(productQuery);
        long referenceTime = productQuery.getReferenceTime();
        long lastUpdated = productQuery.getLastUpdated();
        // Defaults: reload 18,000,000 ms (5 h) after lastUpdated with tag cache_rules. The 18000
        // ms delay survives only if nextReload does not end up positive.
        long nextReload = 18000000L + lastUpdated;
        long delay = 18000L;
        String tag = "cache_rules";
        FormatUtils.formatDuration(referenceTime);
        FormatUtils.formatDuration(lastUpdated);
        for (int i = 0; i < listFrom.size(); i++) {
            Product product = (Product) listFrom.get(i);
            long timeUntilStart = product.timeUntilStart(referenceTime);
            long timeUntilEnd = product.timeUntilEnd(referenceTime);
            long timeUntilLimit;
            // Products without a positive limit get 0, which the > 0 test below skips.
            if (product.getLimit() > 0.0) {
                timeUntilLimit = product.timeUntilLimit(referenceTime);
            } else {
                timeUntilLimit = 0L;
            }
            long expiryTime = product.getExpiryTime();
            if (product.hasSchedule()) {
                if (timeUntilStart > 0L && timeUntilStart < nextReload) {
                    tag = "force_skip_cache";
                    FormatUtils.formatDateTime(timeUntilStart);
                    nextReload = timeUntilStart;
                }
                if (timeUntilEnd > 0L && timeUntilEnd < nextReload) {
                    FormatUtils.formatDateTime(timeUntilEnd);
                    tag = "force_skip_cache";
                    nextReload = timeUntilEnd;
                }
            }
            // The candidate becomes the limit time when that is positive and earlier, otherwise
            // the current nextReload. Expiry then replaces the candidate only if it is positive
            // and smaller.
            if (timeUntilLimit > 0L && timeUntilLimit < nextReload) {
                FormatUtils.formatDateTime(timeUntilLimit);
                tag = "force_skip_cache";
            } else {
                timeUntilLimit = nextReload;
            }
            if (expiryTime > 0L && expiryTime < timeUntilLimit) {
                FormatUtils.formatDateTime(expiryTime);
                tag = "force_skip_cache";
                nextReload = expiryTime;
            } else {
                nextReload = timeUntilLimit;
            }
        }
        FormatUtils.formatDateTime(nextReload);
        FormatUtils.formatDateTime(lastUpdated);
        // Example: lastUpdated 1,000,000 with no products gives delay 18,000,000. One product with
        // expiryTime 1,600,000 gives nextReload 1,600,000, delay 600,000 and tag force_skip_cache.
        // An expiryTime of 900,000 gives -100,000, so the delay becomes 3000.
        if (nextReload > 0L) {
            delay = nextReload - lastUpdated;
            if (delay <= 0L) {
                FormatUtils.formatDateTime(nextReload);
                delay = 3000L;
            }
        }
        FormatUtils.formatDuration(delay);
        scheduleReload(delay, tag);
    }

    private void scheduleReload(long delay, String tag) {
        if (cleared) {
            return;
        }
        // The settings store is refreshed so hasUser reflects the stored user; without a user
        // nothing is scheduled.
        PaymentManager.getInstance().getSettingsStore().refresh();
        if (!PaymentManager.getInstance().getSettingsStore().hasUser()) {
            Log.e("MainActivityVM", "No user exists when reloading transactions!");
            return;
        }
        long currentMillis = ClockSource.getInstance().currentTimeMillis();
        long reloadAt = currentMillis + delay;
        // With no pending entry, a reload is accepted only if it is due within one hour. With a
        // pending entry, it is accepted only if it is due before that entry's timestamp + delay.
        long latestReload = 3600000L + currentMillis;
        CacheEntry cacheEntry = (CacheEntry) getCacheData().getValue();
        if (cacheEntry != null) {
            String key = cacheEntry.key;
            if (key != null) {
                // A pending force_cache tag overrides the new tag, so it survives rescheduling.
                if (key.equals("force_cache")) {
                    tag = "force_cache";
                }
                latestReload = cacheEntry.timestamp + cacheEntry.delay;
            }
        }
        // Example: an entry scheduled at 0 with delay 600,000, followed by a call at 100,000 with
        // delay 200, gives reloadAt 100,200 < 600,000, so the sooner reload replaces it. A 5 h
        // delay with no entry goes past the one-hour cap and is not posted.
        if (reloadAt < latestReload) {
            Runnable pendingCallback = this.pendingCallback;
            if (pendingCallback != null) {
                handler.removeCallbacks(pendingCallback);
                // removeCallbacksAndMessages(null) drops everything queued on handler, leaving
                // only the reload posted below.
                handler.removeCallbacksAndMessages(null);
            }
            // Later calls compare against this entry's due time; TransactionUpdateTask sets it
            // back to null when it runs.
            getCacheData().setValue(new CacheEntry(this, delay, currentMillis, tag));
            this.pendingCallback = new TransactionUpdateTask(this, tag);
            handler.postDelayed(this.pendingCallback, delay);
        }
    }

    final void scheduleShopInfoRefresh() {
        // Posts on delayedHandler, which runs on the main looper; onCleared removes its posts.
        Handler handler = delayedHandler;
        DelayedReloadTask delayedReloadTask = new DelayedReloadTask(this);
        boolean autoRefreshEnabled = PaymentManager.getInstance().isAutoRefreshEnabled();
        long shopInfoTime;
        try {
            // the shop info answer is cached by the client's response cache, not in ApiClient's values
            ServerResponse shopInfo = ResponseCache.getResponse("shopinfo");
            if (shopInfo != null) {
                shopInfoTime = shopInfo.getTimestamp();
            } else {
                shopInfoTime = 0L;
            }
        } catch (Exception e) {
            e.printStackTrace();
            shopInfoTime = 0L;
        }
        long currentMillis = ClockSource.getInstance().currentTimeMillis();
        // Example: shop info cached 2 h ago (age 7,200,000) with auto refresh on posts after
        // 14,400,000 ms. An age outside (0, 6 h] or auto refresh off posts after 500 ms.
        long age = currentMillis - shopInfoTime;
        // Refresh six hours after the cached shop info, otherwise shortly
        handler.postDelayed(delayedReloadTask,
                age <= 21600000L && age > 0L && autoRefreshEnabled ? shopInfoTime + 21600000L - currentMillis : 500L);
    }

    @Override
    protected void onCleared() {
        // Setting destroyed and cleared and emptying both handlers stops both loops, since each
        // loop checks one of these flags before its next request.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        delayedHandler.removeCallbacksAndMessages(null);
        cleared = true;
        handler.removeCallbacksAndMessages(null);
        delayedHandler.removeCallbacksAndMessages(null);
        super.onCleared();
    }

    public void onLoadStarted() {
    }

    /**
     * Created lazily on first access; LoginCallback publishes login errors here.
     */
    public MutableLiveData getProductData() {
        if (productLiveData == null) {
            productLiveData = new MutableLiveData();
        }
        return productLiveData;
    }

    /**
     * Reads the last stored result. When one exists, it reschedules from that result's
     * ProductQuery and publishes it. A null is returned as is.
     */
    PurchaseResult loadCurrentResult() {
        PurchaseResult lastResult = FeedbackConfigProvider.getLastResult();
        if (lastResult != null) {
            scheduleNextReload((ProductQuery) lastResult.getData());
            getResultData().setValue(lastResult);
        }
        return lastResult;
    }

    public void fastLogin() {
        // Runs only after setLoggedIn(true), and only while no login is pending and no refresh is
        // needed; the map carries a new request reference.
        if (loginSuccesful && !loginPending && !needsRefresh) {
            String reference = android.support.v4.media.session.AppHelpers.newRequestReference("login", "MainActivity fastLogin");
            HashMap hashMap = new HashMap<>();
            hashMap.put("reference", reference);
            PaymentManager.getInstance().login(new LoginCallback(this), hashMap, "force_skip_cache", false);
        }
    }

    public MutableLiveData getLoadingData() {
        if (loadingLiveData == null) {
            loadingLiveData = new MutableLiveData();
        }
        return loadingLiveData;
    }

    /**
     * Holds the pending CacheEntry, or null when none is pending; it is created holding null.
     */
    public MutableLiveData getCacheData() {
        if (cacheLiveData == null) {
            (cacheLiveData = new MutableLiveData()).setValue(null);
        }
        return cacheLiveData;
    }

    /**
     * Asks for a reload in 200 ms, subject to the same user check and due-time cap as any
     * scheduleReload call.
     */
    void scheduleReloadFor(String tag) {
        scheduleReload(200L, tag);
    }

    public MutableLiveData<PurchaseResult> getResultData() {
        if (resultLiveData == null) {
            resultLiveData = new MutableLiveData<>();
        }
        return resultLiveData;
    }

    public void setLoggedIn(Boolean loggedIn) {
        // Unboxing makes a null argument throw NullPointerException.
        loginSuccesful = loggedIn;
    }

    public void setLoading(boolean loading) {
        // This uses LiveData.setValue, so it must be called on the main thread.
        getLoadingData().setValue(loading);
    }

    /**
     * Stops both loops like onCleared but leaves destroyed false, so a shop-info refresh reposted
     * after this call still runs.
     */
    public void cancelPending() {
        handler.removeCallbacksAndMessages(null);
        delayedHandler.removeCallbacksAndMessages(null);
        cleared = true;
    }
}
