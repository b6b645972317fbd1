/*
 * Turns the app's PIN lock on and off. It stores a timeout under "timeout" in PaymentManager's
 * preference store and sends a local "APP_PIN_LOCK" broadcast carrying the new state. A lazily
 * created singleton with synchronized methods guards the static pinLockEnabled flag, which decides
 * whether enableLock broadcasts. getTimeout reads back the stored value, with -1 meaning none is
 * set.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import api.PaymentManager;
import api.purchase.PreferenceStore;

public class PinLockManager {

	private static PinLockManager instance;
	
	/**
	 * Starts false in each process, so the first enableLock after start always broadcasts, even if
	 * a timeout was already saved.
	 */
	private static boolean pinLockEnabled = false;

	public synchronized void disableLock(Context ctx) {
		PreferenceStore ps = PaymentManager.getInstance().getSettingsStore().getPreferences();
		ps.remove("timeout");
		ps.save(ctx);
		pinLockEnabled = false;
		Intent i = new Intent("APP_PIN_LOCK");
		i.putExtra("APP_PIN_LOCK_ENABLED", false);
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
	}

	/**
	 * Negative timeouts are ignored. The value is saved on every call, but the broadcast goes out
	 * only on the change from disabled to enabled.
	 */
	public synchronized void enableLock(Context ctx, int timeout)
	{
		if (timeout > -1)
		{
			PreferenceStore ps = PaymentManager.getInstance().getSettingsStore().getPreferences();
			ps.putInt("timeout", timeout);
			ps.save(ctx);

			if (!pinLockEnabled) {
				Intent i = new Intent("APP_PIN_LOCK");
				i.putExtra("APP_PIN_LOCK_ENABLED", true);
				LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
				pinLockEnabled = true;
			}
		}
	}
	
	private PinLockManager() {
	}

	public static synchronized PinLockManager getInstance() {
		if (instance == null) {
			instance = new PinLockManager();
        }
		return instance;
	}

	public synchronized int getTimeout() {
		PreferenceStore ps = PaymentManager.getInstance().getSettingsStore().getPreferences();
		if (ps.contains("timeout")) {
			return ps.getInt("timeout", -1);
		}
		return -1;
	}

	public synchronized void resetTimeStamp() {
		// Writes 0 under "timeStamp" without calling save on the store.
		PaymentManager.getInstance().getSettingsStore().getPreferences().putLong("timeStamp", 0L);
	}
}
