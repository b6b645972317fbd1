// A plain stand-in for the Google Places SDK (com.google.android.libraries.places), which needs
// Google Play services and Google's servers that this build runs without. Only the members the app
// uses are here.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The place search screen started by Autocomplete.IntentBuilder: a text field (id
 * android.R.id.edit, filled with the initial query) over a list (id android.R.id.list) of the
 * places given to Places.setKnownPlaces whose name or address holds the typed text, ignoring case;
 * places inside the location bias come first. Picking a row ends the screen with RESULT_OK and the
 * place (holding only the asked-for fields), read with Autocomplete.getPlaceFromIntent. Back ends
 * it with RESULT_CANCELED; starting it before Places.initialize ends it with RESULT_ERROR.
 */
public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    private final List<Place> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText queryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Places.isInitialized()) {
            Intent data = new Intent();
            data.putExtra(Autocomplete.EXTRA_STATUS, new Status(8, "Places must be initialized first."));
            setResult(RESULT_ERROR, data);
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        queryView = new EditText(this);
        queryView.setId(android.R.id.edit);
        queryView.setSingleLine(true);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        root.addView(queryView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(shown.get(position));
            }
        });
        queryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refresh(s.toString());
            }
        });
        String initial = getIntent().getStringExtra(Autocomplete.EXTRA_QUERY);
        queryView.setText(initial != null ? initial : "");
        refresh(queryView.getText().toString());
    }

    private void refresh(String query) {
        shown.clear();
        shown.addAll(search(query, Places.getKnownPlaces(), biasBounds()));
        List<String> rows = new ArrayList<>();
        for (Place p : shown) {
            rows.add(p.getAddress() != null && !p.getAddress().equals(p.getName())
                    ? p.getName() + ", " + p.getAddress() : String.valueOf(p.getName()));
        }
        adapter.clear();
        adapter.addAll(rows);
        adapter.notifyDataSetChanged();
    }

    /** The known places whose name or address holds query (ignoring case), those inside bias first. */
    static List<Place> search(String query, List<Place> known, LatLngBounds bias) {
        List<Place> inside = new ArrayList<>();
        List<Place> outside = new ArrayList<>();
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) {
            return inside;
        }
        for (Place p : known) {
            if (holds(p.getName(), q) || holds(p.getAddress(), q)) {
                if (bias == null || (p.getLatLng() != null && bias.contains(p.getLatLng()))) {
                    inside.add(p);
                } else {
                    outside.add(p);
                }
            }
        }
        inside.addAll(outside);
        return inside;
    }

    private static boolean holds(String text, String lowerQuery) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(lowerQuery);
    }

    private LatLngBounds biasBounds() {
        double[] b = getIntent().getDoubleArrayExtra(Autocomplete.EXTRA_BIAS);
        if (b == null || b.length != 4) {
            return null;
        }
        return new LatLngBounds(new LatLng(b[0], b[1]), new LatLng(b[2], b[3]));
    }

    private void pick(Place place) {
        String[] names = getIntent().getStringArrayExtra(Autocomplete.EXTRA_FIELDS);
        List<String> fields = names != null ? Arrays.asList(names) : new ArrayList<String>();
        Place.Builder b = Place.builder();
        if (fields.contains(Place.Field.ID.name())) {
            b.setId(place.getId());
        }
        if (fields.contains(Place.Field.NAME.name())) {
            b.setName(place.getName());
        }
        if (fields.contains(Place.Field.ADDRESS.name())) {
            b.setAddress(place.getAddress());
        }
        if (fields.contains(Place.Field.LAT_LNG.name())) {
            b.setLatLng(place.getLatLng());
        }
        Intent data = new Intent();
        data.putExtra(Autocomplete.EXTRA_PLACE, b.build());
        setResult(RESULT_OK, data);
        finish();
    }
}
