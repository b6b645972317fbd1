/*
 * Feeds the travel order wizard's fragment list to a view pager. The count is the list size,
 * positions 0 to 3 return the list's fragments, and each title names its step with its position.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import net.payiq.tickets.R;

public class WizardPagerAdapter extends FragmentPagerAdapter
{
    final TravelOrderWizardActivity wizard;

    public WizardPagerAdapter(TravelOrderWizardActivity parent, FragmentManager fm, int behavior)
    {
        super(fm, behavior);

        wizard = parent;
    }

    @Override
    public int getCount()
    {
        return wizard.fragments.size();
    }

    // Page title: step name followed by "position/count"
    @Override
    public CharSequence getPageTitle(int position)
    {
        switch (position)
        {
            case 0:
                // For example, with four fragments, position 1 gives the end-address string
                // followed by " 2/4".
                return wizard.getString(R.string.start_address) + " " + (position + 1) + "/" + wizard.fragments.size();

            case 1:
                return wizard.getString(R.string.end_address) + " " + (position + 1) + "/" + wizard.fragments.size();

            case 2:
                return wizard.getString(R.string.select_time) + " " + (position + 1) + "/" + wizard.fragments.size();

            case 3:
                return wizard.getString(R.string.desired_pickup_time) + " " + (position + 1) + "/" + wizard.fragments.size();

            // Positions above 3 get an empty title, even when the list holds more fragments.
            default:
                return "";
        }
    }

    @Override
    public Fragment getItem(int position)
    {
        switch (position)
        {
            case 0:
            case 1:
            case 2:
            case 3:
                return (Fragment) wizard.fragments.get(position);

            // getItem only serves positions 0 to 3, so the wizard's list is expected to hold at
            // most four fragments.
            default:
                return null;
        }
    }
}
