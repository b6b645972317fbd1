/*
 * Shows a choice screen with a background image and two tappable rows. Each row's click listener
 * reports fromStartChoice or fromStopChoice to the ChoiceListener passed in through setListener.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.NetworkPolicy;

import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.payiq.tickets.R;

public class FolixChoiceFragment extends Fragment {
    /**
     * Codes sent to the listener: 1 for the start row, 2 for the stop row.
     */
    public static int fromStartChoice = 1;
    public static int fromStopChoice = 2;
    ChoiceListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
    }

    public void setListener(ChoiceListener choiceListener) {
        listener = choiceListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_folix_choice, container, false);

        ImageView imageView = rootView.findViewById(R.id.folixBackgroundImage);
        // The background_main image is requested with Picasso's OFFLINE network policy.
        ErrorDialogHelper.loadImage(getContext(), imageView, "background_main", NetworkPolicy.OFFLINE);

        LinearLayout fromStart = rootView.findViewById(R.id.from_start_layout);
        LinearLayout fromStop = rootView.findViewById(R.id.from_stop_layout);

        // The click listeners read listener only at tap time, so setListener may be called after
        // the view exists; taps made before then are ignored.
        fromStart.setOnClickListener(new FromStartClickListener(this));
        fromStop.setOnClickListener(new FromStopClickListener(this));

        return rootView;
    }
}
