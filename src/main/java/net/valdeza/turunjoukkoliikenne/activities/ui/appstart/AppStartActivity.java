/*
 * Runs the app's startup flow as a state machine. Integer states set on the view model's
 * navigation LiveData reach handleStateUpdate, which either sets the next state, shows one startup
 * fragment, or starts another activity. The first onResume sets state 1 (region setup), which
 * leads to 2 (read the intent extras to choose the start state, 3 by default) and from there to
 * the fragments. activateFragment finds or creates the fragment for a tag through createFragment,
 * hides the previous one and stores the new tag in the view model. onBackPressed and onResume read
 * that stored tag to reach the visible fragment. onCreate also saves any share code from a deep
 * link, records the first launch and registers the observers before onResume sets the first state.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.AppHelpers;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.MutableLiveData;

import com.squareup.picasso.NetworkPolicy;

import api.PaymentManager;

import java.util.ArrayList;
import java.util.List;

import net.valdeza.turunjoukkoliikenne.AppInitializer;
import net.valdeza.turunjoukkoliikenne.activities.ChangePasswordActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.utils.ActivityTracker;
import net.valdeza.turunjoukkoliikenne.utils.AssetPropertyReader;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

public class AppStartActivity
        extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String LOG_TAG = "AppStart";

    /**
     * Set in state 2 when the launching intent carries a reloadTransactions extra, and passed to
     * MainActivity as RELOAD_TRANSACTIONS by startMainActivity.
     */
    private boolean reloadTransactions = false;
    /**
     * Set in state 2 when the intent carries a languageChange extra; startMainActivity then adds
     * LANGUAGE_CHANGE_RESTART.
     */
    private boolean languageChanged = false;

    /**
     * True from onCreate until onDestroy.
     */
    boolean created = false;

    /**
     * Assigned in onCreate before the observers are registered; onResume, the observers and every
     * handler here rely on it being non-null.
     */
    private AppStartViewModel viewModel;

    /**
     * Shows the startup fragment with the given tag in one transaction. It reuses an existing
     * fragment with that tag or creates one, hides the previously current fragment, shows the new
     * one and commits synchronously. It then stores the tag as current and calls
     * refreshState(false) on the old fragment and refreshState(true) on the new one. A null or
     * empty tag is logged and ignored, and any exception is logged rather than thrown.
     */
    private void activateFragment(String fragmentName) {

        if ( (fragmentName==null) || (fragmentName.length()<=0) ) {
            Log.e(LOG_TAG,"activateFragment: fragment's tag missing");
            return;
        }

        try {
            FragmentTransaction fragTrans;
            fragTrans = getSupportFragmentManager().beginTransaction();

            BaseStartupFragment frag = null;
            BaseStartupFragment oldFragment = null;

            // Looking the tag up first keeps a fragment that was already added from being added a
            // second time; only a miss goes to createFragment, which adds the new fragment to this
            // same transaction.
            Fragment curr = getSupportFragmentManager().findFragmentByTag(fragmentName);
            if (curr instanceof BaseStartupFragment) {
                frag = (BaseStartupFragment)curr;
            }

            if (frag==null) {
                frag = createFragment(fragmentName, fragTrans);
            }

            String prevFragment = viewModel.getCurrentFragment();
            // Activating the tag that is already current does nothing: returning here leaves the
            // transaction uncommitted, so nothing is hidden, shown or refreshed.
            if ( (prevFragment!=null) && (prevFragment.equals(fragmentName))) {
                return;
            }

            if ((prevFragment != null) && (!prevFragment.isEmpty()) && !prevFragment.equals(fragmentName)) {
                Fragment old = getSupportFragmentManager().findFragmentByTag(prevFragment);
                if (old instanceof BaseStartupFragment) {
                    oldFragment = (BaseStartupFragment)old;
                }

                if (oldFragment!=null) {
                    // Every previous tag except "loading" is passed to setFragmentName, so the
                    // loading screen is never the name recorded there.
                    if (!prevFragment.equals("loading")) {
                        viewModel.setFragmentName(prevFragment);
                    }

                    oldFragment.getTag();
                    // setCustomAnimations applies to the operations added after it, so it is set
                    // before hide and again before show to animate both.
                    fragTrans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                    fragTrans.hide(oldFragment);
                }
            }

            fragTrans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);

            fragTrans.show(frag);
            // commitNow runs the hide and show at once, so the fragments are in their new state
            // before the tag is stored and refreshState is called. If the activity's state has
            // already been saved it throws, and the catch below logs it.
            fragTrans.commitNow();

            viewModel.setCurrentFragment(fragmentName);

            if (oldFragment!=null) {
                oldFragment.refreshState(false);
            }
            // The old fragment is refreshed first, with false, then the newly shown one with true.
            frag.refreshState(true);
        } catch(Exception e){
            Log.e(LOG_TAG, "Exception, could not activate fragment", e);
        }
    }



    /**
     * Builds the fragment for a known tag, gives it a "name" argument equal to the tag, and adds
     * it to the appStartFragment container under that tag in the caller's transaction, which this
     * method does not commit. Later lookups use the tag, not the class; for example "virtuLogin"
     * yields a ConsumerLoginFragment. An unknown name returns null and leaves the transaction
     * unchanged.
     */
    private BaseStartupFragment createFragment(String fragmentName, FragmentTransaction fragTrans) {
        BaseStartupFragment frag = null;

        Bundle args;
        String fragTag = "";

        int layout = R.id.appStartFragment;
        if (fragmentName.equals("splash")) {
            frag = new SplashFragment();
            fragTag = "splash";

            args = new Bundle();
            args.putString("name", fragTag);
            frag.setArguments(args);
            fragTrans.add(layout, frag, fragTag);

        } else if (fragmentName.equals("loading")) {
            frag = new LoadingFragment();
            fragTag = "loading";
            args = new Bundle();
            args.putString("name", fragTag);
            frag.setArguments(args);
            fragTrans.add(layout, frag, fragTag);

        } else if (fragmentName.equals("region")) {
            frag = new RegionFragment();
            fragTag = "region";
            args = new Bundle();
            args.putString("name", fragTag);
            frag.setArguments(args);
            fragTrans.add(layout, frag, fragTag);

        } else if (fragmentName.equals("permission")) {
            frag = new PermissionFragment();
            fragTag = "permission";
            args = new Bundle();
            args.putString("name", fragTag);
            frag.setArguments(args);
            fragTrans.add(layout, frag, fragTag);

        } else if (fragmentName.equals("consuLogin")) {
            frag = new LoadingScreenFragment();
            fragTag = "consuLogin";
            args = new Bundle();
            args.putString("name", fragTag);
            frag.setArguments(args);
            fragTrans.add(layout, frag, fragTag);

        } else if (fragmentName.equals("terms")) {
            frag = new TermsOfUseFragment();
            fragTag = "terms";
            args = new Bundle();
            args.putString("name", fragTag);
            frag.setArguments(args);
            fragTrans.add(layout, frag, fragTag);

        } else if (fragmentName.equals("loginSelect")) {
            frag = new LoginMethodFragment();
            fragTag = "loginSelect";
            args = new Bundle();
            args.putString("name", fragTag);
            frag.setArguments(args);
            fragTrans.add(layout, frag, fragTag);

        } else if (fragmentName.equals("newPin")) {
            frag = new EnterNewPinFragment();
            fragTag = "newPin";
            args = new Bundle();
            args.putString("name", fragTag);
            frag.setArguments(args);
            fragTrans.add(layout, frag, fragTag);

        } else if (fragmentName.equals("activationCode")) {
            frag = new ActivationCodeFragment();
            fragTag = "activationCode";
            args = new Bundle();
            args.putString("name", fragTag);
            frag.setArguments(args);
            fragTrans.add(layout, frag, fragTag);

        } else if (fragmentName.equals("login")) {
            frag = new LoginFragment();
            fragTag = "login";
            args = new Bundle();
            args.putString("name", fragTag);
            frag.setArguments(args);
            fragTrans.add(layout, frag, fragTag);

        } else if (fragmentName.equals("virtuLogin")) {
            frag = new ConsumerLoginFragment();
            fragTag = "virtuLogin";
            args = new Bundle();
            args.putString("name", fragTag);
            frag.setArguments(args);
            fragTrans.add(layout, frag, fragTag);
        }

        return frag;
    }


    /**
     * Handles each value set on the navigation LiveData. Most states show one fragment or set the
     * next state, which calls this method again; a null value and any state not listed are only
     * logged.
     */
    private void handleStateUpdate(Integer state) {

        if (state==null) {
            Log.e(LOG_TAG, "handleStateUpdate: NULL state!");
            return;
        }

        switch (state) {
            case 0:
                // initial state, nothing to do
                break;

            case 2:
                // starting up, next state comes from the intent extras
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    ArrayList<String> consumerPendingList = null;
                    String consumerNumber = null;

                    if(extras.containsKey("validateActivationCode")) {
                        consumerPendingList = extras.getStringArrayList("consumerPendingList");
                        viewModel.getFragmentList().setValue(consumerPendingList);
                    }

                    // A missing regionLogoutOnFinish or consumerOTPRotten extra counts as false.
                    boolean justLoggedOut = extras.getBoolean("regionLogoutOnFinish", false);
                    viewModel.setLoading(justLoggedOut);

                    boolean contactFlag = extras.getBoolean("consumerOTPRotten", false);
                    viewModel.getVirtualFlag().setValue(contactFlag);

                    // Later checks override earlier ones: lost password gives 13, activation code
                    // 11, virtual auto login 14, and an explicit appStartActivityNextStage wins
                    // over all. For example, extras with both validateActivationCode and
                    // virtualAutoLogin start at 14.
                    int startState = 3;
                    if (extras.containsKey("registrationPhoneNumber")) {
                        consumerNumber = extras.getString("registrationPhoneNumber", "");
                        viewModel.getTelephoneNumber().setValue(consumerNumber);
                    }

                    if (extras.containsKey("loginLostPasswordUsed")) {
                        startState = 13;
                    }

                    if (extras.containsKey("validateActivationCode")) {
                        startState = 11;
                    }

                    if (extras.containsKey("virtualAutoLogin")) {
                        startState = 14;
                    }

                    if (extras.containsKey("appStartActivityNextStage")) {
                        // getInt returns 0 when the stored value is not an int, and state 0 does
                        // nothing, so the flow then stops.
                        startState = extras.getInt("appStartActivityNextStage");
                    }
                    if(extras.containsKey("reloadTransactions")) {
                        reloadTransactions = true;
                    }
                    if(extras.containsKey("languageChange")){
                        languageChanged = true;
                    }

                    // Setting the next state
                    viewModel.getNavigation().setValue(startState);

                } else {
                    // With no extras at all the flow goes straight to the splash screen.
                    viewModel.getNavigation().setValue(3);
                }
                break;

            case 3:
                // splash screen
                activateFragment("splash");
                break;

            case 1:
                // initialize with region
                PaymentManager pm = PaymentManager.getInstance();

                String regionCode = pm.getRegionCode();
                // A stored region code is used directly, skipping the region picker.
                if ( (regionCode!=null) && (regionCode.length()>0)) {
                    AppHelpers.setUpPaymentManagerForRegion(this, regionCode);
                } else {
                    // region selection step only if region count > 1
                    int iSize = AssetPropertyReader.getInstance().getRegionConfigs().size();
                    // Here the flow stops without setting state 2 and continues only when
                    // something else sets a state. With zero or one region configs the manager is
                    // set up with an empty code instead; for example, one config leads to setup
                    // with "" and then state 2.
                    if (iSize > 1) {
                        activateFragment("region");
                        return;
                    }
                    AppHelpers.setUpPaymentManagerForRegion(this, "");
                }

                viewModel.getNavigation().setValue(2);
                break;

            case 4:
                // initialize the payment services and check missing permissions
                synchronized (this) {
                    Application app = getApplication();
                    String[] permissions = new String[0];

                    try {
                        // The requested permissions come from the app's own manifest. If the
                        // lookup fails the empty array stays; requestedPermissions itself can be
                        // null, which the check below handles.
                        PackageInfo info = app.getPackageManager().getPackageInfo(
                                app.getPackageName(), PackageManager.GET_PERMISSIONS);
                        permissions = info.requestedPermissions;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    viewModel.getLocationInfo().setValue(permissions);

                    Application app2 = getApplication();
                    ArrayList<String> permissionsToRequest = new ArrayList<>();
                    if (permissions != null && permissions.length > 0) {
                        for (String permission : permissions) {
                            // Permissions marked true in the PERMISSIONS preferences are skipped;
                            // onRequestPermissionsResult marks a permission there once it is
                            // denied with no rationale to show.
                            if (permission.isEmpty() || app2.getSharedPreferences("PERMISSIONS", MODE_PRIVATE).getBoolean(permission, false)) {
                                continue;
                            }

                            int iPermissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(app2, permission);
                            // Only ACCESS_FINE_LOCATION is ever requested. Example: the manifest
                            // lists INTERNET and ACCESS_FINE_LOCATION, and location is neither
                            // granted nor marked. The list then holds one entry, the fallback step
                            // becomes true, and a logged-in user goes to state 5.
                            if ( (iPermissionCheck!=PackageManager.PERMISSION_GRANTED) &&
                                (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) )
                                    permissionsToRequest.add(permission);
                        }
                    }


                    viewModel.getLoginStatus().setValue(permissionsToRequest);
                    viewModel.getFallbackStep().setValue(permissionsToRequest.size()>0);

                    int permissionsNeeded = permissionsToRequest.size();
                    boolean permissionsMissing = permissionsNeeded>0;

                    // A logged-in user moves on at once; otherwise requestServerInfo is called and
                    // no state is set here.
                    if (viewModel.isLoggedIn()) {
                        MutableLiveData<Integer> next;
                        if (permissionsMissing) {
                            next = viewModel.getNavigation();
                            next.setValue(5);
                        } else {
                            next = viewModel.getNavigation();
                            next.setValue(6);
                        }

                    } else {
                        viewModel.requestServerInfo();
                    }
                }
                break;

            case 5:
                // check needed permissions
                if (viewModel.getFallbackStep().getValue()==Boolean.TRUE) {
                    activateFragment("permission");
                } else {
                    activateFragment("consuLogin");
                }
                break;

            case 6:
                // start consumer login
                activateFragment("consuLogin");
                break;

            case 14:
                // virtual user login
                activateFragment("virtuLogin");
                break;

            case 11:
                // registration activation code
                activateFragment("activationCode");
                break;

            case 9:
                // terms of use for registration
                activateFragment("terms");
                break;

            // States 8 and 9 show the same terms fragment.
            case 8:
                // terms of use for user login
                activateFragment("terms");
                break;

            case 7:
                // login selection view
                activateFragment("loginSelect");
                break;

            case 10:
                // enter new pin
                activateFragment("newPin");
                break;

            case 13:
                // user manual login
                activateFragment("login");
                break;

            case 12:
                // change region
                viewModel.setLoading(true);

                activateFragment("region");
                break;

            case 15:
                // change password
                Intent changePassword = new Intent(this, ChangePasswordActivity.class);
                // NEW_TASK with CLEAR_TASK clears the current task, including this activity,
                // before ChangePasswordActivity starts.
                changePassword.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                startActivity(changePassword);
                break;

            case 16:
                // start MainActivity
                startMainActivity();
                break;

            case -2:
                // finish activity
                if (isTaskRoot()) {
                    startMainActivity();
                } else {
                    finish();
                }
                break;

            case -1:
                // re-start activity
                Intent restart = new Intent(this, NotificationProcessActivity.class);
                restart.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                startActivity(restart);
                ActivityCompat.finishAffinity(this);
                break;

            case 17:
                // cancel login, then continues with logout and restart
                activateFragment("loading");
                // There is no break: after queuing skipLogin, control falls into case 18. Its
                // activateFragment("loading") does nothing because loading is already current, and
                // cancelStart is queued as well.
                PaymentManager.getInstance().runWhenReady(() -> viewModel.skipLogin());

            case 18:
                // logout and restart
                activateFragment("loading");
                PaymentManager.getInstance().runWhenReady(() -> viewModel.cancelStart());
                break;

            default:
                Log.e(LOG_TAG , "handleStateUpdate: Undefined state update!");
                break;
        }
    }

    /**
     * Starts MainActivity in a new, cleared task after applying the stored language. It adds the
     * FAST_LOGIN, RELOAD_TRANSACTIONS and LANGUAGE_CHANGE_RESTART extras only when their flags are
     * set.
     */
    private void startMainActivity() {
        AppInitializer.applyLanguageIfChanged(this, PaymentManager.getInstance().getSettingsStore().getLanguage());

        Intent intent = new Intent(AppStartActivity.this, MainActivity.class);
        if(viewModel.isAutoLoginPending()){
            intent.putExtra("FAST_LOGIN", true);
        }
        if(reloadTransactions){
            intent.putExtra("RELOAD_TRANSACTIONS", true);
        }

        //For triggering language change in desired language
        if(languageChanged){
            intent.putExtra("LANGUAGE_CHANGE_RESTART", true);
        }

        intent.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_SINGLE_TOP));

        startActivity(intent);

        // In the auto login flow this activity is finished shortly after
        if(viewModel.isAutoLoginPending()){
            // A FinishActivityTask for this activity is posted on the main looper 500 ms after the
            // start.
            Handler finisher = new Handler(getMainLooper());
            finisher.postDelayed(new FinishActivityTask(this), 500);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in this order: window and bar setup, content view, background, deep link,
        // view model, first-start flag, then the observers.
        super.onCreate(savedInstanceState);
        created = true;

        //Hide app title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            // Any exception while hiding the action bar is swallowed so startup continues.
            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            if(actionBar!=null){
                actionBar.hide();
            }

        } catch(Exception e){
            String strException = "" + e;
        }

        setContentView(R.layout.activity_app_start);
        AppHelpers.setStatusBarColor(this, R.color.statusBarColor);

        ErrorDialogHelper.setupStatusBar(this);

        //Set up background image
        ImageView appStartBackgroundImage = findViewById(R.id.appStartBackgroundImage);
        ErrorDialogHelper.loadBackgroundImage(this, appStartBackgroundImage, "background_login", NetworkPolicy.OFFLINE);

        //Deeplink processing
        String tmpSharedCode = "";
        Intent intent = getIntent();
        String action = intent.getAction();
        android.net.Uri data = intent.getData();

        // Two deep link forms set a share code. The app's own scheme with host "sharecode" uses
        // the first path segment, so a path of /ABC/x gives "ABC". An https link whose host
        // contains both the fixed domain text and "share" uses the last path segment. When both
        // match the second wins, and an empty code is not stored.
        if(android.content.Intent.ACTION_VIEW.equals(action)) {
            try {
                if (data != null) {
                    String strUrl = data.toString();
                    String strUrlHost = data.getHost();
                    String strUrlSchema = data.getScheme();
                    String validScheme = getString( R.string.app_start_uri );

                    if ( (strUrlHost != null) && (!strUrlHost.isEmpty() ) ) {

                        if ( (strUrlSchema != null) && (!strUrlSchema.isEmpty() ) ) {
                            if (strUrlSchema.equals(validScheme) && strUrlHost.equals("sharecode")) {
                                List<String> pathSteps;
                                pathSteps = data.getPathSegments();
                                if (pathSteps.size() > 0) {
                                    String firstPathSegment = pathSteps.get(0);
                                    tmpSharedCode = firstPathSegment;
                                }
                            }

                            if (strUrlSchema.equals("https") &&  strUrlHost.contains("vendor.example")) {
                                if (strUrlHost.contains("share")) {
                                    List<String> pathSteps;
                                    pathSteps = data.getPathSegments();
                                    if (pathSteps.size() > 0) {
                                        String lastSeg = data.getLastPathSegment();
                                        tmpSharedCode = lastSeg;
                                    }
                                }
                            }
                        }
                    }

                    if (!tmpSharedCode.isEmpty()) {
                        PaymentManager.getInstance().getSettingsStore().setShareCode(tmpSharedCode);
                    }
                }
            } catch (Exception e) {
                Log.e(LOG_TAG,"Exception with url-schemes", e) ;
            }
        }

        StartViewModelFactory factory = new StartViewModelFactory();
        // Created through StartViewModelFactory on this activity's ViewModelStore, so the view
        // model outlives configuration changes such as rotation.
        ViewModelProvider provider = new ViewModelProvider(getViewModelStore(), factory);

        viewModel = provider.get(AppStartViewModel.class);

        String retryMsg = getString(R.string.dlg_login_failed_message );
        viewModel.setRetryMessage(retryMsg);

        // Check if first start
        SharedPreferences prefs = getSharedPreferences("appFirstStart", Context.MODE_PRIVATE);
        // The default true applies only before the key exists; the first launch then writes false
        // with a synchronous commit, so only that launch sees true.
        boolean firstStart = prefs.getBoolean("firstStart", true);
        if (!prefs.contains("firstStart")) {
            // Later starts are not first starts
            prefs.edit().putBoolean("firstStart", false).commit();
        }
        viewModel.getAppStep().setValue(firstStart);

        final MutableLiveData liveStartStep = viewModel.getNavigation();
        // Observers bound to this activity's lifecycle receive values on the main thread and only
        // while it is started, so the state set in onResume is handled at once.
        liveStartStep.observe(this, value -> handleStateUpdate((Integer) value));

        viewModel.getLastRequest().observe(this, event -> {
            String msg = viewModel.getWelcomeText() ;
            if (msg!=null) {
                LocaleHelper.wrapContextWithLocale(this, msg);
            }
        });

        final MutableLiveData pageNames = viewModel.getFragmentTag();
        // Lets the view model switch fragments directly by tag, without going through a navigation
        // state.
        pageNames.observe(this ,value -> activateFragment((String)value));

        final MutableLiveData stateInfos = viewModel.getStartStep();
        stateInfos.observe(this ,  event -> {
            String logInfo = "View Model state - onChanged: " + event;
        });

        final MutableLiveData allowExit = viewModel.getConsentGiven();
        allowExit.observe(this ,  event -> {
            String logInfo = "exitOnBackPressed. Allow exit " + event;
        });
        // Starts as false, so onBackPressed keeps back presses inside the flow until something
        // sets it true.
        viewModel.getConsentGiven().setValue(false);

        String logInfo2 = "AppStart activityState: " + viewModel.getNavigation().getValue();
    }


    /**
     * Only the ACCESS_FINE_LOCATION entry is considered. A denial with no rationale to show is
     * saved in the PERMISSIONS preferences so state 4 never asks again. The registration step then
     * gets the grant result and the fallback step is cleared. An empty result, as when the request
     * is cancelled, counts as not granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        boolean gpsPermissionGranted = false;

        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                String perm = permissions[i];
                if (grantResults.length > 0) {
                    gpsPermissionGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;

                    if (grantResults[i] == PackageManager.PERMISSION_DENIED &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        // User has denied permission, save to not ask again.
                        getApplication()
                                .getSharedPreferences("PERMISSIONS", Context.MODE_PRIVATE).edit()
                                .putBoolean(permissions[i], true).apply();
                    }
                }
            }
        }
        // Setup next state based on permission result!
        viewModel.getRegistrationStep().setValue(gpsPermissionGranted);
        viewModel.getFallbackStep().setValue(false); // done with permissions
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleHelper before the activity resolves any resources.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 819, RESULT_OK sets verification required even when no data comes back.
        // The navigation below runs only when the "email" extra holds a non-empty value, which is
        // stored with setLastCode; any other result sets verification required to false.
        super.onActivityResult(requestCode, resultCode, data);

        // result of the virtual login
        if (requestCode == 819) {
            if (resultCode == Activity.RESULT_OK) {
                viewModel.getVerificationRequired().setValue(true);

                if (data==null) {
                    return;
                }

                String phoneNro = data.getStringExtra("email");
                if ( (phoneNro==null) || phoneNro.isEmpty()) {
                    return;
                }

                viewModel.setLastCode(phoneNro);

                // The login page that opened the lost password page is still the current page,
                // which state 13 leaves as it is, so it is refreshed to show the address.
                boolean loginShown = "login".equals(viewModel.getCurrentFragment());
                viewModel.getNavigation().setValue(13);
                // The lookup by "login" finds a fragment here because that was the current tag
                // checked above.
                if (loginShown) {
                    ((BaseStartupFragment) getSupportFragmentManager().findFragmentByTag("login")).refreshState(true);
                }
            } else {
                viewModel.getVerificationRequired().setValue(false);
            }
        }

    }

    @Override
    public synchronized void onBackPressed() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            String fragTag;
            boolean fragVisible;

            int count = fragments.size();
            for (Fragment frag : fragments) {
                fragTag = frag.getTag();
                fragVisible = frag.isVisible();
            }

            if(count==0){
                super.onBackPressed();
            } else {
                String fragTag2 = viewModel.getCurrentFragment();
                Fragment fragment = null;
                if(fragTag2!=null && !fragTag2.equals("noneFragment")){
                    fragment = fm.findFragmentByTag(fragTag2);
                } else {
                    Log.e(LOG_TAG,"current fragment is null..");
                }

                if (fragment instanceof BaseStartupFragment) {
                    ((BaseStartupFragment) fragment).onDismissed();
                }

                Boolean bCanExit = viewModel.getConsentGiven().getValue();
                if (bCanExit) {
                    super.onBackPressed();
                }
            }
        }catch(Exception e){
            Log.e(LOG_TAG, "Exception in back", e);
        }
    }

    @Override
    protected void onDestroy() {
        // The flag is cleared before super.onDestroy runs.
        created = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The activity registers with ActivityTracker on every resume.
        ActivityTracker.getInstance().register(this);

        // first resume starts the state flow, later ones refresh the splash view
        if ( viewModel.isHelpVisible() == false ) {
            viewModel.setHelpVisible(true);
            viewModel.getNavigation().setValue(1);
        } else {

            FragmentManager fm = getSupportFragmentManager();
            String fragTag = viewModel.getCurrentFragment();

            Fragment fragment = null;

            if (fragTag!=null && !fragTag.equals("noneFragment")) {
                fragment = fm.findFragmentByTag(fragTag);
            }

            if (fragment instanceof BaseStartupFragment) {
                // On later resumes only the splash fragment is refreshed; any other current
                // fragment is left as it is.
                if (fragTag.equals("splash") ) {
                    ((BaseStartupFragment) fragment).refreshState(true);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Both location finder calls run on every start, resume first, then start with this
        // activity.
        AppHelpers.resumeLocationFinder();

        AppHelpers.startLocationFinder(this);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


}
