/*
 * Shows one ticket product full screen, with its barcode, title, validity period, price and a live
 * countdown to its end time. onCreate reads the product from the intent and renders it through
 * updateViews. From onResume, refreshRunnable reposts itself on the shared handler once a second
 * to rerun updateRemainingTime, until stopRefresh removes it in onStop or when the product has
 * expired. Each change to the view model's result data calls reloadProduct, which swaps in the
 * entry with the same id from the new query result and closes the screen once the product is no
 * longer valid at the ClockSource time.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.AppHelpers;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import api.product.Product;
import api.product.ProductQuery;
import api.model.PurchaseResult;
import app.util.ClockSource;
import common.map.marker.util.ErrorLogger;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivityViewModel;
import net.valdeza.turunjoukkoliikenne.services.TicketNfcCardService;
import net.valdeza.turunjoukkoliikenne.utils.ActivityTracker;
import net.valdeza.turunjoukkoliikenne.utils.BarcodeGenerator;
import net.valdeza.turunjoukkoliikenne.utils.FormatUtils;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.valdeza.turunjoukkoliikenne.views.QrCodeController;
import net.payiq.tickets.R;

public class SimpleBarCodeActivity extends AppCompatActivity {

    private TextView titleView;
    private TextView timeView;
    private TextView validFromView, validToView, validityView, amountView;
    private ImageView barcodeImage, validToIcon, amountIcon, validityIcon;
    /**
     * The ticket on screen, first taken from the intent extra "Product"; reloadProduct may replace
     * it with a newer object that has the same id.
     */
    Product product = null;
    private BarcodeGenerator barcodeLoader = null;
    /**
     * No-arg Handler bound to the looper of the thread that builds the activity; refreshRunnable
     * and stopRefresh must use this same instance for removeCallbacks to find the pending post.
     */
    Handler handler = new Handler();
    private MainActivityViewModel viewModel = null;

    // Make sure we update time info periodically
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {

            // Make sure we always run this again
            updateRemainingTime();

            // Reposting itself gives a one-second cycle with no end of its own; only
            // handler.removeCallbacks in stopRefresh ends it.
            handler.postDelayed(refreshRunnable, 1000);
        }
    };



    @Override
    public void onResume() {
        super.onResume();

        Handler mainHandler = new Handler(getMainLooper());
        // The BarCodeResumeTask goes on the main looper with a 500 ms delay, separate from the
        // refresh handler, so stopRefresh does not cancel it.
        mainHandler.postDelayed(new BarCodeResumeTask(this), 500);


        // Starts the one-second refresh loop; onStop removes it, so each return to the foreground
        // starts it again.
        handler.postDelayed(refreshRunnable, 1000);
    }

    // Refresh and update product with the latest result data
    private void reloadProduct()
    {
        // Null means the view model has no result yet; the early return below treats that as still
        // fetching.
        PurchaseResult resultData = viewModel.getResultData().getValue();

        if (null == product)
        {
            stopRefresh();
            finish();
        }

        ProductQuery pq = null;
        // The query is cast to ProductQuery; a failed cast is logged and pq stays null.
        if (null != viewModel.getResultData().getValue())
        {
            try { pq = (ProductQuery)viewModel.getResultData().getValue().getQuery(); }
            catch (Exception e)
            { ErrorLogger.logError(" ", e, "SimpleBarCodeActivity"); }
        }

        // contains all products (including user related ones, purchased by this user). Find if this
        // product is new and use that instead
        if (null == resultData) { return; } // Fetching
        // The product is replaced only on a successful result, by the first entry whose id equals
        // the shown one. For example, a shown product with id "A" is swapped for the query's
        // product "A", which may carry a newer revision or times.
        if (resultData.isSuccessful()) {
            Product selectedProduct = this.product;
            String selectedId = "";
            if (selectedProduct != null) {
                selectedId = selectedProduct.getId();
            }

            for (Product newProduct : pq.getProducts()) {
                if (newProduct.getId().equals(selectedId)) {

                    product = newProduct;
                    break;
                }
            }
        }

        // Validity is checked against ClockSource rather than the device clock directly, and an
        // expired product ends the refresh loop before the screen closes.
        if (!product.isValidAt(ClockSource.getInstance().currentTimeMillis()))
        {
            stopRefresh();
            finish();
            return;
        }

        // Update time/validity of product
        updateViews();
    }

    // Display a new product
    private void updateViews()
    {
        if (product == null) {
            return;
        }

        titleView.setText(product.getTitle());

        final LinearLayout layout = findViewById(R.id.backgroundView);
        // The key joins id, a fixed "0" and revision, so id "A" at revision 3 gives "A_0_3"; a new
        // revision gives a new key for the barcode load.
        final String cacheName = product.getId() + "_" + "0" + "_" + product.getRevision();

        QrCodeController qrController = new QrCodeController(this, barcodeImage, layout, null);

        barcodeLoader.loadBarcode(qrController, product.getPurchase().getCode(),
                                      product.getBarcodeType(),
                                      product.formatBarcode(product.getBarcodeData()),
                                      product.getBarcodeOptions(),
                                      cacheName );

        long startTimeVal = product.getStartTime();

        long endTimeVal = product.getEndTime();
        long validity = product.getValidity();
        long startTime = startTimeVal;
        // If start time is not defined use order time instead
        if (startTimeVal == 0 && product != null) {
            startTime = product.getPurchase().getOrderTime();
        }
        String validityStr = FormatUtils.formatTimeLeft(this, validity);

        String currency = product.getCurrency();
        double amount = product.getAmount();
        String amountText = FormatUtils.formatMoney(this, amount, currency);

        // Both times use numeric date, time and year in the locale set up by attachBaseContext.
        String startTimeStr = DateUtils.formatDateTime(this, startTime,
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |
                        DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
        String endTimeStr = DateUtils.formatDateTime(this, endTimeVal,
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |
                        DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);

        validFromView.setText(startTimeStr);

        // Valid to
        if (endTimeVal > 0)
        {
            validToView.setText(endTimeStr);
            validToIcon.setVisibility(View.VISIBLE);
            validToView.setVisibility(View.VISIBLE);
        }
        else
        {
            validToIcon.setVisibility(View.INVISIBLE);
            validToView.setVisibility(View.INVISIBLE);
        }

        // Free or zero-priced products hide the price row.
        if (amount <= 0) {
            amountView.setVisibility(View.INVISIBLE);
            amountIcon.setVisibility(View.INVISIBLE);
        } else {
            amountView.setVisibility(View.VISIBLE);
            amountIcon.setVisibility(View.VISIBLE);
            amountView.setText(amountText);
        }

        if (validity <= 0)
        {
            validityView.setVisibility(View.INVISIBLE);
            validityIcon.setVisibility(View.INVISIBLE);
        }
        else
        {
            validityView.setVisibility(View.VISIBLE);
            validityIcon.setVisibility(View.VISIBLE);
            validityView.setText(validityStr);
        }

        // Fills the countdown at once instead of waiting for the first refresh tick.
        updateRemainingTime();
    }



    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context so resources and date formats follow the app's chosen locale.
        super.attachBaseContext(LocaleHelper.wrapContext(base));
    }



  

    public void stopRefresh()
    {
        if (null != handler && null != refreshRunnable) {
            handler.removeCallbacks(refreshRunnable);
        }
    }



    public void updateRemainingTime()
    {
        if (null == product) { return; }

        // Expiry during the countdown stops the refresh loop and closes the screen.
        if(!product.isValidAt(ClockSource.getInstance().currentTimeMillis()))
        {
            stopRefresh();
            finish();
        }


        long endTimeVal = product.getEndTime();
        // A negative remainder is clamped to zero: an end time of 10:00:05 at 10:00:10 gives -5000
        // ms, which is shown as 0.
        long timeDiff = (endTimeVal - ClockSource.getInstance().currentTimeMillis());
        if (timeDiff < 0)
        {
            timeDiff = 0;
        }
        String timeLeft = FormatUtils.formatTimeDiff(this, "{timediff}", timeDiff);
        timeView.setText(timeLeft);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
          // requestWindowFeature has to come before setContentView, or Android throws when the
          // feature is requested.
          requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();

        product = (Product) intent.getSerializableExtra("Product");
        // finish() does not stop onCreate, so the rest of this method still runs with a null
        // product; updateViews and updateRemainingTime return early on null.
        if (null == product) {
            finish();
        }

        setContentView(R.layout.activity_simple_barcode);
        AppHelpers.setStatusBarColor(this, R.color.statusBarColor);

        barcodeLoader = new BarcodeGenerator(this);

        barcodeImage = (ImageView) findViewById(R.id.displayBarcodeImage);
        titleView = (TextView) findViewById(R.id.title);
        timeView = (TextView) findViewById(R.id.time);
        validFromView = (TextView) findViewById(R.id.validFromText);
        ImageView validFromIcon = (ImageView) findViewById(R.id.validFromIcon);
        validToView = (TextView) findViewById(R.id.validToText);
        validToIcon = (ImageView) findViewById(R.id.validToIcon);
        amountView = (TextView) findViewById(R.id.amountText);
        amountIcon = (ImageView) findViewById(R.id.amountIcon);
        validityView = (TextView) findViewById(R.id.validityText);
        validityIcon = (ImageView) findViewById(R.id.validityIcon);

        viewModel = new ViewModelProvider(this).get(MainActivityViewModel.class);
        viewModel.setLoading(false);
        // Every new result reloads the product; exceptions are logged so a bad update does not
        // crash the screen.
        viewModel.getResultData().observe(this, newPr -> {

                // Update products on screen
                try
                {
                    reloadProduct();
                }
                catch (Exception e)
                {
                    Log.e("SimpleBarCodeActivity", "Exception in updating Products", e);
                }
        });
        ActivityTracker.getInstance().add(this);

        // First render from the intent's product, before any result data arrives.
        updateViews();

        final Button backButton = findViewById(R.id.back_button);

        // Registers this screen's product with the NFC ticket service through a listener holding
        // this activity.
        TicketNfcCardService.setCurrentTicket(new BarCodeNfcListener(this));


        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the countdown while the screen is hidden; onResume starts it again.
        stopRefresh();
    }


}
