package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

/**
 * Receives the option a wizard screen reports, for example FolixChoiceFragment.fromStartChoice.
 */
public interface ChoiceListener {
    void handleChoice(int choice);
}
