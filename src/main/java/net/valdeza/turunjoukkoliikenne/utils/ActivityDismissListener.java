/*
 * Dialog dismiss listener that passes the activity it was built with to
 * ErrorDialogHelper.onActivityDismissed whenever the dialog closes.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.app.Activity;
import android.content.DialogInterface;

public final class ActivityDismissListener implements DialogInterface.OnDismissListener
{
  public ActivityDismissListener(final Activity activity)
  {
    this.activity = activity;
  }

  final Activity activity;

  @Override
  public void onDismiss(final DialogInterface dialog)
  {
    ErrorDialogHelper.onActivityDismissed(activity);
  }
}
