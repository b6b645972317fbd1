/*
 * Loads one consumer file for display and reports progress through an integer status LiveData,
 * keeping fetched results in a static cache that all instances share. loadFile either serves a
 * still-valid cached result at once or asks PaymentManager for the file with a
 * ConsumerFileLoadCallback, which writes result and status back here. setLastFileId empties the
 * cache whenever the key it receives changes.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.consumer_webview;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import api.PaymentManager;
import sdk.api.core.model.ConsumerFile;
import api.model.PurchaseResult;
import app.util.ClockSource;

import java.util.ArrayList;
import java.util.HashMap;

public class ConsumerFileViewModel extends ViewModel {
    private static String lastFileId = "";

    final static int STATUS_EMPTY = 0;
    final static int STATUS_LOADING = 1;
    final static int STATUS_LOADED = 2;
    final static int STATUS_ERROR = -1;
    final static int STATUS_FILE_NOT_FOUND = -2;

    /**
     * Maps a file id to its PurchaseResult. ConsumerFileLoadCallback fills it with results whose
     * first file has content, and the static field outlives any single view model.
     */
    static HashMap fileCache = new HashMap();
    PurchaseResult result;

    public PurchaseResult getResult() {
        return result;
    }

    final MutableLiveData status = new MutableLiveData();

    public MutableLiveData getStatus() {
        if(this.status.getValue() == null)
            this.status.setValue(STATUS_EMPTY);
        return this.status;
    }

    void loadFile(String fileId) {
        // LOADING is published first, so even a cache hit passes through the loader state before
        // LOADED.
        status.setValue(ConsumerFileViewModel.STATUS_LOADING);

        if(fileCache.containsKey(fileId)) {
            PurchaseResult result = (PurchaseResult) fileCache.get(fileId);

            if(result != null) {
                boolean uploadAgain = false;
                String uploadTime = "";
                ArrayList<ConsumerFile> files = (ArrayList<ConsumerFile>) result.getItems();
                if (files.size() > 0) {
                    ConsumerFile file = files.get(0);
                    if (file != null && file.getContent() != null) {
                        uploadTime = file.getUploadTime();
                    }

                    if(file != null && file.getContent() == null) {
                        uploadAgain = true;
                    }
                }

                long upload = ClockSource.getInstance().parseTimestamp(uploadTime);
                long now = ClockSource.getInstance().currentTimeMillis();
                // Example: an upload time 60000 ms after now gives a diff of 60000, so the cached
                // result is used. One in the past gives a negative diff, so the entry is removed
                // and the file is fetched again.
                long diff = upload - now;

                // A cached file is reused while its time is ahead of now or unset
                if((diff > 0 || uploadTime.isEmpty()) && !uploadAgain) {
                    this.result = result;
                    status.setValue(ConsumerFileViewModel.STATUS_LOADED);
                    return;
                }
                fileCache.remove(fileId);
            }
        }

        PaymentManager pm = PaymentManager.getInstance();
        pm.getConsumerFile(new ConsumerFileLoadCallback(this, fileId), fileId, "force_skip_cache");
    }

    public void setLastFileId(String lastFileId) {
        // A value equal to the stored one keeps the cache. Any other value clears every entry, not
        // just one.
        if(!lastFileId.equals(ConsumerFileViewModel.lastFileId)) {
            fileCache.clear();
            ConsumerFileViewModel.lastFileId = lastFileId;
        }
    }
}
