package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

/**
 * Has no methods. FolixToFragment's callers cast it to MapSelectionHandler to reach the activity.
 */
public interface SelectionListener {
}
