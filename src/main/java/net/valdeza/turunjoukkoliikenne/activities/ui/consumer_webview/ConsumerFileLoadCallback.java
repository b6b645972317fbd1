/*
 * Receives the outcome of a consumer-file request for one file id and reports it to
 * ConsumerFileViewModel by storing the result and setting its status. Both callbacks return false.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.consumer_webview;

import api.callback.ResultCallback;
import sdk.api.core.model.ConsumerFile;
import api.model.PurchaseResult;

import java.util.ArrayList;

class ConsumerFileLoadCallback implements ResultCallback {
    final ConsumerFileViewModel viewModel;
    final String fileId;

    ConsumerFileLoadCallback(ConsumerFileViewModel viewModel, String fileId) {
        this.viewModel = viewModel;
        this.fileId = fileId;
    }

    @Override
    public boolean onResult(PurchaseResult result) {
        // The result is stored before the status changes, so a status observer can already read it
        // through getResult().
        this.viewModel.result = result;

        if(result.isSuccess()) {
            ArrayList<ConsumerFile> files = (ArrayList<ConsumerFile>) result.getItems();
            // A success whose first file has content is cached under fileId and marked loaded, and
            // a first file without content means file-not-found. A failed result or an empty list
            // falls through to the error status below.
            if(files.size() > 0) {
                if(files.get(0).getContent() != null) {
                    ConsumerFileViewModel.fileCache.put(this.fileId, result);
                    this.viewModel.status.setValue(ConsumerFileViewModel.STATUS_LOADED);
                } else {
                    this.viewModel.status.setValue(ConsumerFileViewModel.STATUS_FILE_NOT_FOUND);
                }
                return false;
            }
        }

        this.viewModel.status.setValue(ConsumerFileViewModel.STATUS_ERROR);
        return false;
    }

    @Override
    public boolean onError(PurchaseResult result) {
        this.viewModel.result = result;
        this.viewModel.status.setValue(ConsumerFileViewModel.STATUS_ERROR);
        return false;
    }
}
