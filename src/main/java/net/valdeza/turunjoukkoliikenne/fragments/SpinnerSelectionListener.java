/*
 * Forwards each spinner selection position to SettingsFragment.onLanguageSelected; a cleared
 * selection is ignored, so the fragment only reacts to concrete picks.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
   final SettingsFragment fragment;

   SpinnerSelectionListener(SettingsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      SettingsFragment.onLanguageSelected(this.fragment, position);
   }

   @Override
   public void onNothingSelected(AdapterView<?> parent) {
   }
}
