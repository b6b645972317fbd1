/*
 * Shows customer feedback as two swipeable tabs. The first tab is CustomerFeedbackFragment, given
 * the "id" extra. The second is WebNavigationFragment, given the "ext_url" extra. onCreate builds
 * the pager in code inside the container, links it to the tab layout, fills the fragment list and
 * then tells FeedbackPagerAdapter the data changed. It also reads the feedback config and extracts
 * a description translated to the current language code. The description, the fragment list and
 * pageCount are package-visible, so the adapter and page listener in this package can reach them.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import api.PaymentManager;
import sdk.core.api.config.FeedbackConfigProvider;
import api.model.FeedbackConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.valdeza.turunjoukkoliikenne.fragments.CustomerFeedbackFragment;
import net.valdeza.turunjoukkoliikenne.fragments.WebNavigationFragment;
import net.valdeza.turunjoukkoliikenne.utils.CustomViewPager;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerMultiFeedbackActivity extends AppCompatActivity {
    private String id = "";
    private String extUrl = "";
    String extDescription = "";
    String description = "";
    /**
     * Index 0 holds the form and index 1 holds the web page. pageCount mirrors its size once both
     * are added.
     */
    List fragments = new ArrayList();
    CustomViewPager viewPager = null;
    private FeedbackPagerAdapter adapter = null;
    int pageCount = 0;

    @Override // androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_customer_feedback);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.id = extras.getString("id", "");
            this.extUrl = extras.getString("ext_url", "");
            this.extDescription = extras.getString("ext_description", "");
        }
        LinearLayout linearLayout = findViewById(R.id.container);
        linearLayout.removeAllViews();
        // A ViewPager created in code has no id. Fragment pager adapters require one, hence the
        // generated id on the next line.
        CustomViewPager customViewPager = new CustomViewPager(this, null);
        this.viewPager = customViewPager;
        customViewPager.setId(View.generateViewId());
        linearLayout.addView(this.viewPager);
        this.adapter = new FeedbackPagerAdapter(this, getSupportFragmentManager(), 1);
        FeedbackConfig feedbackConfig = FeedbackConfigProvider.getFeedbackConfig();
        String languageCode = PaymentManager.getInstance().getLanguageCode();
        ArrayList arrayList = new ArrayList();
        HashMap hashMap = new HashMap();
        JSONArray items = feedbackConfig.getItems();
        try {
            // The config is parsed only when it has exactly two items. Any other count leaves
            // description empty.
            if (items.length() == 2) {
                String str = "";
                for (int i = 0; i < items.length(); i++) {
                    JSONObject jSONObject = items.getJSONObject(i);
                    Iterator<String> keys = jSONObject.keys();
                    // Items with a "url" key are skipped whole. For the others, "description" is
                    // an object of translations looked up by the language code, and "category" is
                    // a plain string.
                    while (keys.hasNext() && !jSONObject.has("url")) {
                        String next = keys.next();
                        // str is reset for each key, so an unrelated key or a missing translation
                        // stores nothing.
                        str = "";
                        if (next.equals("description")) {
                            JSONObject optJSONObject = jSONObject.optJSONObject(next);
                            if (optJSONObject != null && optJSONObject.length() > 0) {
                                str = optJSONObject.optString(languageCode, "");
                            }
                        } else if (next.equals("category")) {
                            str = jSONObject.optString(next);
                        }
                        if (!str.isEmpty()) {
                            hashMap.put(next, str);
                        }
                    }
                    // The same map object is added once per item while it is non-empty. Example:
                    // for items [{description, category}, {url}], the first pass fills the map and
                    // adds it. The second pass adds that map again, so the list ends with size 2.
                    if (!hashMap.isEmpty()) {
                        arrayList.add(hashMap);
                    }
                }
                // Unless both description and category were collected, the map is cleared. This
                // also empties the list entries, because they are the same map.
                if (hashMap.size() != 2) {
                    hashMap.clear();
                }
            }
        } catch (Exception e) {
            // A JSON error stops parsing; the error is logged and whatever was collected so far is
            // kept.
            Log.e("JsonHelper", "Exception in jsonHelper!", e);
        }
        if (arrayList.size() == 2) {
            if (!((HashMap) arrayList.get(0)).containsKey("url")) {
                this.description = (String) ((HashMap) arrayList.get(0)).get("description");
            } else {
                this.description = (String) ((HashMap) arrayList.get(1)).get("description");
            }
        }
        // The pager's state is not saved with its parent. A limit of 2 keeps both pages alive
        // while swiping.
        this.viewPager.setSaveFromParentEnabled(false);
        this.viewPager.setPagingEnabled(true);
        this.viewPager.setOffscreenPageLimit(2);
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.addOnPageChangeListener(new CustomerMultiFeedbackPageListener(this));
        ((TabLayout) findViewById(R.id.pageTabs)).setupWithViewPager(this.viewPager);
        // The fragments are added after setAdapter. notifyDataSetChanged then makes the adapter
        // pick up the two pages.
        this.fragments.clear();
        this.pageCount = 0;
        this.fragments.add(0, new CustomerFeedbackFragment());
        Bundle bundle2 = new Bundle();
        bundle2.putString("id", this.id);
        ((Fragment) this.fragments.get(0)).setArguments(bundle2);
        this.fragments.add(1, new WebNavigationFragment());
        Bundle bundle3 = new Bundle();
        bundle3.putString("target_url", this.extUrl);
        ((Fragment) this.fragments.get(1)).setArguments(bundle3);
        this.pageCount = this.fragments.size();
        this.adapter.notifyDataSetChanged();
    }

    @Override // android.content.ContextWrapper, android.content.Context
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleHelper.wrapContext(context));
    }
}
