/*
 * Handles the language-change confirmation dialog. Confirming sends the chosen language as
 * "consumer_str_language" through the fragment's login call, and VirtualLoginHandler completes it.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.DialogInterface;

import java.util.ArrayList;

class LanguageDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * The language that was active before the spinner changed; the spinner is reset to it on
     * cancel.
     */
    final String currentLanguage;
    final VirtualUserSettingsFragment fragment;
    /**
     * The language chosen in the spinner, which VirtualLoginHandler also reads.
     */
    final String language;
    final ArrayList languages;

    LanguageDialogClickListener(VirtualUserSettingsFragment virtualUserSettingsFragment, String str, ArrayList arrayList, String str2) {
        this.fragment = virtualUserSettingsFragment;
        this.language = str;
        this.languages = arrayList;
        this.currentLanguage = str2;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Any button other than the positive one puts the spinner back on the current language.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            VirtualUserSettingsFragment.login(this.fragment, new VirtualLoginHandler(this), "consumer_str_language", this.language);
            return;
        }
        // If the current language is not in the list, indexOf gives -1 and the spinner is left as
        // it is.
        int indexOf2 = this.languages.indexOf(this.currentLanguage);
        if (indexOf2 >= 0 && indexOf2 < this.languages.size()) {
            this.fragment.languageSpinner.setSelection(indexOf2);
        }
    }
}
