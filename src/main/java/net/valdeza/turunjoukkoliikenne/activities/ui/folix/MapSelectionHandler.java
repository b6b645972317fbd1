package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

/**
 * Selection listener of the destination map step. It only keeps the wizard activity.
 */
class MapSelectionHandler implements SelectionListener {
    final FolixOrderWizardActivity activity;

    MapSelectionHandler(FolixOrderWizardActivity activity) {
        this.activity = activity;
    }
}
