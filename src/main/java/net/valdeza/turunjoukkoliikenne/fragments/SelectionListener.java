/*
 * Callback receiving the picker's parameter object and the JSON item the user chose.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import org.json.JSONObject;

public interface SelectionListener {
    void onItemPicked(JSONObject param, JSONObject selected);
}
