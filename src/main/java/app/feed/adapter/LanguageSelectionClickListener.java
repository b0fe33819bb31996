/*
 * Toggles the checked flag of the tapped language, found through the position tag, and calls
 * notifyDataSetChanged so the adapter rebinds every row and redraws the tick icon.
 */
package app.feed.adapter;

import android.view.View;

public class LanguageSelectionClickListener implements View.OnClickListener {

    public final LanguageSelectionAdapter adapter;

    public LanguageSelectionClickListener(LanguageSelectionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int index = Integer.parseInt(v.getTag().toString());

        boolean status = adapter.items.get(index).checked;

        adapter.items.get(index).checked = !status;
        adapter.notifyDataSetChanged();
    }

}
