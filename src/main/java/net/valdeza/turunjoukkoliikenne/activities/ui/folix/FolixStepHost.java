package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

/**
 * Has no methods. Callers cast it to ProductStepListener to reach the activity.
 */
public interface FolixStepHost {
}
