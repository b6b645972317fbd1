package net.valdeza.turunjoukkoliikenne.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import net.payiq.tickets.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Picks the value of one product option (e.g. the zone) on the purchase screen. The parameter is
 * the option ({"key", "name", "values": [{"value", "name", "description"}]}); its values are
 * listed by name with the current one checked. allowedItems are the price rules that still match
 * the other chosen options: a value is taken only when one of them has it under the option's key
 * (ItemSelectionListener). Without rules every value is taken.
 */
public class OptionPickerFragment extends DialogFragment {

    JSONObject parameter = new JSONObject();
    JSONObject selectedItem = null;
    JSONArray items = new JSONArray();
    JSONArray allowedItems = new JSONArray();
    SelectionListener selectionListener = null;

    /**
     * The option, its value chosen now (or null) and the price rules that may be picked from (or
     * null for all).
     */
    public void setOptions(JSONObject parameter, JSONObject selected, JSONArray allowed) {
        this.parameter = parameter != null ? parameter : new JSONObject();
        this.selectedItem = selected;
        JSONArray values = this.parameter.optJSONArray("values");
        this.items = values != null ? values : new JSONArray();
        this.allowedItems = allowed != null ? allowed : new JSONArray();
    }

    public void setOnOptionSelectedListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    void closeDialog() {
        dismissAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        ArrayList<String> names = new ArrayList<>();
        int checked = -1;
        String selectedValue = selectedItem != null ? selectedItem.optString("value", "") : "";
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                item = new JSONObject();
            }
            names.add(item.optString("name", item.optString("value", "")));
            if (checked < 0 && !selectedValue.isEmpty() && selectedValue.equals(item.optString("value"))) {
                checked = i;
            }
        }

        ListView listView = new ListView(context);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names));
        if (checked >= 0) {
            listView.setItemChecked(checked, true);
        }
        listView.setOnItemClickListener(new ItemSelectionListener(this));

        return new AlertDialog.Builder(context)
                .setTitle(parameter.optString("name", ""))
                .setView(listView)
                .setNegativeButton(R.string.dlg_common_button_cancel, null)
                .create();
    }
}
