/*
 * Hosts a ViewPager of registration pages and turns the shared RegistrationViewModel's state,
 * navigation and registrationResult LiveData into page changes, dialogs and exits. onCreate builds
 * the pages in order through getFragment: the email page first, then the phone entry and phone
 * confirm pages when askPhone is TRUE, then the registering page, each taking its index from
 * fragmentCount. Numeric states drive handleStateUpdate: 1 and 2 jump to pages, 3 hands over to
 * AppStartActivity, and -1 and -2 finish the activity. onRegistrationResult maps the server result
 * to those states or to error dialogs, and restartAppStart clears the task back to
 * AppStartActivity.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;

import com.squareup.picasso.NetworkPolicy;

import api.PaymentManager;
import api.error.ErrorDetails;
import api.error.ErrorMapper;
import api.model.PurchaseResult;

import java.util.HashMap;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.utils.CustomViewPager;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

import org.json.JSONObject;

// Main activity for registration
// Contains ViewPager for registration fragments
// Implemented registration steps:
// - Get Consumer email and password
// - Optionally input and validate phone number
public class RegistrationActivity extends AppCompatActivity {

    /**
     * Package-private so that RegistrationPagerAdapter can read the title from it.
     */
    RegistrationViewModel viewModel;

    /**
     * PageChangeListener writes this flag and onBackPressed reads it; it is false while the
     * registering page is showing.
     */
    boolean pagingEnabled = true;

    private CustomViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;

    /**
     * Holds the index the next created page will get. getFragment increments it once per new page,
     * so the indexes run from 0 to n-1 in creation order and it always equals the map size.
     */
    private int fragmentCount;

    /**
     * Keyed by page name. Each fragment's page index is its creation order, so the map size is
     * also the page count that RegistrationPagerAdapter.getCount() returns.
     */
    final HashMap<String, BaseRegistrationFragment> fragments = new HashMap<>();

    /**
     * Returns the cached page for a name. Otherwise it creates the page, wires its listeners to
     * this activity, stores it with the next index and tells the adapter the count changed. An
     * unrecognised name returns null. pagerAdapter must already exist, which is why onCreate
     * builds the adapter before the first call.
     */
    private BaseRegistrationFragment getFragment(String name) {

        BaseRegistrationFragment fragment = fragments.get(name);
        if (fragment != null) {
            return fragment;
        }

        if (name.equals("fragmentRegisterLogin")) {

            RegistrationEmailFragment emailFragment = new RegistrationEmailFragment();
            fragment = emailFragment;
            emailFragment.setSubmitListener(this::goToNextPage);
            emailFragment.navigator = this::showCancelDialog;

            fragments.put("fragmentRegisterLogin", fragment);
            fragment.setPageIndex(fragmentCount++);
            pagerAdapter.notifyDataSetChanged();
        }
        else if (name.equals("fragmentRegisterConsumer")) {

            RegisteringFragment registeringFragment = new RegisteringFragment();
            fragment = registeringFragment;
            registeringFragment.setRegisterListener(this::fetchConsumerInfo);

            fragments.put("fragmentRegisterConsumer", fragment);
            fragment.setPageIndex(fragmentCount++);
            pagerAdapter.notifyDataSetChanged();
        }
        else if (name.equals("fragmentPhoneNumber")) {

            RegistrationPhoneFragment phoneFragment = new RegistrationPhoneFragment();
            fragment = phoneFragment;
            phoneFragment.setNextListener(this::goToNextPage);
            phoneFragment.setCancelListener(this::showCancelDialog);

            fragments.put("fragmentPhoneNumber", fragment);
            fragment.setPageIndex(fragmentCount++);
            pagerAdapter.notifyDataSetChanged();
        }
        else if (name.equals("fragmentPhoneVerify")) {

            ConfirmFragment confirmFragment = new ConfirmFragment();
            fragment = confirmFragment;
            confirmFragment.setVerifyListener(this::goToNextPage);
            // Both edit routes name pages that were created earlier, so showFragment only jumps
            // back to them; no new page is added.
            confirmFragment.setPhoneEditListener(() -> showFragment("fragmentPhoneNumber"));
            confirmFragment.setEmailEditListener(() -> showFragment("fragmentRegisterLogin"));

            fragments.put("fragmentPhoneVerify", fragment);
            fragment.setPageIndex(fragmentCount++);
            pagerAdapter.notifyDataSetChanged();
        }

        return fragment;
    }

    /**
     * Maps a registration reply to what happens next. Status 16 marks registration as no longer
     * required and sets state 3, the hand-off to AppStartActivity. Status 1 first sets state -1
     * and then falls through to the same steps, so state receives -1 and then 3. Status 0 and
     * status 64 show error dialogs, and any other status is ignored.
     */
    void onRegistrationResult(PurchaseResult result) {

        switch (result.getStatus()) {
            case 1:
                viewModel.getState().setValue(-1);
                // fall through
            case 16:
                PaymentManager.getInstance().setRegistrationRequired(false);
                viewModel.getState().setValue(3);
                break;

            // Failure path. It clears inProgress so the form can be used again, then chooses
            // between two dialogs depending on the error code.
            case 0: {
                Log.e("RegistrationActivity", "registerConsumer - onComplete: ERROR");
                viewModel.getInProgress().setValue(false);

                String message = getString(R.string.registration_dlg_failure_message);
                ErrorDetails details = ErrorMapper.fromResult(result);
                message += " \n" + details.getDescription();

                // 7: consumer already exists
                if (result.getErrorCode() == 7) {
                    // The consumer-exists dialog offers two ways out: the positive button returns
                    // to the email page to enter other details, and any other button abandons
                    // registration through restartAppStart.
                    DialogUtils.showChoiceDialog(getSupportFragmentManager(),
                            R.string.registration_dlg_consumer_exist_title,
                            R.string.registration_dlg_consumer_exist_message,
                            R.string.registration_dlg_consumer_exist_btn_positive,
                            R.string.registration_dlg_consumer_exist_btn_negative,
                            (dialog, which) -> {
                                if (which != DialogInterface.BUTTON_POSITIVE) {
                                    restartAppStart();
                                }
                                else {
                                    showFragment("fragmentRegisterLogin");
                                }
                            });
                }
                else {
                    // For other codes the combined message built above is shown, and closing the
                    // dialog by any button restarts app start.
                    DialogUtils.showMessageDialog(getSupportFragmentManager(),
                            getString(R.string.registration_dlg_failure_title), message,
                            (dialog, which) -> {
                                restartAppStart();
                            });
                }
                break;
            }

            // Status 64 covers field errors. Code 27 carries the name of the offending field in
            // its first parameter, and that name decides which page to return to.
            case 64: {
                viewModel.getInProgress().setValue(false);

                ErrorDetails details = ErrorMapper.fromResult(result);

                if (details.getCode() == 27) {
                    String message = ErrorDialogHelper.getErrorMessage(details, this);
                    String[] params = details.getParameters();

                    if (params.length > 0) {
                        final boolean phoneError = "consumer_str_telephone".equals(params[0]);
                        final boolean emailError = "consumer_str_email".equals(params[0]);

                        // Trace: params[0] is "consumer_str_email" and OK is tapped, so emailError
                        // is true and state becomes 1, which shows the email page. With
                        // "consumer_str_telephone" the state is 2, the phone page. Any other field
                        // name gives -2, and any button other than positive gives -1; both finish
                        // the activity.
                        DialogUtils.showMessageDialog(getSupportFragmentManager(),
                                getString(R.string.registration_dlg_failure_title), message,
                                (dialog, which) -> {
                                    Integer state = -1;
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        if (phoneError) {
                                            state = 2;
                                        }
                                        else {
                                            state = emailError ? 1 : -2;
                                        }
                                    }
                                    viewModel.getState().setValue(state);
                                });
                    }
                    else {
                        // Code 27 without parameters gives no field to return to, so state -2 logs
                        // the problem and finishes the activity.
                        viewModel.getState().setValue(-2);
                    }
                }
                else {
                    // For other codes the positive button returns to the email page and any other
                    // button restarts app start.
                    DialogUtils.showChoiceDialog(getSupportFragmentManager(),
                            R.string.registration_dlg_failure_title,
                            R.string.registration_dlg_failure_message,
                            R.string.dlg_common_button_ok,
                            R.string.registration_dlg_cancel_registration,
                        (dialog, which) -> {
                            if (which != DialogInterface.BUTTON_POSITIVE) {
                                restartAppStart();
                            }
                            else {
                                showFragment("fragmentRegisterLogin");
                            }
                        });
                }
                break;
            }
            default:
                return;
        }
    }

    /**
     * Observer for the state LiveData. 0 clears busy, 1 and 2 show the email and phone pages, 3
     * hands over to AppStartActivity, -2 logs and then finishes like -1, and any other value is
     * only logged. A null value is logged and ignored.
     */
    @SuppressWarnings("WeakerAccess")
    public void handleStateUpdate(Integer state) {

        if (state == null) {
            Log.e("RegistrationActivity", "handleStateUpdate: NULL state!");
            return;
        }

        String stateDesc = "[" + state + "]";
        String navigation;

        switch (state) {
            case 0:
                viewModel.getBusy().setValue(false);
                break;
            case 1:
                navigation = "fragmentRegisterLogin";
                showFragment(navigation);
                break;
            case 2:
                navigation = "fragmentPhoneNumber";
                showFragment(navigation);
                break;
            case 3: {
                PurchaseResult result = (PurchaseResult) viewModel.getRegistrationResult().getValue();
                Intent intent = new Intent(this, AppStartActivity.class);
                // Stage 6 is the default. A pending smsverify action switches to stage 11 and adds
                // the validateActivationCode flag. If there is no result, the intent carries no
                // extras at all.
                int nextStage = 6;

                if (result != null) {
                    final JSONObject response = result.getResponse();
                    if (result.hasPendingActions() && result.hasPendingAction("smsverify")) {
                        nextStage = 11;
                        intent.putExtra("validateActivationCode", true);
                    }

                    intent.putExtra("appStartActivityNextStage", nextStage);

                    // optString returns an empty string when the key is absent, so the phone extra
                    // is added only when the response holds a number.
                    String phone = response.optString("consumer_str_telephone");
                    if (!phone.isEmpty()) {
                        intent.putExtra("registrationPhoneNumber", phone);
                    }
                    intent.putExtra("consumerPendingList", result.getPendingList());
                }

                // The activity finishes first and then starts AppStartActivity. The registration
                // screen is therefore not left on the back stack.
                finish();
                startActivity(intent);
                break;
            }
            case -2:
                Log.e("RegistrationActivity", "handleStateUpdate: Unknown fragment state " + stateDesc);
                // fall through
            case -1:
                finish();
                break;
            default:
                Log.e("RegistrationActivity", "handleStateUpdate: Undefined state update!");
                break;
        }
    }

    /**
     * Only the positive button acts. While busy is TRUE a registration may be in progress, so it
     * is cancelled through PaymentManager and app start restarts from the cancel callback.
     * Otherwise, including when busy is null, the activity simply finishes.
     */
    public void onCancelDialogClick(DialogInterface dialog, int button) {

        if (button == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();

            if (viewModel.getBusy().getValue() == Boolean.TRUE) {
                PaymentManager.getInstance().cancelRegistration(() -> {
                    restartAppStart();
                    return true;
                });
            }
            else {
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 1, RESULT_OK attaches the adapter and a page listener to the pager
        // again, and RESULT_CANCELED closes registration. Other request codes and results are
        // ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                viewPager.setAdapter(pagerAdapter);
                viewPager.addOnPageChangeListener(new PageChangeListener(this));
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // While paging is disabled, Back is swallowed completely. Otherwise it moves to the page
        // before the one getCurrentItem() reports, and a negative index opens the cancel dialog.
        if (pagingEnabled) {
            // Trace: on page 2, current is 1 and the pager moves back one page. On page 0, current
            // is -1 and the cancel dialog opens. With no pager, current is -1 as well, but nothing
            // happens.
            int current = viewPager != null ? viewPager.getCurrentItem() - 1 : -1;

            if (viewPager != null) {
                if (current >= 0) {
                    viewPager.setCurrentItem(current);
                }
                else {
                    showCancelDialog();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registration);
        AppHelpers.setStatusBarColor(this, R.color.statusBarColor);

        ImageView background = (ImageView) findViewById(R.id.registrationBackgroundImage);
        ErrorDialogHelper.loadImage(this, background, "background_login", NetworkPolicy.OFFLINE);

        viewModel = new ViewModelProvider(this).get(RegistrationViewModel.class);
        // The observers are registered before any value is set, so every state and navigation
        // change below reaches handleStateUpdate or showFragment once the activity is started.
        viewModel.getState().observe(this, (value) -> handleStateUpdate((Integer) value));
        viewModel.getNavigation().observe(this, (value) -> {
            String pageName = (String) value;
            if (pageName != null) {

                // The name fragmentNone counts as an unknown destination and leads through state
                // -2 to finishing the activity.
                if (!pageName.equals("fragmentNone")) {
                    showFragment(pageName);
                }
                else {
                    viewModel.getState().setValue(-2);
                }
            }
        });
        viewModel.getRegistrationResult().observe(this, (value) -> onRegistrationResult((PurchaseResult) value));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // askPhone is overwritten only when the extra is present. Without it, the view model
            // keeps the value it already holds.
            if (extras.containsKey("askPhone")) {
                boolean askPhone = extras.getBoolean("askPhone", false);
                viewModel.getAskPhone().setValue(askPhone);
            }
        }
        // State 0 clears busy as soon as the state observer becomes active.
        viewModel.getState().setValue(0);

        // Behaviour 1 is FragmentPagerAdapter's resume-only-current setting. Only the page on
        // screen reaches RESUMED, so ConfirmFragment.onResume runs when that page becomes current.
        pagerAdapter = new RegistrationPagerAdapter(this, getSupportFragmentManager(), 1);

        viewPager = (CustomViewPager) findViewById(R.id.pager);
        // Paging is switched off on the view itself, and every page change in this class goes
        // through setCurrentItem.
        viewPager.setPagingEnabled(false);

        // Creation order fixes the indexes. Without phone pages, email is 0 and registering is 1;
        // with them, email is 0, phone is 1, confirm is 2 and registering is 3.
        boolean askPhone = viewModel.getAskPhone().getValue() == Boolean.TRUE;
        getFragment("fragmentRegisterLogin");
        if (askPhone) {
            getFragment("fragmentPhoneNumber");
            getFragment("fragmentPhoneVerify");
        }
        getFragment("fragmentRegisterConsumer");

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        viewPager.setCurrentItem(0);
    }

    /**
     * Moves one page past the one getCurrentItem() reports. Past the last index (fragmentCount - 1) the
     * activity finishes instead; for example, with 4 pages, page 3 gives 4, which is more than 3,
     * so the activity finishes.
     */
    public void goToNextPage() {

        int current = viewPager != null ? viewPager.getCurrentItem() : -1;
        int next = current + 1;

        if (viewPager != null) {
            // fragmentCount equals the map size, so this bound matches
            // RegistrationPagerAdapter.getCount().
            if (next <= fragmentCount - 1) {
                viewPager.setCurrentItem(next);
            }
            else {
                finish();
            }
        }
    }

    /**
     * Creates the page if it does not exist yet and jumps to its index. A negative index leaves
     * the pager where it is.
     */
    @SuppressWarnings("WeakerAccess")
    private void showFragment(String name) {

        BaseRegistrationFragment f = getFragment(name);
        int index = f.getPageIndex();

        if (index > -1) {
            if (viewPager != null) {
                viewPager.setCurrentItem(index);
            }
        }
    }

    /**
     * Abandons registration and returns to AppStartActivity at stage 7. The error dialogs use it,
     * and so does the cancel callback when a registration is busy.
     */
    private void restartAppStart() {

        Intent intent = new Intent(this, AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 7);
        // CLEAR_TASK together with NEW_TASK drops this task's stack; finish() runs
        // after startActivity so the new activity is already requested.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        finish();
    }

    /**
     * Register listener of the registering page. The view model sends the stored email, password
     * and phone, and the reply comes back through registrationResult into onRegistrationResult.
     */
    private void fetchConsumerInfo() {
        viewModel.registerConsumer();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // String and resource lookups in this activity go through the context that LocaleHelper
        // wraps.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    /**
     * Confirmation shown before leaving; onCancelDialogClick decides whether to cancel a running
     * registration or simply finish.
     */
    @SuppressWarnings("WeakerAccess")
    public void showCancelDialog()
    {
        String title = getString(R.string.registration_dlg_activation_close_title);
        String message = getString(R.string.registration_dlg_activation_close_message);

        DialogUtils.showMessageDialog(getSupportFragmentManager(),
                title, message,
                this::onCancelDialogClick);
    }

    @SuppressWarnings("WeakerAccess")
    public void onCancelClick(View v) {
        showCancelDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the activity's options menu stays empty.
        return true;
    }

    @Override
    public void onDestroy() {
        Log.i("RegistrationActivity", "onDestroy");

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
