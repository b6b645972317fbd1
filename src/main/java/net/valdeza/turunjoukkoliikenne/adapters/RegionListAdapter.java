package net.valdeza.turunjoukkoliikenne.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.Properties;

import net.valdeza.turunjoukkoliikenne.utils.AssetPropertyReader;

/**
 * Rows of the region selector: one region configuration per row, named by its country (from the
 * configuration's asset file, in the device language). The consumer's current region is shown in
 * bold. The shop's region is taken for the caller's sake and not shown.
 */
public class RegionListAdapter extends ArrayAdapter<Properties> {

    private final Properties currentRegion;

    public RegionListAdapter(Context context, List<Properties> regions, Properties shopRegion, Properties currentRegion) {
        super(context, android.R.layout.simple_list_item_1, regions);
        this.currentRegion = currentRegion;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView text = view.findViewById(android.R.id.text1);
        Properties region = getItem(position);
        String name = "";
        if (region != null) {
            name = AssetPropertyReader.getInstance().getCountryName(getContext(),
                    region.getProperty("filename"), Locale.getDefault().getLanguage());
            if (name == null || name.isEmpty()) {
                name = region.getProperty("description", region.getProperty("region", ""));
            }
        }
        text.setText(name);
        text.setTypeface(null, region != null && region == currentRegion ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }
}
