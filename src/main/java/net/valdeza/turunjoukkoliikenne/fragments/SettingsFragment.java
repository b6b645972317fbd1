/*
 * Settings screen that shows the selected payment account, the bonus balance and the receipt and
 * language preferences, and opens the account, password, PIN, code, travel card, feedback and info
 * screens. onCreateView binds the views and click handlers. updateSettingsView then fills them
 * from PaymentManager's consumer and selected account, but only while the resumed flag is set.
 * Receipt and language changes go through updateSetting calls, guarded by requestInProgress, with
 * one shared loading dialog shown and dismissed around them. Most actions first check login and
 * email verification, and a missing login schedules one delayed login refresh; results from the
 * launched screens return through onActivityResult, which reloads data or sends local broadcasts.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.AppHelpers;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.DialogFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import api.PaymentManager;
import payment.sdk.core.state.AuthState;
import api.callbacks.ActionCallback;
import sdk.core.api.config.FeedbackConfigProvider;
import api.model.Account;
import api.model.FeedbackConfig;
import api.purchase.ErrorCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.valdeza.turunjoukkoliikenne.AppInitializer;
import net.valdeza.turunjoukkoliikenne.activities.AboutActivity;
import net.valdeza.turunjoukkoliikenne.activities.ChangePasswordActivity;
import net.valdeza.turunjoukkoliikenne.activities.ConsumerAccountsActivity;
import net.valdeza.turunjoukkoliikenne.activities.CouponCodeActivity;
import net.valdeza.turunjoukkoliikenne.activities.CustomerFeedbackActivity;
import net.valdeza.turunjoukkoliikenne.activities.CustomerMultiFeedbackActivity;
import net.valdeza.turunjoukkoliikenne.activities.LostPasswordActivity;
import net.valdeza.turunjoukkoliikenne.activities.SettingsUserInfoActivity;
import net.valdeza.turunjoukkoliikenne.activities.TermsOfUseActivity;
import net.valdeza.turunjoukkoliikenne.activities.TravelcardListActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.BaseTicketFragment;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.shareable.ShareableActivity;
import net.valdeza.turunjoukkoliikenne.dialogs.AlertDialogs;
import net.valdeza.turunjoukkoliikenne.dialogs.AppPinDialog;
import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.dialogs.ProgressDialog;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.valdeza.turunjoukkoliikenne.utils.FormatUtils;
import net.valdeza.turunjoukkoliikenne.utils.PaymentTypeResolver;
import net.valdeza.turunjoukkoliikenne.utils.ToastMessage;
import net.payiq.tickets.R;

import org.json.JSONObject;

public class SettingsFragment extends BaseTicketFragment {
    private SwitchCompat receiptSwitch;
    private Spinner languageSpinner;
    private ImageView paymentMethodIcon;
    private TextView paymentMethodTitle;
    private TextView paymentMethodDescription;
    private TextView iqBonusLeftText;
    /**
     * Progress dialog shared by all requests. It is null when none is showing, so showLoading
     * never stacks a second dialog.
     */
    private DialogFragment loadingDialog;

    /**
     * PIN dialog from the last showUserDialog call, kept so that a repeat call can dismiss it
     * before opening a new one.
     */
    private AppPinDialog userDialog;
    /**
     * Toast text for the not-logged-in case, loaded from a string resource in onCreateView.
     */
    private String errorMessage = "";
    /**
     * Set while an updateSetting call is pending. setSendReceipt and sendLanguageChange drop new
     * requests until the callback clears it.
     */
    private boolean requestInProgress = false;
    /**
     * Gate for updateSettingsView. It is set in onResume and by setLoading, and cleared in onStop
     * and by setLoading(false).
     */
    private boolean resumed = false;
    /**
     * True between onAttach and onDetach. setLoading redraws the view only while this is true.
     */
    private boolean attached = false;
    /**
     * Package-visible flag set by scheduleRefresh; further calls to scheduleRefresh return early
     * while it stays true.
     */
    boolean reloadScheduled = false;

    /**
     * Sends the receipt flag to the consumer_bool_receipt key as the string "true" or "false". A
     * call made while another request is pending is dropped. On success the consumer is updated
     * from the returned JSON and the view is redrawn; on failure an error dialog is shown.
     */
    private void setSendReceipt(boolean receipt) {
        String input = String.valueOf(receipt);
        if(!requestInProgress) {
            showLoading();
            requestInProgress = true;
            PaymentManager.getInstance().getConsumer().updateSetting("consumer_bool_receipt", input, response -> {
                // Cleared before the result is checked, so a failed request still lets the next
                // one through.
                requestInProgress = false;
                dismissLoading();
                if(response.isSuccess()) {
                    JSONObject json = response.getData();
                    PaymentManager.getInstance().getConsumer().updateFromJson(json);
                    updateSettingsView();
                } else {
                    ErrorDialogHelper.showError(getParentFragmentManager(), getActivity(), response);
                }
                return false;
            });
        }
    }

    /**
     * Redraws the payment, bonus, language and receipt views from PaymentManager's current data.
     * It does nothing unless resumed is set. It is called from onResume, setLoading, a successful
     * receipt update and the accounts screen's result.
     */
    private void updateSettingsView() {
        if(!resumed) {
            return;
        }
        if(getActivity() != null) {
            int count;
            Account account = PaymentManager.getInstance().getSelectedAccount();
            // With no selected account, the IQ_BONUS logo is shown and the description is emptied.
            // The bonus line keeps whatever state it had.
            if(account == null) {
                count = PaymentTypeResolver.getInstance().getLogoResource("IQ_BONUS");
                // Resource id 0 is never valid on Android, so a 0 from the resolver clears the
                // icon instead of loading a drawable.
                Drawable d = count != 0 ? ContextCompat.getDrawable(getActivity(), count) : null;
                paymentMethodIcon.setImageDrawable(d);
                String title = getString(R.string.no_payment_method_selected_text);
                paymentMethodTitle.setText(title);
                paymentMethodDescription.setText("");
            } else {
                count = PaymentTypeResolver.getInstance().getLogoResource(account.getType());
                Drawable d = count != 0 ? ContextCompat.getDrawable(getActivity(), count) : null;
                paymentMethodIcon.setImageDrawable(d);
                String title = FormatUtils.getPaymentName(getActivity(), account.getType());
                paymentMethodTitle.setText(title);
                String accountBalance = FormatUtils.getAccountSubtitle(getActivity(), account);
                // An empty subtitle hides the description row entirely instead of leaving a blank
                // line.
                if(accountBalance.length() > 0) {
                    paymentMethodDescription.setText(accountBalance);
                    paymentMethodDescription.setVisibility(View.VISIBLE);
                } else {
                    paymentMethodDescription.setText("");
                    paymentMethodDescription.setVisibility(View.GONE);
                }
                // Scans every consumer account of type IQ_BONUS and counts them. For example,
                // balances 3, 10 and 10 give a count of 3 and keep the first 10, because only a
                // strictly larger balance replaces the kept account.
                Account iqBonus = null;
                int iqBonusCount = 0;
                ArrayList<Account> accounts = PaymentManager.getInstance().getConsumer().getAccounts();
                for(Account itr : accounts) {
                    if("IQ_BONUS".equals(itr.getType())) {
                        ++iqBonusCount;
                        // keep the bonus account with the largest balance
                        if(iqBonus == null || iqBonus.getBalance() < itr.getBalance()) {
                            iqBonus = itr;
                        }
                    }
                }
                // The bonus line shows only for a positive balance. The number is appended only
                // when exactly one bonus account exists, so a single account numbered 1234 shows
                // "<description> 1234", while two accounts show the bare description.
                if(iqBonus != null && iqBonus.getBalance() > 0) {
                    String bonusText = getString(R.string.bonus_left_description);
                    String iqBonusNumber = iqBonus.getNumber();
                    if (iqBonusCount == 1 && iqBonusNumber != null) {
                        bonusText = String.format("%s %s", bonusText, iqBonusNumber);
                    }
                    iqBonusLeftText.setText(bonusText);
                    iqBonusLeftText.setVisibility(View.VISIBLE);
                } else {
                    iqBonusLeftText.setVisibility(View.GONE);
                }
            }
        }
        // The language and receipt parts need an activity for the adapter, so the method stops
        // here when the fragment has no activity.
        if(getActivity() == null) {
            return;
        }
        ArrayList<String> paymentLanguages = PaymentManager.getInstance().getLanguages();
        if(languageSpinner != null) {
            // Each language code is shown in its own language, so "fi" displays as "suomi". The
            // list keeps getLanguages order, so spinner positions map back to codes.
            ArrayList<String> displayStrings = new ArrayList<>();
            for(String itr : paymentLanguages) {
                Locale locale = new Locale(itr);
                displayStrings.add(locale.getDisplayLanguage(locale));
            }
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_layout_item, displayStrings);
            languageSpinner.setAdapter(spinnerArrayAdapter);
            // With one language or none, the spinner is locked at position 0.
            if(paymentLanguages.size() <= 1) {
                languageSpinner.setSelection(0);
                languageSpinner.setEnabled(false);
            }
        }
        String language = PaymentManager.getInstance().getConsumer().getLanguage();
        // A stored language that is not in the list gives -1 and leaves the selection unchanged.
        int languageIndex = paymentLanguages.indexOf(language);
        if(languageIndex >= 0 && languageIndex < paymentLanguages.size())
            languageSpinner.setSelection(languageIndex);
        // setChecked fires the switch listener only on a real change. That listener sends nothing
        // when the value matches the consumer's, so this sync does not trigger a request.
        boolean sendReceipt = PaymentManager.getInstance().getConsumer().isSendReceipt();
        receiptSwitch.setChecked(sendReceipt);
    }

    // Called when a language is picked in the spinner; a change asks for confirmation before restarting.
    static void onLanguageSelected(SettingsFragment fragment, int position) {
        if(!fragment.handleNotLoggedIn() && fragment.getActivity() != null) {
            ArrayList<String> languages = PaymentManager.getInstance().getLanguages();
            // A position outside the language list is ignored.
            if(position >= 0 && position < languages.size()) {
                String selected = languages.get(position);
                String current = PaymentManager.getInstance().getConsumer().getLanguage();
                // An empty stored language, or re-picking the current one, skips the dialog and
                // only moves the spinner back to the stored language's position.
                if(!current.isEmpty() && !current.equals(selected)) {
                    DialogUtils.showConfirm(fragment.getActivity().getSupportFragmentManager(), R.string.app_name,
                            R.string.change_reboot_txt,
                            (dialog, button) -> fragment.onLanguageDialogResult(selected, languages, current, dialog, button));
                } else {
                    int index = languages.indexOf(current);
                    if(index >= 0 && index < languages.size()) {
                        fragment.languageSpinner.setSelection(index);
                    }
                }
            }
        }
    }

    /**
     * Opens the start flow at stage 7 without login or verification checks. Most launches here
     * are single-top, so a repeated tap reuses an instance already on top.
     */
    public void onChangeUserClick(View view) {
        Intent intent = new Intent(getActivity(), AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 7);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The guards run in order: login, then verification, then activity. A logged-out user gets the
     * toast and the refresh but not the email dialog.
     */
    public void onChangePasswordClick(View view) {
        if(handleNotLoggedIn()) {
            return;
        }
        if(isEmailUnverified()) {
            return;
        }
        if(getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), ChangePasswordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Skips the verification check, so unverified users can still open it. The current user is
     * passed as the email extra only when non-empty, and goto_login is always set.
     */
    public void onLostPasswordClick(View view) {
        if(handleNotLoggedIn()) {
            return;
        }
        if(getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), LostPasswordActivity.class);
        String currentUser = PaymentManager.getInstance().getCurrentUser();
        if(currentUser != null && !currentUser.isEmpty()) {
            intent.putExtra("email", currentUser);
        }
        intent.putExtra("goto_login", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Request code 52 makes onActivityResult redraw the settings and send a delayed webshop reload
     * on return, whatever the result code.
     */
    public void onConsumerAccountsClick(View view) {
        if(handleNotLoggedIn()) {
            return;
        }
        if(isEmailUnverified()) {
            return;
        }
        Intent intent = new Intent(getActivity(), ConsumerAccountsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 52);
    }

    /**
     * About and terms need no login or verification, so they open directly.
     */
    public void onAboutClick(View view) {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        startActivity(intent);
    }

    public void onTermsClick(View view) {
        Intent intent = new Intent(getActivity(), TermsOfUseActivity.class);
        startActivity(intent);
    }

    /**
     * This class's onActivityResult has no branch for request code 4100, so returning from this
     * screen triggers nothing here.
     */
    public void onManageUserInfoClick(View view) {
        if(handleNotLoggedIn()) {
            return;
        }
        if(isEmailUnverified()) {
            return;
        }
        Intent intent = new Intent(getActivity(), SettingsUserInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 4100);
    }

    /**
     * Shares request code 4129 with the coupon screen. An OK result from either one asks the
     * products list to refresh and scroll to its products.
     */
    public void onTicketCodeClick(View view) {
        if(handleNotLoggedIn()) {
            return;
        }
        if(isEmailUnverified()) {
            return;
        }
        if(getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), ShareableActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 4129);
    }

    public void onCouponCodeClick(View view) {
        if(handleNotLoggedIn()) {
            return;
        }
        if(isEmailUnverified()) {
            return;
        }
        if(getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), CouponCodeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 4129);
    }

    /**
     * Request code 17 makes onActivityResult force a consumer reload and send a webshop reload.
     * onCreateView hides this button when the auth state lists no services.
     */
    public void onTravelcardsClick(View view) {
        if(handleNotLoggedIn()) {
            return;
        }
        if(isEmailUnverified()) {
            return;
        }
        Intent intent = new Intent(getActivity(), TravelcardListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 17);
    }

    /**
     * The checks and the launch run while holding this fragment's monitor, the same lock the
     * synchronized showUserDialog takes. This class's onActivityResult has no branch for request
     * code 4128.
     */
    public void onChangePinClick(View view) {
        synchronized(this) {
            if(handleNotLoggedIn()) {
                return;
            }
            if(isEmailUnverified()) {
                return;
            }
            if(getActivity() == null) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(getActivity(), ChangePinActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 4128);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 17) {
            showLoading();
            // After the travel card screen, the consumer is fetched again with force_skip_cache,
            // and LoginResultCallback receives the response.
            String reference = AppHelpers.newRequestReference("user_update", "Normal user settings reload userdata");
            HashMap<String, String> params = new HashMap();
            params.put("reference", reference);
            Log.i("NativeSettingsFragment", "doUpdateConsu sending consumerGet");
            PaymentManager.getInstance().requestConsumer(new LoginResultCallback(this), params, "force_skip_cache", false);

            // The webshop reload broadcast is posted 200 ms later on the main looper. It reads
            // getActivity again when it runs, so a fragment detached in the meantime sends
            // nothing.
            Runnable task = () -> {
                Intent pass = new Intent("RELOAD_WEBSHOP");
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(pass);
                }
            };
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(task, 200);
        }
        // Returning from the accounts screen redraws from the data already held, without a fetch,
        // then sends the same delayed webshop reload.
        if(requestCode == 52) {
            updateSettingsView();
            Runnable task = () -> {
                Intent pass = new Intent("RELOAD_WEBSHOP");
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(pass);
                }
            };
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(task, 200);
        }
        // Only an OK ticket or coupon result asks the products list to refresh with cache_rules
        // and scroll to its products.
        if(requestCode == 4129 && resultCode == Activity.RESULT_OK) {
            Log.e("NativeSettingsFragment", "goto the products page");
            Intent intent = new Intent("ProductsListFragment.ACTION_ON_REFRESH_TICKET");
            intent.putExtra("ProductsListFragment.SCROLL_TO_PRODUCTS_ID", true);
            intent.putExtra("ProductsListFragment.CACHE_POLICY_ID", "cache_rules");
            FragmentActivity activity = getActivity();
            if (activity != null) {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        }
    }

    /**
     * Opens the app lock PIN dialog after the verification check only, with no login check. A
     * dialog from an earlier call is dismissed first, so at most one is tracked.
     */
    private synchronized void showUserDialog() {
        if(isEmailUnverified()) {
            return;
        }
        if(userDialog != null)
            userDialog.dismissDialog();
        if(getActivity() != null) {
            userDialog = new AppPinDialog(getActivity(), true);
            userDialog.showDialog(getActivity().getSupportFragmentManager(), userDialog);
        }
    }

    /**
     * Opens feedback. When the config yields both url and description, the flag from AppHelpers.isSingleFeedbackTarget chooses
     * between the multi-feedback screen with both extras and the single screen with only the url.
     * Otherwise the single screen opens without extras.
     */
    private void sendFeedback() {
        if(handleNotLoggedIn()) {
            return;
        }
        try {
            Intent intent = new Intent(getActivity(), CustomerFeedbackActivity.class);
            FeedbackConfig feedbackConfig = FeedbackConfigProvider.getFeedbackConfig();
            String userEmail = PaymentManager.getInstance().getUserEmail();
            boolean isSelect = AppHelpers.isSingleFeedbackTarget(feedbackConfig);
        HashMap<String, String> result = AppHelpers.getFeedbackUrlAndDescription(feedbackConfig, userEmail);
        if(result.containsKey("url") && result.containsKey("description")) {
            if (!isSelect) {
                intent = new Intent(getActivity(), CustomerMultiFeedbackActivity.class);
                intent.putExtra("ext_url", result.get("url"));
                intent.putExtra("ext_description", result.get("description"));
            } else {
                intent.putExtra("ext_url", result.get("url"));
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        } catch (Exception e) {
            Log.e("NativeSettingsFragment", "Exception " + e.getMessage());
        }
    }

    /**
     * Queues a login refresh 500 ms later on the main looper. Later calls return early while
     * reloadScheduled remains set, so only one is queued.
     */
    private void scheduleRefresh() {
        if(reloadScheduled) {
            return;
        }
        reloadScheduled = true;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = () -> PaymentManager.getInstance().refreshLogin(createRefreshListener());
        mainHandler.postDelayed(myRunnable, 500);
    }

    private ActionCallback createRefreshListener() {
        return new ClearPendingListener(this);
    }

    /**
     * Unlike setSendReceipt, this applies the response JSON to the consumer whether or not the
     * request succeeded. It then hands the response to the listener, which decides how to treat a
     * failure.
     */
    private void sendLanguageChange(ErrorCallback listener, String language) {
        if(requestInProgress) {
            return;
        }
        showLoading();
        requestInProgress = true;
        PaymentManager.getInstance().getConsumer().updateSetting("consumer_str_language", language, response -> {
            requestInProgress = false;
            dismissLoading();
            JSONObject json = response.getData();
            PaymentManager.getInstance().getConsumer().updateFromJson(json);
            listener.onComplete(response);
            return true;
        });
    }

    /**
     * Returns true when logged out, after showing errorMessage as a toast and scheduling a login
     * refresh. Callers stop when it returns true.
     */
    private boolean handleNotLoggedIn() {
        if(!PaymentManager.getInstance().isLoggedIn()) {
            ToastMessage.getInstance().show(getActivity(), errorMessage, -1, 0);
            scheduleRefresh();
            return true;
        }
        return false;
    }

    /**
     * Any unverified status blocks the caller. The pending-verification message shows only when
     * emailverify is among the requirements, so other requirements block without a message.
     */
    private boolean isEmailUnverified() {
        if(!PaymentManager.getInstance().getConsumer().getStatus().isVerified()) {
            if(PaymentManager.getInstance().getConsumer().getStatus().getRequirements().contains("emailverify")) {
                String notification = getString(R.string.common_emailverify_pending);
                AlertDialogs.showMessage(getParentFragmentManager(), notification, (dialog, button) -> {
                });
            }
            return true;
        }
        return false;
    }

    /**
     * Clears the field even when no dialog was showing, so the next showLoading creates a fresh
     * dialog.
     */
    final void dismissLoading() {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Does nothing while a dialog is already tracked, and shows nothing without an activity.
     */
    private void showLoading() {
        if(loadingDialog == null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                loadingDialog = ProgressDialog.show(activity.getSupportFragmentManager());
            }
        }
    }

    /**
     * On confirm the language is saved, the cache cleared, the locale applied and the app
     * restarted at start stage 3 with a transaction reload. Any other button puts the spinner
     * back to the stored language.
     */
    public void onLanguageDialogResult(String language, ArrayList<String> languages, String currentLanguage, DialogInterface dialog, int button) {
        if(button == DialogInterface.BUTTON_POSITIVE) {
            sendLanguageChange(response -> {
                if(!response.isSuccess()) {
                    ErrorDialogHelper.showError(getParentFragmentManager(), getActivity(), response);
                    return true;
                }
                try {
                    // The locale change and the restart run inside clearCache's callback, so the
                    // restart happens only when clearCache invokes it.
                    PaymentManager.getInstance().clearCache(() -> {
                        AppInitializer.setLocale(getActivity(), language);
                        Intent intent = new Intent(getActivity(), AppStartActivity.class);
                        intent.putExtra("appStartActivityNextStage", 3);
                        intent.putExtra("reloadTransactions", true);
                        intent.putExtra("languageChange", true);
                        // CLEAR_TASK together with NEW_TASK drops the current task, including this
                        // fragment's activity, so the app starts over at stage 3 in the new
                        // language.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return true;
                    });
                } catch (Exception e) {
                    Log.e("NativeSettingsFragment", "Exception " + e.getMessage());
                }
                return true;
            }, language);
        } else {
            int index = languages.indexOf(currentLanguage);
            if(index >= 0 && index < languages.size()) {
                languageSpinner.setSelection(index);
            }
        }
    }

    @Override
    public void setLoading(boolean loading) {
        resumed = loading;
        if(loading && attached) {
            updateSettingsView();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds every settings row to its handler. Views are looked up without null checks, so the
     * layout must contain each of these ids.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        errorMessage = getString(R.string.web_page_error);
        View view = inflater.inflate(R.layout.fragment_native_settings, container, false);

        View changeUser = view.findViewById(R.id.settings_change_user);
        View addPaymentMethod = view.findViewById(R.id.settings_payment_methods_button);
        paymentMethodIcon = view.findViewById(R.id.current_payment_method_icon);
        paymentMethodTitle = view.findViewById(R.id.current_payment_method_title);
        paymentMethodDescription = view.findViewById(R.id.current_payment_method_description);
        iqBonusLeftText = view.findViewById(R.id.settings_iqbonus_left_text);
        View manageUserInfo = view.findViewById(R.id.settings_manage_user_info);
        View changePinBtn = view.findViewById(R.id.settings_change_pin_button);
        View setLock = view.findViewById(R.id.app_lock_pin_button);
        View changePassword = view.findViewById(R.id.settings_change_password_button);
        View lostPassword = view.findViewById(R.id.settings_lost_password_button);
        View sendFeedback = view.findViewById(R.id.settings_feedback_button);
        View manageTravelcards = view.findViewById(R.id.settings_manage_travelcards_button);
        receiptSwitch = view.findViewById(R.id.settings_send_receipt_switch);
        View sendReceipt = view.findViewById(R.id.settings_send_receipt_button);
        View aboutApplication = view.findViewById(R.id.settings_app_info_button);
        View termsOfUse = view.findViewById(R.id.settings_terms_of_use_button);
        View ticketCode = view.findViewById(R.id.settings_ticket_code_button);
        View couponCode = view.findViewById(R.id.settings_coupon_code_button);
        languageSpinner = view.findViewById(R.id.settings_language_spinner);

        // Sends a request only when the new state differs from the consumer's stored value.
        receiptSwitch.setOnCheckedChangeListener((button, checked) -> {
            if(PaymentManager.getInstance().getConsumer().isSendReceipt() != checked) {
                setSendReceipt(checked);
            }
        });
        changeUser.setOnClickListener(this::onChangeUserClick);
        manageUserInfo.setOnClickListener(this::onManageUserInfoClick);
        // Tapping the row toggles the switch, which then runs the switch listener above.
        sendReceipt.setOnClickListener((View vv) -> {
            receiptSwitch.setChecked(!receiptSwitch.isChecked());
        });
        ticketCode.setOnClickListener(this::onTicketCodeClick);
        couponCode.setOnClickListener(this::onCouponCodeClick);
        languageSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
        manageTravelcards.setOnClickListener(this::onTravelcardsClick);
        sendFeedback.setOnClickListener((View vv) -> sendFeedback());
        changePinBtn.setOnClickListener(this::onChangePinClick);
        setLock.setOnClickListener((View vv) -> showUserDialog());
        changePassword.setOnClickListener(this::onChangePasswordClick);
        lostPassword.setOnClickListener(this::onLostPasswordClick);
        addPaymentMethod.setOnClickListener(this::onConsumerAccountsClick);
        aboutApplication.setOnClickListener(this::onAboutClick);
        termsOfUse.setOnClickListener(this::onTermsClick);

        // Travel card management stays visible only when an auth state exists and lists at least
        // one service.
        boolean travelCardFound = false;
        AuthState state = PaymentManager.getInstance().getAuthState();
        if(state != null) {
            ArrayList<String> services = state.getServices();
            if(services != null && services.size() != 0) {
                travelCardFound = true;
            }
        }
        if(!travelCardFound) {
            manageTravelcards.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes any loading dialog before pausing. A pending request's callback later finds no
        // dialog and only resets the field.
        dismissLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumed is set before the redraw, which would otherwise return early. A logged-out user
        // also gets a login refresh scheduled.
        resumed = true;
        if(!PaymentManager.getInstance().isLoggedIn()) {
            scheduleRefresh();
        }
        updateSettingsView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing resumed makes callbacks that arrive while the fragment is stopped skip the
        // redraw.
        resumed = false;
    }
}
