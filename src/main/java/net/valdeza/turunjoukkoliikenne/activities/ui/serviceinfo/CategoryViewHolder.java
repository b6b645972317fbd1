/*
 * Binds one row's key label and checkbox for a SubjectSearchAdapter. The constructor checks the
 * box if the key text the view holds at that moment is in the adapter's selectedIds. A click on
 * the checkbox reports the key to the adapter's callback.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.payiq.tickets.R;

public class CategoryViewHolder extends RecyclerView.ViewHolder {
      TextView keyText;
      CheckBox checkBox;
      final SubjectSearchAdapter adapter;

      public CategoryViewHolder(SubjectSearchAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        keyText = view.findViewById(R.id.key);
        checkBox = view.findViewById(R.id.title);
        if (adapter.selectedIds.contains(keyText.getText().toString())) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        // The key is read when the click happens, so the callback gets whatever text the row shows
        // then, not the text seen at construction.
        checkBox.setOnClickListener((view2) -> {
            if(adapter.callback != null) {
                adapter.callback.onText(keyText.getText().toString());
            }
        });
    }


}
