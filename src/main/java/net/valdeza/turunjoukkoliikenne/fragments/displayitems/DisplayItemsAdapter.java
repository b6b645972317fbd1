package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import net.valdeza.turunjoukkoliikenne.utils.DataChangeCallback;
import net.valdeza.turunjoukkoliikenne.utils.MerchantLogoDownloader;
import net.payiq.tickets.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list of display items: "text", "image" and "line" rows drawn by DisplayTextLayout,
 * DisplayImageLayout and DisplayLineLayout. A subclass draws the item types of its own.
 */
public abstract class DisplayItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected static final int TYPE_TEXT = 0;
    protected static final int TYPE_IMAGE = 1;
    protected static final int TYPE_LINE = 2;

    protected JSONArray items = new JSONArray();

    protected JSONObject itemAt(int position) {
        JSONObject item = items.optJSONObject(position);
        return item != null ? item : new JSONObject();
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public int getItemViewType(int position) {
        String type = itemAt(position).optString("type", "");
        switch (type) {
            case "image":
                return TYPE_IMAGE;
            case "line":
                return TYPE_LINE;
            default:
                return typeOf(type);
        }
    }

    /** The view type of an item type other than image and line: a text row unless a subclass draws it. */
    protected int typeOf(String type) {
        return TYPE_TEXT;
    }

    /** The view of a subclass's own view type. */
    protected abstract View createView(ViewGroup parent, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case TYPE_TEXT:
                view = inflater.inflate(R.layout.display_text, parent, false);
                break;
            case TYPE_IMAGE:
                view = inflater.inflate(R.layout.display_image, parent, false);
                break;
            case TYPE_LINE:
                view = inflater.inflate(R.layout.display_line, parent, false);
                break;
            default:
                view = createView(parent, viewType);
                break;
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) { };
    }

    /**
     * Binds a text, image or line row; false for a view of a subclass's own type. A loaded logo or
     * image tells the listener.
     */
    protected static boolean bindDisplayItem(View view, JSONObject item, MerchantLogoDownloader logoDownloader,
                                             DataChangeCallback listener) {
        if (view instanceof DisplayTextLayout) {
            ((DisplayTextLayout) view).bindText(item, logoDownloader, listener);
        } else if (view instanceof DisplayImageLayout) {
            ((DisplayImageLayout) view).bindImage(item, logoDownloader, listener);
        } else if (view instanceof DisplayItem) {
            ((DisplayItem) view).refresh();
        } else {
            return false;
        }
        return true;
    }
}
