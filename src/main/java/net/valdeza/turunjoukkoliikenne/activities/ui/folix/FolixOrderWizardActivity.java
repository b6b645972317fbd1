/*
 * Runs a multi-step trip order. It reads a purchase object from its intent, completes the
 * product's details, works out a map area and a center, and swaps step fragments into one
 * container. The create methods build each step fragment from the activity's shared state and
 * attach listener objects that hold this activity and write back to its package-private fields.
 * submitLocations sends origin, destination and timestamp as a product query. submitPurchase adds
 * both locations to the product and starts the purchase screen with request 145, whose result
 * onActivityResult handles.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import api.PaymentManager;
import api.model.Account;
import api.model.ProductSelection;
import sdk.core.api.purchase.PurchaseObject;
import api.purchase.VirtualConsumerManager;
import app.util.ClockSource;
import app.util.LocationFinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.valdeza.turunjoukkoliikenne.activities.PurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.SelectPaymentPrePurchaseActivity;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolixOrderWizardActivity extends AppCompatActivity {
    FolixChoiceFragment firstStepFragment;
    private FolixStepFragment productStepFragment;
    FolixOrderFragment routeStepFragment;
    private ResultsFragment dateTimeFragment;
    private FolixToFragment mapStepFragment;
    Address defaultFrom;
    Address defaultTo;

    private PurchaseObject purchaseObject;
    private Account selectedAccount = null;
    private String messageText = null;

    ProductSelection selectedProduct = null;
    private JSONObject productDetails;
    private View progressSpinner;

    /**
     * Map area taken from the product's details or, failing that, from its Point locations. It is
     * null until loadSelectedProduct runs, and stays null when neither source gives one.
     */
    private LatLngBounds bounds = null;
    private JSONObject locationsJson;
    /**
     * Addresses under trip_to, filled only for products flagged ENFORCE_ONE_LOCATION, and passed
     * to the location step.
     */
    private ArrayList destinations;
    /**
     * Device position from LocationFinder. It is replaced by the bounds center when it is unknown
     * or lies outside the bounds.
     */
    private Location centerLocation = null;

    /**
     * Formatted by ClockSource as the trip_from time in submitLocations, and 0 until other code
     * sets it.
     */
    long timestamp = 0;
    /**
     * Written by listener objects in this package; for example, DateTimeClickListener sets
     * destination through MapSelectionHandler. Both must be non-null before either submit method
     * runs, because those methods read their coordinates.
     */
    Address destination;
    Address origin;

    /**
     * Blocks further submitPurchase launches until onActivityResult sees request 145.
     */
    private boolean submitted = false;
    /**
     * Blocks further submitLocations queries. It is set on the first query, and nothing in this
     * class clears it.
     */
    boolean queryStarted = false;
    boolean ready = false;

    /**
     * Static, so listener objects can hide the spinner with only an activity reference. A missing
     * spinner view is skipped.
     */
    static void hideProgressSpinner(FolixOrderWizardActivity activity) {
        View progressSpinner = activity.progressSpinner;
        if (progressSpinner != null) {
            progressSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folix_order_wizard);
        LinearLayout container = findViewById(R.id.fragmentcontainer);

        android.support.v4.media.session.AppHelpers.setStatusBarColor(this, R.color.statusBarColor);
        TextView viewById = findViewById(R.id.title);

        progressSpinner = findViewById(R.id.progressSpinner);
        // The intent must carry PURCHASEOBJECT, because its product is read without a null check.
        // The account and message are only passed on to the purchase screen.
        purchaseObject = (PurchaseObject) this.getIntent().getSerializableExtra("PURCHASEOBJECT");
        this.selectedAccount = (Account) this.getIntent().getSerializableExtra("SELECTED_ACCOUNT");
        this.messageText = this.getIntent().getStringExtra("MessageText");
        this.selectedProduct = purchaseObject.getProduct();
        progressSpinner.setVisibility(View.GONE);
        centerLocation = null;

        HashMap locationMap = LocationFinder.getInstance().getLocationData();

        // Missing or non-numeric LATITUDE or LONGITUDE values are ignored, and centerLocation
        // stays null.
        try {
            double longitude = Double.parseDouble((String) locationMap.get("LONGITUDE"));
            double latitude = Double.parseDouble((String) locationMap.get("LATITUDE"));

            centerLocation = new Location("GEO");
            centerLocation.setLatitude(latitude);
            centerLocation.setLongitude(longitude);
        } catch (Exception e) {
        }


        firstStepFragment = new FolixChoiceFragment();
        Bundle arguments = new Bundle();
        firstStepFragment.setArguments(arguments);
        firstStepFragment.setListener(new ChoiceHandler(this));

        showFragment(firstStepFragment, "Choice");
    }

    @Override
    public void onStart() {
        super.onStart();

        if(this.selectedProduct == null) {
            // We have nothing
            finish();
            return;
        }

        if(this.selectedProduct.getDetails() == null) {
            // We have only the identifier, get the full data
            if(this.progressSpinner != null)
                this.progressSpinner.setVisibility(View.VISIBLE);
            // onStart runs on every return to the foreground, so while the details stay missing,
            // each start requests the product again.
            PaymentManager.getInstance().fetchProduct(this.selectedProduct.getId(),
                    new ProductFetchCallback(this));
        } else {
            // We should have all data
            this.loadSelectedProduct();
        }
    }

    final void loadSelectedProduct() {
        if(this.selectedProduct == null) {
            android.util.Log.e("FolixOrderWizardA", "mSelectedProduct is NULL!");
            return;
        }

        this.productDetails = this.selectedProduct.getDetails();
        this.locationsJson = this.selectedProduct.getJson("list_location");
        this.bounds = ErrorDialogHelper.getMapBounds(this.productDetails);

        // Only flagged products get destinations and default addresses. For other products these
        // fields keep their earlier values, which are null at first.
        if (this.selectedProduct.getFlags().contains("ENFORCE_ONE_LOCATION")) {
            ErrorDialogHelper.getAddresses(this.locationsJson, "trip_from");
            this.destinations = ErrorDialogHelper.getAddresses(this.locationsJson, "trip_to");
            ArrayList<Address> defaultFrom = ErrorDialogHelper.getAddresses(this.locationsJson, "default_trip_from");
            ArrayList<Address> defaultTo = ErrorDialogHelper.getAddresses(this.locationsJson, "default_trip_to");

            // The first address of each default list is used, and an empty list leaves that
            // default unset.
            if (defaultFrom.size() > 0)
                this.defaultFrom = defaultFrom.get(0);

            if (defaultTo.size() > 0)
                this.defaultTo = defaultTo.get(0);
        }

        if(this.bounds == null && this.locationsJson != null) {
            // Backup - it seems the map is not in the normal location,
            // but in the location specification. We need to construct the bounds
            // based on the available locations
            LatLngBounds coverageArea = null;
            try {
                ArrayList<Double> longitude = new ArrayList<Double>();
                ArrayList<Double> latitude = new ArrayList<Double>();

                // Only Point geometries count, and a missing coordinate reads as 0 through
                // optDouble's default. A null geometry or coordinates array throws; the exception
                // is caught below, so bounds stays null.
                JSONArray geometries = this.locationsJson.optJSONArray("geometries");
                if(geometries != null) {
                    for (int i = 0; i < geometries.length(); i++) {
                        JSONObject geometry = geometries.optJSONObject(i);
                        if (geometry.optString("type").equals("Point")) {
                            JSONArray coordinates = geometry.optJSONArray("coordinates");
                            longitude.add(coordinates.optDouble(0, 0));
                            latitude.add(coordinates.optDouble(1, 0));
                        }
                    }

                    // At least two points are needed. Each axis is sorted on its own and padded by
                    // one degree, so points at lat 60.4, lon 22.2 and lat 60.5, lon 22.3 give a
                    // south-west corner of 59.4, 21.2 and a north-east corner of 61.5, 23.3.
                    if (longitude.size() > 1 && latitude.size() > 1) {
                        Collections.sort(latitude);
                        Collections.sort(longitude);

                        LatLng amin = new LatLng(latitude.get(0) - 1, longitude.get(0) - 1);
                        LatLng amax = new LatLng(latitude.get(latitude.size() - 1) + 1, longitude.get(longitude.size() - 1) + 1);

                        coverageArea = new LatLngBounds(amin, amax);
                    }
                }
            } catch(Exception e) {
                android.util.Log.e("MapHelper", "Error parsing map polygyon!", e);
            }

            this.bounds = coverageArea;
        }

        boolean overrideTheLocationNeeded = false;
        // When bounds exist, the center is replaced if it is unknown, or if contains returns false for
        // the current center.
        if(this.centerLocation == null)
            overrideTheLocationNeeded = true;

        if(this.bounds != null && this.centerLocation != null &&
            !this.bounds.contains(new LatLng(this.centerLocation.getLatitude(), this.centerLocation.getLongitude())))
            overrideTheLocationNeeded = true;

        // Without bounds the center is left as it is, even when null. Example: with bounds from
        // 59.4, 21.2 to 61.5, 23.3, a center at lat 59.0 lies outside and moves to 60.45, 22.25.
        if(overrideTheLocationNeeded && this.bounds != null) {
            this.centerLocation = new Location("CENTER");
            this.centerLocation.setLatitude(this.bounds.getCenter().latitude);
            this.centerLocation.setLongitude(this.bounds.getCenter().longitude);
        }
    }

    /**
     * The fragment is also kept in routeStepFragment, which submitLocations notifies, so this must
     * run before any query is submitted. It takes origin and destination as they are at call time.
     */
    public FolixOrderFragment createRouteStepFragment() {
        this.routeStepFragment = FolixOrderFragment.newInstance(this.origin, this.destination);
        this.routeStepFragment.setStartListener(new RouteStartCallback(this));
        this.routeStepFragment.setCancelListener(new RouteCancelCallback(this));
        return this.routeStepFragment;
    }

    /**
     * isMapMode goes to the AddressSelectedCallback, and the activity keeps no reference to this
     * fragment.
     */
    public FolixFromFragment createLocationStepFragment(boolean isMapMode, Address selectedFrom) {
        FolixFromFragment fragment = FolixFromFragment.newInstance(
                this.bounds, selectedFrom, this.destinations);
        fragment.setListener(new AddressSelectedCallback(this, isMapMode));

        return fragment;
    }

    public FolixStepFragment createProductStepFragment() {
        // bounds is null until loadSelectedProduct has run, so that call should come first to give
        // this step a map area.
        productStepFragment = FolixStepFragment.newInstance(this.bounds, this.centerLocation);
        productStepFragment.setListener(new ProductStepListener(this));
        productStepFragment.setBounds(this.bounds);
        productStepFragment.setAddresses(this.origin, this.destination);

        return productStepFragment;
    }

    public FolixToFragment createMapStepFragment() {
        mapStepFragment = FolixToFragment.newInstance(this.bounds, this.origin);
        mapStepFragment.setSelectionListener(new MapSelectionHandler(this));
        mapStepFragment.setOrderListener(new MapOrderHandler(this));
        mapStepFragment.setBounds(this.bounds);
        // drawRoute receives productDetails, which loadSelectedProduct sets.
        mapStepFragment.drawRoute(this.productDetails);
        mapStepFragment.setAddresses(this.origin, this.destination);

        return mapStepFragment;
    }

    public ResultsFragment createDateTimeFragment() {
        dateTimeFragment = new ResultsFragment();
        dateTimeFragment.setListener(new WizardActivityListener(this));

        return dateTimeFragment;
    }

    /**
     * synchronized together with queryStarted, so repeated or concurrent calls start at most one
     * query.
     */
    public synchronized void submitLocations() {
        if(this.queryStarted) {
            // Do nothing, we already got a query running
            return;
        }
        this.queryStarted = true;
        String timeStamp = ClockSource.getInstance().formatTimestamp(this.timestamp);

        ArrayList<Map<String,String>> routeLocations = new ArrayList<Map<String, String>>();

        HashMap<String,String> from = new HashMap<String, String>();

        // Only the trip_from entry carries the timestamp. Both entries send their coordinates as
        // strings and the first address line as normalized.
        from.put("latitude", String.valueOf(this.origin.getLatitude()));
        from.put("longitude", String.valueOf(this.origin.getLongitude()));
        from.put("type", "trip_from");
        from.put("normalized", this.origin.getAddressLine(0));
        from.put("timestamp", timeStamp);
        routeLocations.add(from);

        HashMap<String,String> to = new HashMap<String, String>();

        to.put("latitude", String.valueOf(this.destination.getLatitude()));
        to.put("longitude", String.valueOf(this.destination.getLongitude()));
        to.put("type", "trip_to");
        to.put("normalized", this.destination.getAddressLine(0));
        routeLocations.add(to);

        HashMap parameters = new HashMap<String,Object>();
        // Sent to queryProduct as a single location list for the selected product, with
        // LocationsCallback receiving the outcome.
        parameters.put("location", routeLocations);

        if(this.progressSpinner != null)
            this.progressSpinner.setVisibility(View.VISIBLE);

        // Requires createRouteStepFragment to have run, since routeStepFragment is otherwise null
        // here.
        this.routeStepFragment.onQueryStarted();

        String processData = android.support.v4.media.session.AppHelpers.newRequestReference("purchase",
                "query for Fölix order product with time & places");
        PaymentManager.getInstance().queryProduct(parameters,
                selectedProduct.getId(),
                processData,
                new LocationsCallback(this));
    }

    /**
     * Replaces the container content with slide animations. No back-stack entry is added, so the
     * system back action does not step back through these fragments. A failed commit, such as one
     * made after the state is saved, is logged rather than thrown.
     */
    final void showFragment(Fragment newFragment, String tag) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            transaction.replace(R.id.fragmentcontainer, newFragment, tag);
            transaction.commit();
        } catch(Exception e) {
            android.util.Log.e("FolixOrderWizardA", "Exception, could not activate fragment", e);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapContext(base));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 145 is submitPurchase's request code. Any result allows submitting again, and RESULT_OK
        // also closes the wizard.
        if (requestCode == 145) {
            this.submitted = false;
            if (resultCode == Activity.RESULT_OK) {
                this.finish();
            }
        }
    }

    @Override
    public synchronized void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * synchronized together with submitted, so a second tap launches nothing until
     * onActivityResult clears the flag.
     */
    public synchronized void submitPurchase(long timestamp) {
        if(this.submitted)
            return;

        this.submitted = true;

        // The same trip_from and trip_to values, with the timestamp only on trip_from, go onto the
        // product as maps and into the JSONObject from toJson as a location array.
        HashMap newFrom = new HashMap();
        newFrom.put("type", "trip_from");
        newFrom.put("timestamp", ClockSource.getInstance().formatTimestamp(timestamp));
        newFrom.put("latitude", String.valueOf(this.origin.getLatitude()));
        newFrom.put("longitude", String.valueOf(this.origin.getLongitude()));
        newFrom.put("normalized", this.origin.getAddressLine(0));

        HashMap newTo = new HashMap();
        newTo.put("type", "trip_to");

        newTo.put("latitude", String.valueOf(this.destination.getLatitude()));
        newTo.put("longitude", String.valueOf(this.destination.getLongitude()));
        newTo.put("normalized", this.destination.getAddressLine(0));

        this.selectedProduct.addLocation(newFrom);
        this.selectedProduct.addLocation(newTo);

        JSONObject payload = this.selectedProduct.toJson();
        JSONArray locations = new JSONArray();

        try {
            JSONObject routeFrom = new JSONObject();
            JSONObject routeTo = new JSONObject();

            routeFrom.putOpt("type", "trip_from");
            routeFrom.putOpt("timestamp", ClockSource.getInstance().formatTimestamp(timestamp));
            routeFrom.putOpt("latitude", String.valueOf(this.origin.getLatitude()));
            routeFrom.putOpt("longitude", String.valueOf(this.origin.getLongitude()));
            routeFrom.putOpt("normalized", this.origin.getAddressLine(0));

            routeTo.putOpt("type", "trip_to");
            routeTo.putOpt("latitude", String.valueOf(this.destination.getLatitude()));
            routeTo.putOpt("longitude", String.valueOf(this.destination.getLongitude()));
            routeTo.putOpt("normalized", this.destination.getAddressLine(0));

            locations.put(routeFrom);
            locations.put(routeTo);

            payload.putOpt("location", locations);
        } catch(JSONException e) {
            android.util.Log.e("FolixOrderWizardA", "Could not create JSON from locations!", e);
        }

        // The purchase object is given the updated product before it is put into the intent.
        if (purchaseObject != null) {
            purchaseObject.setProduct(this.selectedProduct);
        }

        Intent intent = new Intent();
        intent.setClass( this, PurchaseActivity.class );

        // With a virtual login, the payment-selection screen starts instead and also receives the
        // product on its own as SELECTED_PRODUCTS.
        if(VirtualConsumerManager.getInstance().hasVirtualLogin()) {
            intent.setClass( this, SelectPaymentPrePurchaseActivity.class);
            intent.putExtra("SELECTED_PRODUCTS", this.selectedProduct);
        }
        
        intent.putExtra("PURCHASEOBJECT", this.purchaseObject);
        intent.putExtra("MessageText", this.messageText);

        intent.putExtra("SELECTED_ACCOUNT", this.selectedAccount);
        // SINGLE_TOP reuses an instance already at the top of the task rather than stacking a new
        // one. Request 145 routes the result back to onActivityResult.
        intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );

        this.startActivityForResult( intent, 145 );
    }
}
