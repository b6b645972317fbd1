/*
 * Runs a four-step trip-ordering wizard: origin, destination, pickup time and confirmation, each a
 * fragment in a pager that cannot be swiped. onCreate builds the four fragments at fixed list
 * indices 0–3, wires their callbacks back to this activity, and reads the purchase object, account
 * and message text from the intent. onStart makes sure the selected product has its area JSON,
 * fetching it through PaymentManager when missing, and then refreshFragments pushes the area
 * bounds into the address steps. requestLocations sends an origin/destination/time query for the
 * product. startPurchase writes the trip into the selection and launches the purchase screen for
 * request code 145; a flag lets only the first call of each of these two run.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import api.PaymentManager;
import api.purchase.VirtualConsumerManager;
import api.model.Account;
import api.model.ProductSelection;
import sdk.core.api.purchase.PurchaseObject;
import app.util.ClockSource;
import app.util.LocationFinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.valdeza.turunjoukkoliikenne.fragments.PickupTimeFragment;
import net.valdeza.turunjoukkoliikenne.fragments.TravelOrderConfirmFragment;
import net.valdeza.turunjoukkoliikenne.fragments.TravelOrderFromFragment;
import net.valdeza.turunjoukkoliikenne.fragments.TravelOrderToFragment;
import net.valdeza.turunjoukkoliikenne.utils.CustomViewPager;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelOrderWizardActivity extends AppCompatActivity {
    TextView titleView;

    WizardPagerAdapter adapter;


    private CustomViewPager mPager;
    private LinearLayout progressSpinner;

    private PurchaseObject mPurchaseObject;

    /**
     * Passed through from the intent to the purchase screen unchanged.
     */
    private Account mSelectedAccount = null;
    private String mMessageText = null;


    // The from and to addresses:
    Address originAddress;
    Address destinationAddress;

    // Used to store the selected product (basically the remaining info of all we need)
    ProductSelection mSelectedProducts = null;

    // data required to cover area with products
    JSONObject orderJson;
    /**
     * Null until refreshFragments derives it from the area JSON, so the fragments are created
     * without bounds.
     */
    LatLngBounds bounds = null;
    /**
     * Device position from LocationFinder, or null when it could not be parsed; refreshFragments
     * may move it to the area centre.
     */
    private Location centerLocation = null;

    // Pointers to all the fragments:
    List fragments = new ArrayList();
    long travelTimestamp = 0;

    /**
     * Set by startPurchase and cleared when the request-145 result comes back, so a second
     * purchase cannot start while one is open.
     */
    private boolean purchaseStarted = false;
    /**
     * Never cleared here, so requestLocations queries at most once per activity instance.
     */
    boolean fetchStarted = false;

    public void resetState()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_travel_order_wizard);

        // Set up the ViewPager with the sections adapter.
        mPager = (CustomViewPager) findViewById(R.id.container);
        AppHelpers.setStatusBarColor(this, R.color.statusBarColor);
        // Swiping is off, so steps change only through setPage and onBackPressed.
        mPager.setPagingEnabled(false);

        titleView = (TextView) findViewById(R.id.title);
        progressSpinner = (LinearLayout) findViewById(R.id.progressSpinner);

        HashMap<String, String> locations = LocationFinder.getInstance().getLocationData();

        // A missing or unparsable coordinate, including a null map or null value
        // (parseDouble(null) throws), leaves centerLocation null.
        try {
            double longitude = Double.parseDouble(locations.get("LONGITUDE"));
            double latitude = Double.parseDouble(locations.get("LATITUDE"));

            centerLocation = new Location("GEO");
            centerLocation.setLatitude(latitude);
            centerLocation.setLongitude(longitude);

        } catch (Exception e) {
            centerLocation = null;
        }

        final TravelOrderFromFragment fromFrag = TravelOrderFromFragment.newInstance(bounds, centerLocation);
        fragments.add(0, fromFrag);
        fromFrag.setCallback(new TravelOrderWizardStepCallback(this));
        fromFrag.setPlaceListener(new FromAddressCallback(this, fromFrag));

        // Location choices
        final TravelOrderToFragment toFrag = TravelOrderToFragment.newInstance(bounds, originAddress);
        // originAddress is still null here; the destination step gets it later through its own
        // callbacks.
        fragments.add(1, toFrag);
        toFrag.setCallback(new StepSelectListener(this));
        toFrag.setListener(new DestinationAddressCallback(this));



        // Set time
        final PickupTimeFragment timeFrag = new PickupTimeFragment();
        fragments.add(2, timeFrag);
        timeFrag.setDateListener(new StepSelectListener(this));
        timeFrag.setTimeListener(new PickupTimeSelectedCallback(this));

        TravelOrderConfirmFragment confirmFrag = new TravelOrderConfirmFragment();
        fragments.add(3, confirmFrag);
        confirmFrag.setListener(new StepSelectListener(this));
        confirmFrag.setTimeListener(new TravelOrderWizardSelectionCallback(this));

        // With this behaviour only the visible step reaches RESUMED; the other fragments stay at
        // STARTED.
        adapter = new WizardPagerAdapter(this, getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        // Also, check if we got a purchase object already:
        Intent intent = getIntent();
        mPurchaseObject = (PurchaseObject) intent.getSerializableExtra("PURCHASEOBJECT");
        mSelectedAccount = (Account)intent.getSerializableExtra("SELECTED_ACCOUNT");
        mMessageText = intent.getStringExtra("MessageText");

        // onStart finishes the activity when this selection is null.
        mSelectedProducts = mPurchaseObject.getProductSelection();

        mPager.setAdapter(adapter);
        mPager.addOnPageChangeListener(new TravelOrderWizardPageListener(this));

    }

    // Hide progress
    static void hideProgress(TravelOrderWizardActivity wizardActivity) {

        if (wizardActivity.progressSpinner != null) {
            wizardActivity.progressSpinner.setVisibility(View.GONE);
        }
    }

    static void setPage(TravelOrderWizardActivity wizardActivity, int page)
    {
        if (wizardActivity.mPager != null)
        {
            wizardActivity.mPager.setCurrentItem(page);
        }
    }


    // Query products for the selected places and time
    // NOTE: Runs only once, later calls are ignored

    public synchronized void requestLocations()
    {
        // Together with synchronized, the flag makes concurrent or repeated calls return at once.
        if (fetchStarted) { return; } // already active

        fetchStarted = true;

        String timeStr = ClockSource.getInstance().formatTimestamp(this.travelTimestamp);

        ArrayList locations = new ArrayList();

        HashMap data = new HashMap();
        // Only the origin entry carries the formatted travel time; the destination entry has
        // coordinates and the first address line only.
        data.put("latitude", String.valueOf(originAddress.getLatitude()));
        data.put("longitude", String.valueOf(originAddress.getLongitude()));
        data.put("type", "trip_from");
        data.put("normalized", originAddress.getAddressLine(0));
        data.put("timestamp", timeStr);
        locations.add(data);

        data = new HashMap();
        data.put("latitude", String.valueOf(destinationAddress.getLatitude()));
        data.put("longitude", String.valueOf(destinationAddress.getLongitude()));
        data.put("type", "trip_to");
        data.put("normalized", destinationAddress.getAddressLine(0));
        locations.add(data);

        HashMap request = new HashMap();
        request.put("location", locations);

        // The spinner is shown for the query and hidden again through hideProgress.
        if (progressSpinner != null) {
            progressSpinner.setVisibility(View.VISIBLE);
        }

        ((PickupTimeFragment) fragments.get(2)).hideError();

        String msg = AppHelpers.newRequestReference("purchase", "query for Travel order product with time & places");
        // The request body is {"location": [from, to]}; the result goes to
        // TravelOrderWizardTimesCallback.
        PaymentManager.getInstance().queryProduct(request, this.mSelectedProducts.getProductId(), msg, new TravelOrderWizardTimesCallback(this));
    }

    // Called after parsing selection JSON from server
    // We have all data required to display from selection and address
    final void refreshFragments()
    {
        // The area JSON must already be present here; onStart fetches it first when it is missing.
        this.orderJson = mSelectedProducts.getAreaJson();

        // Bounds may be null, in which case the centre check below cannot recentre anything.
        this.bounds = ErrorDialogHelper.getBounds(this.orderJson);

        TravelOrderFromFragment fromFrag = (TravelOrderFromFragment) fragments.get(0);
        TravelOrderToFragment toFrag = (TravelOrderToFragment) fragments.get(1);

        fromFrag.setBounds(bounds);
        toFrag.setBounds(bounds);

        fromFrag.applyBoundsJson(orderJson);
        toFrag.setRoute(orderJson);

        // A known location outside the bounds, or no location at all, counts as outside; a known
        // location with null bounds counts as inside. For example, a device outside the service
        // area gets the map recentred on the bounds' centre.
        boolean centerInsideBound = true;
        if (centerLocation != null) {
            if (bounds != null &&
                    !bounds.contains(new LatLng(centerLocation.getLatitude(),
                            centerLocation.getLongitude())))
                centerInsideBound = false;
        } else
            centerInsideBound = false;

        if (centerInsideBound == false && bounds != null) {

            centerLocation = new Location("CENTER");
            centerLocation.setLatitude(bounds.getCenter().latitude);
            centerLocation.setLongitude(bounds.getCenter().longitude);

            fromFrag.updateUserLocation(centerLocation);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        resetState();

        // Without a product selection the wizard has nothing to order.
        if (mSelectedProducts == null) {
            finish();
            return;
        }

        // Should contain bounds, if NOT, fetch it first
        if (mSelectedProducts.getAreaJson() == null) {
            // The spinner covers the fetch; TravelOrderWizardProductCallback is expected to
            // continue from there.
            if (progressSpinner != null) {
                progressSpinner.setVisibility(View.VISIBLE);
            }


            PaymentManager.getInstance().fetchProduct(mSelectedProducts.getProductId(), new TravelOrderWizardProductCallback(this));
        } else {
            refreshFragments();
        }
    }




    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapContext(base));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Purchase completed
        if (requestCode == 145) {
            // Clearing the flag lets startPurchase run again after the purchase screen returns
            // with any result.
            purchaseStarted = false;

            // Purchase complete
            if (resultCode == Activity.RESULT_OK) {
                finish(); // close this too?
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back steps one page at a time through the wizard; only on the first step does it leave
        // the activity.
        int currentPosition = mPager.getCurrentItem();

        if (currentPosition == 0) {
            super.onBackPressed();
        } else {
            // Back on viewpager
            currentPosition = currentPosition - 1;
            if (currentPosition < 0) {
                currentPosition = 0;
            }
            mPager.setCurrentItem(currentPosition);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        resetState();
    }

    public synchronized void startPurchase(long newTimestamp)
    {
        // Double taps or repeated callbacks cannot open two purchase screens.
        if (purchaseStarted) { return; } // Already running
        purchaseStarted = true;

        // The same trip data is stored twice: as maps through addLocation, and as a JSON array
        // under "location" in the order JSON below.
        HashMap from = new HashMap();
        from.put("type", "trip_from");
        from.put("timestamp", ClockSource.getInstance().formatTimestamp(newTimestamp));
        from.put("latitude", String.valueOf(originAddress.getLatitude()));
        from.put("longitude", String.valueOf(originAddress.getLongitude()));
        from.put("normalized", originAddress.getAddressLine(0));


        HashMap to = new HashMap();
        to.put("type", "trip_to");
        to.put("latitude", String.valueOf(destinationAddress.getLatitude()));
        to.put("longitude", String.valueOf(destinationAddress.getLongitude()));
        to.put("normalized", destinationAddress.getAddressLine(0));

        mSelectedProducts.addLocation(from);
        mSelectedProducts.addLocation(to);

        JSONObject orderJSON = mSelectedProducts.getOrderJson();

        // NOTE: location data added as json array
        JSONArray locations = new JSONArray();

        try {

            // jo is the origin with the travel time; jos is the destination without a timestamp.
            JSONObject jo = new JSONObject();
            JSONObject jos = new JSONObject();
            jo.putOpt("type", "trip_from");
            jo.putOpt("timestamp", ClockSource.getInstance().formatTimestamp(newTimestamp));
            jo.putOpt("latitude", String.valueOf(originAddress.getLatitude()));
            jo.putOpt("longitude", String.valueOf(originAddress.getLongitude()));
            jo.putOpt("normalized", originAddress.getAddressLine(0));

            jos.putOpt("type", "trip_to");
            jos.putOpt("latitude", String.valueOf(destinationAddress.getLatitude()));
            jos.putOpt("longitude", String.valueOf(destinationAddress.getLongitude()));
            jos.putOpt("normalized", destinationAddress.getAddressLine(0));
            locations.put(jo);
            locations.put(jos);

            // Place inside order json
            orderJSON.putOpt("location", locations);

        } catch (JSONException e) {
            // A JSON failure is only logged, and the purchase screen still opens.
            Log.e("TravelOrderWizardAct", "Could not create JSON from locations!", e);
        }

        if (mPurchaseObject != null) {
            // Writes the updated selection back so the purchase object sent on carries the trip
            // locations.
            mPurchaseObject.setProductSelection(mSelectedProducts);
        }

        // start a new activity for product purchase
        Intent intent = new Intent();
        // PurchaseActivity is the default; a virtual login replaces it with the pre-purchase
        // payment selection, which also gets the selection itself.
        intent.setClass(this, PurchaseActivity.class);

        if (VirtualConsumerManager.getInstance().hasVirtualLogin()) {
            intent.setClass(this, SelectPaymentPrePurchaseActivity.class);
            intent.putExtra("SELECTED_PRODUCTS", mSelectedProducts);
        }

        intent.putExtra("PURCHASEOBJECT", mPurchaseObject);
        intent.putExtra("MessageText", mMessageText);
        intent.putExtra("SELECTED_ACCOUNT", mSelectedAccount);

        // reuse the purchase activity if it is already on top
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 145 must match the check in onActivityResult, which clears purchaseStarted.
        startActivityForResult(intent, 145);
    }
}
