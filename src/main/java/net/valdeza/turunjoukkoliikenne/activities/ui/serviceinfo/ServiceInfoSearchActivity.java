/*
 * Lists the tags of the groups named in the "SI_SUBJECT" extra and lets the user toggle each one
 * as a selection. onCreate loads the saved selection list from ApiClient's "srvInfoSelections"
 * value. It shares that same list object with SubjectSearchAdapter and with the toggle callback,
 * so the list, the adapter and the callback stay in sync. onStop writes the list back under the
 * same key, and the delete button clears it in place after confirmation. Query text goes to a
 * SearchQueryListener, and closing the search view finishes the activity.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import api.client.ApiClient;

import java.util.ArrayList;

import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

public class ServiceInfoSearchActivity extends AppCompatActivity {
    private String hint;
    public SearchView searchView;
    private ArrayList selectedSubjects;
    private FloatingActionButton storeSubjectsFab;
    SubjectSearchAdapter adapter = null;
    private ArrayList subjects = null;
    private LinearLayout deleteButton = null;
    private LinearLayout backButton = null;

    /**
     * Returning true tells SearchView that the close event was handled.
     */
    public boolean closeSearch() {
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_service_search);
        ErrorDialogHelper.loadImage(this, (ImageView) findViewById(R.id.serviceSearchBackgroundImage), "background_main", com.squareup.picasso.NetworkPolicy.OFFLINE);
        RecyclerView recyclerView = findViewById(R.id.si_list_view);
        this.storeSubjectsFab = findViewById(R.id.store_subjects_fab);
        this.storeSubjectsFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        this.selectedSubjects = new ArrayList();
        // With nothing stored, the fresh empty list created above is used.
        Object storedObj = ApiClient.getInstance().getValue("srvInfoSelections");
        if (storedObj != null) {
            ArrayList storedList = null;
            try {
                storedList = ArrayList.class.cast(storedObj);
            } catch (ClassCastException e) {
                // stored value is not a list
            }
            // A stored value that is not an ArrayList leaves storedList null. selectedSubjects
            // then becomes null, which the delete handler and onStop both check for.
            this.selectedSubjects = storedList;
        }
        this.deleteButton = findViewById(R.id.delete_button);
        this.deleteButton.setVisibility(View.VISIBLE);
        this.backButton = findViewById(R.id.back_button);
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ServiceInfoSearchActivity.this.selectedSubjects != null) {
                    DialogUtils.showConfirmDialog(ServiceInfoSearchActivity.this.getSupportFragmentManager(), "", ServiceInfoSearchActivity.this.getString(R.string.clear_all_selections), R.string.dlg_common_button_yes, R.string.dlg_common_button_cancel, (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Clears the same list object the adapter holds, so
                            // notifyDataSetChanged redraws every row as unselected. onStop later
                            // saves this empty list under the key again.
                            ServiceInfoSearchActivity.this.selectedSubjects.clear();
                            ApiClient.getInstance().removeValue("srvInfoSelections");
                            if (ServiceInfoSearchActivity.this.adapter != null) {
                                ServiceInfoSearchActivity.this.adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceInfoSearchActivity.this.onBackPressed();
            }
        });
        RelativeLayout usageLayout = findViewById(R.id.service_search);
        this.searchView = findViewById(R.id.siSearchWidget);
        // Either extra may be absent, in which case subjects or hint is null.
        this.subjects = getIntent().getStringArrayListExtra("SI_SUBJECT");
        this.hint = getIntent().getStringExtra("SI_HINT");
        new StringBuilder("use subject ").append(this.subjects).toString();
        // Toggles the tapped subject in the selection
        this.adapter = new SubjectSearchAdapter((curSubject) -> {
            if (ServiceInfoSearchActivity.this.selectedSubjects.contains(curSubject)) {
                ServiceInfoSearchActivity.this.selectedSubjects.remove(curSubject);
            } else {
                ServiceInfoSearchActivity.this.selectedSubjects.add(curSubject);
            }
        }, this.subjects, this.selectedSubjects);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(this.adapter);
        // Falls back to the generic "select interests" hint when the caller sent no hint or an
        // empty one.
        if (this.hint == null || this.hint.isEmpty()) {
            this.searchView.setQueryHint(getString(R.string.select_interests));
        } else {
            this.searchView.setQueryHint(this.hint);
        }
        this.searchView.setOnCloseListener(this::closeSearch);
        this.searchView.setOnQueryTextFocusChangeListener((view, hasFocus) -> {
        });
        this.searchView.setOnQueryTextListener(new SearchQueryListener(this));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving runs on every stop, including leaving the screen or moving the app to the
        // background. A null list, left by an unreadable stored value, is not written.
        if (this.selectedSubjects != null) {
            ApiClient.getInstance().putValue("srvInfoSelections", this.selectedSubjects);
        }
    }
}
