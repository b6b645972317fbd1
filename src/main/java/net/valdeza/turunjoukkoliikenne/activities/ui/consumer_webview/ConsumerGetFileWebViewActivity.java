/*
 * Shows one consumer file as HTML inside a WebExternalPageFragment, with optional print and back
 * buttons. onCreate reads the file id and display options from the intent extras, adds the
 * fragment and observes ConsumerFileViewModel's status. onResume then calls loadFile, so the file
 * is loaded again on every resume. The observer renders each status change: a spinner page while
 * loading, the file's HTML once loaded, a no-network toast with a delayed retry or an error dialog
 * on failure, and a dialog that closes the screen when the file is missing.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.consumer_webview;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import api.PaymentManager;
import api.error.ErrorDetails;
import api.error.ErrorMapper;
import sdk.api.core.model.ConsumerFile;
import api.model.PurchaseResult;

import java.util.ArrayList;

import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.fragments.WebExternalPageFragment;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.valdeza.turunjoukkoliikenne.utils.ToastMessage;
import net.payiq.tickets.R;

public class ConsumerGetFileWebViewActivity extends AppCompatActivity {
    private ConsumerFileViewModel viewModel;
    private WebExternalPageFragment fileFragment = null;
    private Context baseContext;

    private String fragmentTag = "";
    private String fileId = "";
    /**
     * Passed to the fragment as its time_sync_limit argument, and 0 when the extra is absent.
     */
    private int timeSyncLimitId = 0;

    private boolean showPrintButton = false;

    /**
     * Self-contained page with a CSS spinning ring, loaded into the fragment while the status is
     * LOADING.
     */
    private String loaderHtml = "<html><style>" +
            "                                .loader {" +
            "                              margin:auto;" +
            "                           border: 20px solid #EEEEEE;" +
            "                border-top: 20px solid #555555;" +
            "        border-radius: 50%;" +
            "                width: 200px;" +
            "                          height: 200px;" +
            "                         animation: spin 2s linear infinite;" +
            "    }" +
            "                                      @keyframes spin {" +
            "                          0% { transform: rotate(0deg); }" +
            "        100% { transform: rotate(360deg); }}" +
            "                                      </style>" +
            "                               <body><table width='100%' height='100%'><td><div class='loader'></div></td></table></body></html>";

    public void showErrorDialog(PurchaseResult result) {
        if(result == null)
            throw new NullPointerException();

        ErrorDetails details = ErrorMapper.fromResult(result);

        // Error type 1 shows a toast and retries loadFile 5000 ms later on the main looper instead
        // of opening a dialog. A retry that fails the same way goes through here again and
        // schedules the next one.
        if(details.getErrorType() == 1) {
            ToastMessage.getInstance().show(this, getString(R.string.no_network_message), -1, 0);
            new Handler(Looper.getMainLooper()).postDelayed(() -> viewModel.loadFile(fileId), 5000);
            return;
        }
        ErrorDialogHelper.showErrorDialog(getSupportFragmentManager(), this, result);
    }

    public void printReceipt(View view) {
        // The PrintManager comes from the context saved in attachBaseContext, not from the
        // locale-wrapped one.
        PrintManager printManager = (PrintManager) this.baseContext.getSystemService(Context.PRINT_SERVICE);
        String jobName = this.getString(R.string.receipt) + " " + this.getString(R.string.app_name);
        PrintDocumentAdapter adapter = null;
        // From Lollipop on, the adapter takes the job name as its document name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            adapter = this.fileFragment.getWebView().createPrintDocumentAdapter(jobName);
        } else {
            adapter = this.fileFragment.getWebView().createPrintDocumentAdapter();
        }

        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);

        // When no print service is returned, no job is started.
        if (printManager != null) {
            printManager.print(jobName, adapter, builder.build());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            // Missing extras fall back to defaults: an empty id and tag, no print button and a
            // limit of 0.
            this.fileId = arguments.getString("FILE_ID", "");
            this.showPrintButton = arguments.getBoolean("SHOW_PRINT_BUTTON", false);
            this.timeSyncLimitId = arguments.getInt("TIME_SYNC_LIMIT_ID", 0);
            this.fragmentTag = arguments.getString("WEB_FRAG_TAG_ID", "");
        } else {
            android.util.Log.e("ConsuGetWebActivityy", " No extras!");
            this.finish();
        }

        // Calling finish() does not stop the rest of onCreate. Android then goes straight to
        // onDestroy, so onResume never calls loadFile with the empty id.
        if (this.fileId == null || this.fileId.isEmpty()) {
            android.util.Log.e("ConsuGetWebActivityy", " No file id!");
            this.finish();
        }

        setContentView(R.layout.activity_consumergetfile);

        try {
            // FLAG_SECURE keeps the window out of screenshots and off non-secure displays. A
            // failure to set it is only logged.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception e) {
            android.util.Log.e("ConsuGetWebActivityy", "Could not set window flags", e);
        }

        LinearLayout backButton = findViewById(R.id.back_button);

        // The back button is shown only for the ExtHtmlTicket tag, and any other tag hides it.
        if (!this.fragmentTag.equals("ExtHtmlTicket")) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setOnClickListener(view-> onBackPressed());
        }

        // On re-creation the fragment manager restores the fragment itself, so it is looked up in
        // the container rather than added a second time.
        if (savedInstanceState == null) {
            this.fileFragment = new WebExternalPageFragment();
            Bundle args = new Bundle();
            args.putBoolean("set_user_login", false);
            args.putBoolean("hide_progress", true);
            args.putInt("time_sync_limit", timeSyncLimitId);

            this.fileFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, this.fileFragment, this.fragmentTag);
            transaction.setMaxLifecycle(this.fileFragment, Lifecycle.State.RESUMED);
            transaction.commit();
        } else {
            this.fileFragment = (WebExternalPageFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }

        LinearLayout printButton = findViewById(R.id.print_button);

        viewModel = new ViewModelProvider(this).get(ConsumerFileViewModel.class);
        
        PaymentManager pm = PaymentManager.getInstance();

        String lastUser = pm.getLastUser();
        // The last user is passed as the cache key, so a change of user empties the shared file
        // cache before onResume loads anything.
        viewModel.setLastFileId(lastUser);

        // The activity is the lifecycle owner, so updates reach this observer only while the
        // activity is started.
        viewModel.getStatus().observe(this, status -> {
            Integer statusId = (Integer) status;
            PurchaseResult result;
            if (statusId == null)
                return;

            if (statusId == ConsumerFileViewModel.STATUS_LOADED) {
                result = viewModel.getResult();

                // A LOADED status with an unsuccessful result is also shown as an error. A
                // successful one with no file or no content changes nothing on screen, so the
                // spinner page stays.
                if (result.isSuccess()) {
                    ArrayList<ConsumerFile> files = (ArrayList<ConsumerFile>) result.getItems();
                    if (files.size() > 0) {
                        ConsumerFile file = files.get(0);
                        if (file != null && file.getContent() != null) {
                            String html = new String(file.getContent());
                            fileFragment.loadHtml(html);
                            fileFragment.showContent();
                        }
                    }
                } else {
                    showErrorDialog(viewModel.getResult());
                }
            } else if (statusId == ConsumerFileViewModel.STATUS_LOADING) {
                fileFragment.loadHtml(this.loaderHtml);
            } else if (statusId == ConsumerFileViewModel.STATUS_ERROR) {
                showErrorDialog(viewModel.getResult());
            } else if (statusId == ConsumerFileViewModel.STATUS_FILE_NOT_FOUND) {
                    // Dismissing the not-found dialog finishes the activity.
                    DialogUtils.showMessageDialog(this.getSupportFragmentManager(),
                            R.string.dlg_common_title_error, R.string.error_file_not_found)
                            .setOnDismissListener((did) -> {
                                finish();
                            });
            }
        });

        if (this.showPrintButton) {
            printButton.setVisibility(View.VISIBLE);
            printButton.setOnClickListener(this::printReceipt);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The unwrapped context is kept for printReceipt before the locale wrapper replaces it as
        // the base context.
        this.baseContext = base;
        final Context context = LocaleHelper.wrapContext(base);
        super.attachBaseContext(context);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so returning from the background checks the cache again and
        // may refetch the file.
        viewModel.loadFile(this.fileId);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
