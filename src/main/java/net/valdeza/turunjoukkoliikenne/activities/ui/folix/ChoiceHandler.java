package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

/**
 * Turns a reported option into the next wizard step: 0 goes back to the choice step,
 * FolixChoiceFragment.fromStartChoice picks the origin on the map, and
 * FolixChoiceFragment.fromStopChoice picks the origin from the stop list. Other values do nothing.
 */
class ChoiceHandler implements ChoiceListener {
    final FolixOrderWizardActivity activity;

    ChoiceHandler(FolixOrderWizardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleChoice(int choice) {
        if (choice == 0) {
            activity.showFragment(activity.firstStepFragment, "Choice");
        } else if (choice == FolixChoiceFragment.fromStartChoice) {
            activity.showFragment(activity.createProductStepFragment(), "Product");
        } else if (choice == FolixChoiceFragment.fromStopChoice) {
            // The stop list opens in map mode: the chosen stop becomes the origin and the
            // destination is then picked on the map.
            activity.showFragment(activity.createLocationStepFragment(true, activity.defaultFrom), "BusStop");
        }
    }
}
