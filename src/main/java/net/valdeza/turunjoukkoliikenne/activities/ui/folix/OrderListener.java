package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

/**
 * Has no methods. FolixToFragment's callers cast it to MapOrderHandler to reach the activity.
 */
public interface OrderListener {
}
