/*
 * Lets the user choose which group of service-info tags to browse, and clear the saved choices.
 * onCreate reads and parses alerts.json through ApiClient and closes the screen if it lacks
 * "tag_groups". Otherwise it labels, adds an icon to and reveals a button for each of the areas,
 * lines, stops and subjects groups present, using each group's title in the current language.
 * onStart then chooses the explanation text by whether any button is visible. A click on a visible
 * button goes through openSearch, which starts ServiceInfoSearchActivity with that group's key and
 * a hint. onSelectDeleteClick starts it with all five keys instead.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import api.client.ApiClient;

import java.util.ArrayList;
import java.util.Arrays;

import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.valdeza.turunjoukkoliikenne.utils.FormatUtils;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

import org.json.JSONObject;

public class ServiceInfoManageSubjectsActivity extends AppCompatActivity {
    Button subjectButton1;
    Button subjectButton2;
    Button subjectButton3;
    Button subjectButton4;
    Button subjectButton5;
    TextView infoTextView;
    private JSONObject alertsJson = null;
    private LinearLayout deleteButton = null;
    private LinearLayout backButton = null;

    /**
     * Holds "" and is not read by any method here.
     */
    private String pendingHint = "";

    /**
     * Sends a single group key as a one-element list in "SI_SUBJECT", the same extra that
     * onSelectDeleteClick fills with all five keys.
     */
    private void openSearch(String subject) {
        Intent searchIntent = new Intent(this, ServiceInfoSearchActivity.class);
        searchIntent.putStringArrayListExtra("SI_SUBJECT", new ArrayList(Arrays.asList(subject)));
        String hintMsg = getResources().getString(R.string.select);
        // Search hint is the "select" text followed by the label of the chosen group
        String hint;
        if (subject.equals("tags_lines")) {
            hint = hintMsg + " " + this.subjectButton2.getText();
        } else if (subject.equals("tags_stops")) {
            hint = hintMsg + " " + this.subjectButton3.getText();
        } else if (subject.equals("tags_subjects")) {
            hint = hintMsg + " " + this.subjectButton4.getText();
        } else if (subject.equals("tags_categories")) {
            hint = hintMsg + " " + this.subjectButton5.getText();
        } else if (subject.equals("tags_areas")) {
            hint = hintMsg + " " + this.subjectButton1.getText();
        } else {
            // An unknown key gives an empty hint, so no "SI_HINT" extra is sent and the search
            // screen uses its own default hint.
            hint = "";
        }
        if (!hint.isEmpty()) {
            searchIntent.putExtra("SI_HINT", hint);
        }
        // A search screen already on top is reused instead of stacked.
        searchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(searchIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned inside the null check below, so it is only read after that check succeeds.
        JSONObject tagGroups;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_info_manage_subjects);
        // Fills the background view through the shared helper, using Picasso's OFFLINE network
        // policy.
        ErrorDialogHelper.loadImage(this, (ImageView) findViewById(R.id.serviceInfoBackgroundImage), "background_main", com.squareup.picasso.NetworkPolicy.OFFLINE);
        this.subjectButton1 = findViewById(R.id.subj_button1);
        this.subjectButton2 = findViewById(R.id.subj_button2);
        this.subjectButton3 = findViewById(R.id.subj_button3);
        this.subjectButton4 = findViewById(R.id.subj_button4);
        this.subjectButton5 = findViewById(R.id.subj_button5);
        Button buttonSelectDelete = findViewById(R.id.select_delete);
        // Only the select/delete button's existing compound drawables are tinted, to the app icon
        // colour.
        FormatUtils.tintDrawables(buttonSelectDelete.getCompoundDrawablesRelative(), ContextCompat.getColor(this, R.color.app_button_icon_color));
        this.deleteButton = findViewById(R.id.delete_button);
        this.deleteButton.setVisibility(View.VISIBLE);
        // A confirmation dialog comes first. Only the positive button removes the stored
        // "srvInfoSelections" value, and cancelling leaves it untouched.
        this.deleteButton.setOnClickListener(v -> DialogUtils.showConfirmDialog(getSupportFragmentManager(), ServiceInfoManageSubjectsActivity.this.getString(R.string.clear), ServiceInfoManageSubjectsActivity.this.getString(R.string.clear_all_selections), R.string.dlg_common_button_yes, R.string.dlg_common_button_cancel, (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // This removes only the stored value; the search screen rereads that key each time
                // it is created.
                ApiClient.getInstance().removeValue("srvInfoSelections");
            }
        }));
        this.infoTextView = findViewById(R.id.textViewForBtns);
        this.backButton = findViewById(R.id.back_button);
        this.backButton.setOnClickListener(v -> onBackPressed());
        // The parsed JSON is kept in a field, so the file is read and parsed at most once per
        // activity instance.
        JSONObject alertsJson = this.alertsJson;
        if (alertsJson == null) {
            alertsJson = ApiClient.getInstance().parseJson(ApiClient.getInstance().readFile("alerts.json"));
            this.alertsJson = alertsJson;
        }
        // Without an alerts file or its "tag_groups" object there is nothing to choose from, so the
        // screen closes.
        if (alertsJson == null || (tagGroups = alertsJson.optJSONObject("tag_groups")) == null) {
            finish();
            return;
        }
        // Each group found sets its button's text, icon and visibility together. A missing group
        // leaves its button as the layout defines it.
        JSONObject tagGroup5 = tagGroups.optJSONObject("tags_areas");
        if (tagGroup5 != null) {
            String titleText = getLocalizedTitle(tagGroup5);
            this.subjectButton1.setText(titleText);
            setButtonIcon(this.subjectButton1, "tags_areas");
            this.subjectButton1.setVisibility(View.VISIBLE);
        }
        JSONObject tagGroup6 = tagGroups.optJSONObject("tags_lines");
        if (tagGroup6 != null) {
            String titleText = getLocalizedTitle(tagGroup6);
            this.subjectButton2.setText(titleText);
            setButtonIcon(this.subjectButton2, "tags_lines");
            this.subjectButton2.setVisibility(View.VISIBLE);
        }
        JSONObject tagGroup7 = tagGroups.optJSONObject("tags_stops");
        if (tagGroup7 != null) {
            String titleText = getLocalizedTitle(tagGroup7);
            this.subjectButton3.setText(titleText);
            setButtonIcon(this.subjectButton3, "tags_stops");
            this.subjectButton3.setVisibility(View.VISIBLE);
        }
        JSONObject tagGroup8 = tagGroups.optJSONObject("tags_subjects");
        if (tagGroup8 != null) {
            String titleText = getLocalizedTitle(tagGroup8);
            this.subjectButton4.setText(titleText);
            setButtonIcon(this.subjectButton4, "tags_subjects");
            this.subjectButton4.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs after onCreate has shown the buttons for the groups that exist, so the text
        // reflects what alerts.json contains.
        if (this.subjectButton1.getVisibility() == View.GONE && this.subjectButton2.getVisibility() == View.GONE && this.subjectButton3.getVisibility() == View.GONE && this.subjectButton4.getVisibility() == View.GONE && this.subjectButton5.getVisibility() == View.GONE) {
            this.infoTextView.setText(getString(R.string.no_messages_available_at_the_moment));
        } else {
            this.infoTextView.setText(getString(R.string.edit_interests_explanation));
        }
    }

    /**
     * Picks a drawable by group key; "tags_lines" and "tags_categories" share the bus icon, and an
     * unknown key leaves the icon null.
     */
    private void setButtonIcon(Button button, String tag) {
        Drawable icon = null;
        if (tag.equals("tags_lines")) {
            icon = ContextCompat.getDrawable(this, R.drawable.ic_directions_bus);
        } else if (tag.equals("tags_stops")) {
            icon = ContextCompat.getDrawable(this, R.drawable.ic_replay);
        } else if (tag.equals("tags_subjects")) {
            icon = ContextCompat.getDrawable(this, R.drawable.ic_info_square);
        } else if (tag.equals("tags_categories")) {
            icon = ContextCompat.getDrawable(this, R.drawable.ic_directions_bus);
        } else if (tag.equals("tags_areas")) {
            icon = ContextCompat.getDrawable(this, R.drawable.ic_location_on);
        }
        ScaleDrawable scaleDrawable = new ScaleDrawable(icon, 0, 150.0f, 150.0f);
        // getDrawable returns the drawable wrapped by the ScaleDrawable, so the button receives
        // the original icon at its intrinsic bounds, not the scale wrapper.
        Drawable icon2 = scaleDrawable.getDrawable();
        button.setCompoundDrawablesWithIntrinsicBounds(icon2, (Drawable) null, (Drawable) null, (Drawable) null);
        // The tint is applied after the icon is set, because it works on the drawables the button
        // now holds.
        FormatUtils.tintDrawables(button.getCompoundDrawables(), ContextCompat.getColor(this, R.color.app_button_icon_color));
    }

    /**
     * Reads the group's "title" object, which is keyed by language code, and returns "" when the
     * group has no title object.
     */
    private String getLocalizedTitle(JSONObject tagObject) {
        String currentLocale = android.support.v4.media.session.AppHelpers.getLanguage();
        JSONObject titleJson = tagObject.optJSONObject("title");
        if (titleJson == null) {
            return "";
        }
        titleJson.optString(currentLocale, "");
        String titleStr = titleJson.optString(currentLocale);
        // Fall back to the first available translation
        if (titleStr.isEmpty() && titleJson.keys().hasNext()) {
            String key = titleJson.keys().next();
            titleStr = titleJson.optString(key);
        }
        return titleStr;
    }

    /**
     * A click opens a search only for a group that was shown.
     */
    public void OnClickBtn1(View view) {
        if (this.subjectButton1.getVisibility() == View.VISIBLE) {
            openSearch("tags_areas");
        }
    }

    /**
     * Same guard as button 1; button 2 opens the lines group.
     */
    public void OnClickBtn2(View view) {
        if (this.subjectButton2.getVisibility() == View.VISIBLE) {
            openSearch("tags_lines");
        }
    }

    /**
     * Button 3 opens the stops group.
     */
    public void OnClickBtn3(View view) {
        if (this.subjectButton3.getVisibility() == View.VISIBLE) {
            openSearch("tags_stops");
        }
    }

    /**
     * Button 4 opens the subjects group.
     */
    public void OnClickBtn4(View view) {
        if (this.subjectButton4.getVisibility() == View.VISIBLE) {
            openSearch("tags_subjects");
        }
    }

    /**
     * Button 5 opens the categories group, which onCreate does not check or reveal.
     */
    public void OnClickBtn5(View view) {
        if (this.subjectButton5.getVisibility() == View.VISIBLE) {
            openSearch("tags_categories");
        }
    }

    /**
     * Wraps the base context with LocaleHelper, so resources and strings load in the app's chosen
     * locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns true without adding any items to the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Searches across all five groups at once. The single-top flag reuses a search screen already
     * on top.
     */
    public void onSelectDeleteClick(View view) {
        Intent searchIntent = new Intent(this, ServiceInfoSearchActivity.class);
        searchIntent.putStringArrayListExtra("SI_SUBJECT", new ArrayList(Arrays.asList("tags_subjects", "tags_lines", "tags_areas", "tags_stops", "tags_categories")));
        searchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(searchIntent);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
