package api;

import android.content.Context;

/**
 * Holds the facade's current context; setLocale replaces it with a configuration context.
 */
class ValueUtilsHolder {
    private Context context;

    synchronized Context getContext() {
        return context;
    }

    synchronized void setContext(Context context) {
        this.context = context;
    }
}
