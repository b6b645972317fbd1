package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

/**
 * Has no methods. ResultsFragment casts it to WizardActivityListener to reach the activity.
 */
public interface WizardCallback {
}
