/*
 * Settings screen for a virtual user: language spinner, consumer number, and buttons for change
 * PIN, app info, terms, adding an email, feedback and changing user. Change PIN, add email,
 * feedback and language changes first check PaymentManager's login state; when logged out an error
 * toast appears and one delayed redirect is scheduled. visible and attached decide when
 * updateLanguageSpinner may fill the spinner from the supported languages. A language change away
 * from a non-empty current language is confirmed in a dialog, and login keeps at most one progress
 * dialog and one running request.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.AppHelpers;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import api.PaymentManager;
import api.callbacks.ActionCallback;
import sdk.core.api.config.FeedbackConfigProvider;
import api.model.FeedbackConfig;
import api.purchase.ErrorCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import net.valdeza.turunjoukkoliikenne.activities.CustomerFeedbackActivity;
import net.valdeza.turunjoukkoliikenne.activities.CustomerMultiFeedbackActivity;
import net.valdeza.turunjoukkoliikenne.activities.SettingsAddVirtuEmailActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.BaseTicketFragment;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;
import net.valdeza.turunjoukkoliikenne.config.AppConfig;
import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.dialogs.ProgressDialog;
import net.valdeza.turunjoukkoliikenne.utils.ToastMessage;
import net.payiq.tickets.R;

public class VirtualUserSettingsFragment extends BaseTicketFragment {
   /**
    * True while the screen is shown; set in onResume and by setLoading, cleared in onStop.
    */
   private boolean visible = false;
   /**
    * Follows onAttach and onDetach so setLoading refreshes the spinner only while attached.
    */
   private boolean attached = false;
   /**
    * Loaded in onCreateView and shown as the toast when an action needs login.
    */
   private String errorMessage = "";
   private TextView consumerNumberView;
   private TextView consumerNumberHeadingView;
   /**
    * Created in login, dismissed and cleared in onPause and dismissDialog.
    */
   private DialogFragment loadingDialog;
   Spinner languageSpinner;
   /**
    * Raised before a request is sent; login sends nothing while it is true.
    */
   boolean requestInProgress = false;
   /**
    * Raised once by scheduleRedirect so repeated logged-out checks post only one redirect task.
    */
   boolean redirectScheduled = false;

   /**
    * setLoading(true) on an attached fragment marks it visible and refreshes the spinner; false
    * only marks it hidden.
    */
   @Override
   public void setLoading(boolean loading) {
      this.visible = loading;
      if (loading && this.attached) {
         this.updateLanguageSpinner();
      }

   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      this.attached = true;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.errorMessage = this.getActivity().getResources().getString(R.string.web_page_error);
      View view = inflater.inflate(R.layout.fragment_native_settings_for_virtual_user, container, false);
      View changePinButton = view.findViewById(R.id.settings_change_pin_button);
      View appInfoButton = view.findViewById(R.id.settings_app_info_button);
      View termsButton = view.findViewById(R.id.settings_terms_of_use_button);
      View addEmailButton = view.findViewById(R.id.settings_add_email);
      ImageView logoView = view.findViewById(R.id.view_logo);
      View feedbackButton = view.findViewById(R.id.settings_feedback_button);
      // The logo is hidden unless the app config enables SHOW_PAYIQ_LOGO_IN_SETTINGS.
      if (!AppConfig.getInstance().isEnabled("SHOW_PAYIQ_LOGO_IN_SETTINGS")) {
         logoView.setVisibility(View.GONE);
      }

      view.findViewById(R.id.settings_change_user).setOnClickListener(new ReloadClickListener(this));
      this.consumerNumberView = view.findViewById(R.id.consumer_number);
      this.consumerNumberHeadingView = view.findViewById(R.id.consumer_number_heading);
      // The consumer number stays hidden until updateLanguageSpinner finds a non-empty one.
      this.consumerNumberHeadingView.setVisibility(View.GONE);
      this.consumerNumberView.setVisibility(View.GONE);
      this.languageSpinner = view.findViewById(R.id.settings_language_spinner);
      this.languageSpinner.setOnItemSelectedListener(new SpinnerSelectionListener2(this));
      feedbackButton.setOnClickListener(new FeedbackClickListener(this));
      changePinButton.setOnClickListener(new ChangePinClickListener(this));
      addEmailButton.setOnClickListener(new AddEmailClickListener(this));
      appInfoButton.setOnClickListener(new AppInfoClickListener(this));
      termsButton.setOnClickListener(new TermsOfUseClickListener(this));
      return view;
   }

   @Override
   public void onDestroy() {
      this.loadingDialog = null;
      super.onDestroy();
   }

   @Override
   public void onDetach() {
      super.onDetach();
      this.attached = false;
   }

   @Override
   public void onPause() {
      super.onPause();
      if (this.loadingDialog != null) {
         this.loadingDialog.dismiss();
      }

      this.loadingDialog = null;
   }

   @Override
   public void onResume() {
      super.onResume();
      // A logged-out resume schedules the redirect but still marks the screen visible and fills
      // the spinner.
      if (!PaymentManager.getInstance().isLoggedIn()) {
         this.scheduleRedirect();
      }

      this.visible = true;
      this.updateLanguageSpinner();
   }

   @Override
   public void onStop() {
      super.onStop();
      this.visible = false;
   }

   /**
    * Runs only while visible: shows each language code by its name in its own locale, for example
    * "fi" as "suomi", selects the consumer's language and reveals the consumer number if one
    * exists.
    */
   private void updateLanguageSpinner() {
      if (this.visible) {
         ArrayList languages = PaymentManager.getInstance().getSupportedLanguages();
         if (this.languageSpinner != null) {
            ArrayList languageNames = new ArrayList();
            Iterator iterator = languages.iterator();

            while(iterator.hasNext()) {
               String languageCode = (String)iterator.next();
               Locale locale = new Locale(languageCode);
               languageNames.add(locale.getDisplayLanguage(locale));
            }

            ArrayAdapter adapter = new ArrayAdapter(this.getActivity(), R.layout.spinner_layout_item, languageNames);
            this.languageSpinner.setAdapter(adapter);
         }

         // One or zero languages: the spinner is pinned to the first entry and locked.
         if (languages.size() <= 1) {
            this.languageSpinner.setSelection(0);
            this.languageSpinner.setEnabled(false);
         }

         // indexOf gives -1 when the consumer's language is not in the list, and the selection
         // then stays as it is.
         int selectedIndex = languages.indexOf(PaymentManager.getInstance().getConsumer().getLanguage());
         if (selectedIndex >= 0 && selectedIndex < languages.size()) {
            this.languageSpinner.setSelection(selectedIndex);
         }

         String consumerNumber = PaymentManager.getInstance().getSettingsStore().getConsumerNumber();
         if (consumerNumber != null && consumerNumber.length() > 0) {
            this.consumerNumberView.setText(consumerNumber);
            this.consumerNumberHeadingView.setVisibility(View.VISIBLE);
            this.consumerNumberView.setVisibility(View.VISIBLE);
         }
      }

   }

   public void dismissDialog() {
      if (this.loadingDialog != null) {
         this.loadingDialog.dismiss();
      }

      this.loadingDialog = null;
   }

   /**
    * Not a pure check: when logged out it also shows the error toast and schedules the redirect.
    */
   private boolean isLoggedIn() {
      if (!PaymentManager.getInstance().isLoggedIn()) {
         ToastMessage.getInstance().show(this.getActivity(), this.errorMessage, -1, 0);
         this.scheduleRedirect();
         return false;
      } else {
         return true;
      }
   }

   public void openAddVirtualEmail() {
      if (!this.isLoggedIn()) {
         return;
      }

      Intent intent = new Intent(this.getActivity(), SettingsAddVirtuEmailActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      this.startActivity(intent);
   }

   public void openChangePin() {
      if (!this.isLoggedIn()) {
         return;
      }

      Intent intent = new Intent();
      intent.setClass(this.getActivity(), ChangePinActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      // 4128 is the request code the change-PIN result comes back with.
      this.startActivityForResult(intent, 4128);
   }

   public void openFeedback() {
      if (!this.isLoggedIn()) {
         return;
      }

      // Any failure while building or starting the intent is caught, so the tap then does nothing.
      try {
         Intent intent = new Intent(this.getContext(), CustomerFeedbackActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
         FeedbackConfig config = FeedbackConfigProvider.getFeedbackConfig();
         String accountId = PaymentManager.getInstance().getAccountId();
         boolean singleFeedback = AppHelpers.isSingleFeedbackTarget(config);
         HashMap data = AppHelpers.getFeedbackUrlAndDescription(config, accountId);
         // Without both url and description the plain feedback activity starts with no extras.
         // With both, a multi-target config switches to the multi-feedback activity with url and
         // description, while a single target keeps the plain activity and passes only the url.
         if (data.containsKey("url") && data.containsKey("description")) {
            if (!singleFeedback) {
               intent = new Intent(this.getContext(), CustomerMultiFeedbackActivity.class);
               intent.putExtra("ext_url", (String)data.get("url"));
               intent.putExtra("ext_description", (String)data.get("description"));
            } else {
               intent.putExtra("ext_url", (String)data.get("url"));
            }
         }

         this.startActivity(intent);
      } catch (Exception exception) {
        // NOP
      }
   }

   public void scheduleRedirect() {
      // Prevent update multiple times
      if (this.redirectScheduled) {
         return;
      }

      this.redirectScheduled = true;
      // FragmentUpdateTask runs on the main thread 500 ms later.
      Handler handler = new Handler(Looper.getMainLooper());
      handler.postDelayed(new FragmentUpdateTask(this), 500);
   }

   /**
    * Starts AppStartActivity at next stage 7; NEW_TASK with CLEAR_TASK clears the current task, so
    * this screen is not left behind.
    */
   static void restartApp(VirtualUserSettingsFragment fragment) {
      Intent intent = new Intent(fragment.getActivity(), AppStartActivity.class);
      intent.putExtra("appStartActivityNextStage", 7);
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
      fragment.startActivity(intent);
   }

   /**
    * Picks are ignored when logged out or out of range. A language different from a non-empty
    * current one opens a confirm dialog whose listener gets the choice, the list and the current
    * language; otherwise the spinner is set back to the current language.
    */
   static void onLanguageSelected(VirtualUserSettingsFragment fragment, int position) {
      if (fragment.isLoggedIn()) {
         ArrayList languages = PaymentManager.getInstance().getSupportedLanguages();
         if (position >= 0 && position < languages.size()) {
            String selectedLanguage = (String)languages.get(position);
            String currentLanguage = PaymentManager.getInstance().getConsumer().getLanguage();
            // An empty current language never opens the dialog, and its indexOf of -1 leaves the
            // spinner as it is.
            if (!currentLanguage.isEmpty() && !currentLanguage.equals(selectedLanguage)) {
               DialogUtils.showConfirmDialog(fragment.getActivity().getSupportFragmentManager(), R.string.app_name, R.string.change_reboot_txt, new LanguageDialogClickListener(fragment, selectedLanguage, languages, currentLanguage));
            } else {
               int currentIndex = languages.indexOf(currentLanguage);
               if (currentIndex >= 0 && currentIndex < languages.size()) {
                  fragment.languageSpinner.setSelection(currentIndex);
               }
            }
         }
      }

   }

   static ActionCallback createSwitchCallback(VirtualUserSettingsFragment fragment) {
      return new FragmentFlagResetListener(fragment);
   }

   /**
    * Sends one consumer setting (the key and value, e.g. "consumer_str_language" and the language).
    * requestInProgress blocks a second request while one is running. An existing progress dialog is
    * reused, not stacked.
    */
   static void login(VirtualUserSettingsFragment fragment, ErrorCallback errorCallback, String username, String password) {
      if (!fragment.requestInProgress) {
         if (fragment.loadingDialog == null) {
            fragment.loadingDialog = ProgressDialog.show(fragment.getChildFragmentManager());
         }

         // The flag is raised before updateSetting is called, so a second call that arrives while
         // this one runs is dropped.
         fragment.requestInProgress = true;
         PaymentManager.getInstance().getConsumer().updateSetting(username, password, new PurchaseResponseHandler(fragment, errorCallback));
      }

   }
}
