/*
 * Finishes a language change. It applies the chosen language to the app, then restarts at
 * AppStartActivity in a fresh task with "virtualAutoLogin" set. It does this whatever the login
 * result was, and it always returns true.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.Intent;

import api.model.PurchaseResult;
import api.purchase.ErrorCallback;

import net.valdeza.turunjoukkoliikenne.AppInitializer;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;

class VirtualLoginHandler implements ErrorCallback {
    final LanguageDialogClickListener owner;

    VirtualLoginHandler(LanguageDialogClickListener consumerLanguageDialogClickListener) {
        this.owner = consumerLanguageDialogClickListener;
    }

    @Override
    public boolean onComplete(PurchaseResult response) {
        // The language is applied before the restart, so the new activity starts in that language.
        AppInitializer.setLanguage(this.owner.fragment.getActivity(), this.owner.language);
        Intent mainIntent = new Intent(this.owner.fragment.getActivity(), AppStartActivity.class);
        // single top and clear task, which needs new task
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.putExtra("virtualAutoLogin", true);
        this.owner.fragment.startActivity(mainIntent);
        return true;
    }
}
