/*
 * Item action listener used by UserChoiceFragment that ignores every action; the fragment argument
 * is not kept.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.view.View;

import org.json.JSONObject;

class NoOpSubjectListener implements ItemActionListener {
    NoOpSubjectListener(UserChoiceFragment fragment) {
    }

    @Override
    public void onAction(JSONObject alert, View view) {
        // Placeholder - does nothing
    }


}
