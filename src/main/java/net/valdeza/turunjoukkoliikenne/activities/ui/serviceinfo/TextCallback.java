/*
 * CategoryViewHolder calls onText with the key of the row whose checkbox was clicked.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

public interface TextCallback {

    public void onText(String key);

}
