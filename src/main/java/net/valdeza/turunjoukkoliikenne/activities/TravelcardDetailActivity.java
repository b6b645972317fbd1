/*
 * Form for adding or editing a travel card, with a type spinner, name, number and save, delete and
 * scan actions. The intent's "SELECTED_CARD_ID" selects the card; null, empty or "ADD_CARD" means
 * a new card, and the delete button is hidden. For an existing card, onStart looks it up in the
 * cached card list and fills the form through populateFields; if it is not found, a loading dialog
 * is shown and the cards are fetched from the server through CardCallback. Scanning opens the card
 * reader for request code 102, and a returned number overwrites the number field.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import api.PaymentManager;
import api.client.core.auth.AuthState;

import java.util.ArrayList;

import net.valdeza.turunjoukkoliikenne.dialogs.ProgressDialog;
import net.valdeza.turunjoukkoliikenne.utils.FormatUtils;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class TravelcardDetailActivity extends AppCompatActivity {
    EditText numberEdit;
    EditText nameEdit;
    Spinner typeSpinner;
    TextView invalidText;
    /**
     * Stays null for a new card; onStart sets it once, so later starts do not look it up again.
     */
    JSONObject cardJson;
    private AppCompatButton saveButton;
    private AppCompatButton deleteButton;
    LinearLayout scanButton;

    String cardId = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    // Populate fields from the selected card
    final void populateFields()
    {
        // The order of this list is both the spinner order and the index matched against the
        // card's type below.
        ArrayList<String> types = PaymentManager.getInstance().getTravelCardManager().getCardTypes();
        if (null != typeSpinner) {
            ArrayList<String> items = new ArrayList();

            for (String atype : types) {
                items.add(FormatUtils.getTravelCardName(atype, this));
            }

            ArrayAdapter<String> adp = new ArrayAdapter<String>(this, R.layout.spinner_layout_item, items);
            typeSpinner.setAdapter(adp);
        }

        // If only one, disable view


                if (types.size() <= 1) {
                    // With one type (or none) the choice is fixed, so the spinner is set to the
                    // first entry and locked.
                    if (typeSpinner != null) {
                        typeSpinner.setSelection(0);
                        typeSpinner.setEnabled(false);
                    }
                }

        // A new card has no stored data; only the spinner is set up.
        if (null == cardJson)
        {
            // First time
            return;
        }

        // ### Name
        String cardId = cardJson.optString("id","");
        // The display name comes from the travel card manager by id, not from the card JSON.
        String cardName = PaymentManager.getInstance().getTravelCardManager().getCardName(cardId);

        // ### Number
        String type = cardJson.optString("type","");
        String tcUsageNumber = cardJson.optString("number", "");
        // An existing number clears the focus that onCreate requested for the field.
        if (!tcUsageNumber.isEmpty()) {
            numberEdit.clearFocus();
        }
        numberEdit.setText(tcUsageNumber);

        // ### TYPE

        nameEdit.setText(cardName);
        // Selects and locks the card's stored type, so an existing card's type cannot be changed.
        // For example, types ["a","b"] and stored type "b" select index 1; a type not in the list
        // leaves the spinner as it was.
        for (int i=0;i<types.size();i++)
        {
            if (types.get(i).contentEquals(type))
            {
                typeSpinner.setSelection(i);
                typeSpinner.setEnabled(false);
                break;
            }
        }

    }

    /**
     * Holds at most one progress dialog at a time.
     */
    private DialogFragment loadingFragment = null;

    @Override
    public void onResume() {
        super.onResume();
    }


    public void hideLoading() {
        // Dismisses the dialog and clears the reference so the next showLoading creates a new one.
        if (null != loadingFragment) {
            loadingFragment.dismiss();
        }
        loadingFragment = null;
    }

    public void showLoading() {
        // Repeated calls do not stack dialogs.
        if (null == loadingFragment) {
            loadingFragment = ProgressDialog.show(getSupportFragmentManager());
        }
    }


    // Opens the travel card reader
    static void startCardScan(TravelcardDetailActivity cardActivity) {
        Intent i = new Intent(cardActivity, FoliTravelCardReaderActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 102 is what onActivityResult checks for the scanned number.
        cardActivity.startActivityForResult(i, 102);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful scan that returns a "card_number" extra changes the number field.
        if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                String number = data.getStringExtra("card_number");
                if (null != number) {
                    numberEdit.setText(number);
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_travelcard_detail);
        AppHelpers.setStatusBarColor(this, R.color.statusBarColor);


        Intent intent = getIntent();

        this.cardId = intent.getStringExtra("SELECTED_CARD_ID");

        typeSpinner = (Spinner) findViewById(R.id.travelcard_type_spinner);
        nameEdit = (EditText) findViewById(R.id.travelcard_name_edit);
        numberEdit = (EditText) findViewById(R.id.travelcard_number_edit);
        saveButton = (AppCompatButton) findViewById(R.id.button_save);
        deleteButton = (AppCompatButton) findViewById(R.id.button_delete);
        scanButton = (LinearLayout) findViewById(R.id.button_scan_tc);

        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        scanButton.setVisibility(View.GONE);

        invalidText = (TextView) findViewById(R.id.travelcard_invalid);

        // default
        ((TextView) findViewById(R.id.toolbar_title)).setText(getResources().getString(R.string.add_travel_card_title));


        numberEdit.requestFocus();


        // Hide delete for new cards
        if (cardId == null || cardId.length() == 0 || cardId.equals("ADD_CARD")) {
            // Nothing to delete for a card that has not been saved.
            deleteButton.setVisibility(View.GONE);
        }

        scanButton.setOnClickListener(new TravelcardDetailClickListener(this));
        saveButton.setOnClickListener(new SaveClickListener(this));
        deleteButton.setOnClickListener(new DeleteClickListener(this));
        typeSpinner.setOnItemSelectedListener(new SpinnerListener(this));

        // Check what is available on the screen
        populateFields();
        // The editor action listener gets this activity, like the other listeners.
        numberEdit.setOnEditorActionListener(new EditorActionListener(this));

    }



    @Override
    protected void onStart() {
        super.onStart();

        // Runs only for an existing card whose JSON has not been found yet.
        if (null != cardId && !cardId.equals("ADD_CARD") && null == cardJson) {


            JSONArray allCards = PaymentManager.getInstance().getTravelCardManager().getCards();

            boolean callServer = true;
            // An empty cache goes straight to the server, as does an id missing from the cache.
            if (allCards.length() > 0) {
                // Lookup which one we selected based on the ID:
                cardJson = AuthState.findCard(cardId, allCards);
                if (cardJson != null) {
                    callServer = false;
                    populateFields();
                }
            }

            if (callServer) {
                showLoading();
                // The loading dialog stays up until the fetch callback hides it.
                PaymentManager.getInstance().getTravelCardManager().fetchCards(new CardCallback(this));
            }
        }
    }
}
