/*
 * Keeps a reference to the order wizard activity as a WizardCallback; the shown class declares
 * nothing beyond its constructor.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

class WizardActivityListener
    implements WizardCallback
{

    final FolixOrderWizardActivity activity;

    WizardActivityListener(FolixOrderWizardActivity folixorderwizardactivity)
    {
        activity = folixorderwizardactivity;
    }
}
