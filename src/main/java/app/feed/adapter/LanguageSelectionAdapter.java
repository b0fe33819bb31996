/*
 * RecyclerView adapter for picking languages: each LanguageItem appears as a text button with a
 * verified icon on its right while checked is true. Taps go to LanguageSelectionClickListener,
 * which flips checked on the shared items list and redraws, so the list itself holds the selection
 * state.
 */
package app.feed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.LanguageItem;
import com.renlerel.dp.videostatus.R;

import java.util.ArrayList;

public class LanguageSelectionAdapter extends RecyclerView.Adapter {
    public ArrayList<LanguageItem> items;

    /**
     * The list is kept by reference, not copied; context is unused here.
     */
    public LanguageSelectionAdapter(ArrayList<LanguageItem> items, Context context) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_selection_language, parent, false);
        return new SelectionHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectionHolder selectionHolder = (SelectionHolder) holder;

        selectionHolder.item = items.get(position);
        selectionHolder.button.setText(selectionHolder.item.title);
        // The position tag is parsed back to an index by LanguageSelectionClickListener.
        selectionHolder.button.setTag(position);

        // Both branches set the drawables because holders are recycled; without the else, a reused
        // row could keep the icon from an earlier checked item.
        if (selectionHolder.item.checked) {
            selectionHolder.button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_verified, 0);
        } else {
            selectionHolder.button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        selectionHolder.button.setOnClickListener(new LanguageSelectionClickListener(this));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class SelectionHolder extends RecyclerView.ViewHolder {
        public final TextView button;
        public LanguageItem item;

        public SelectionHolder(View view) {
            super(view);

            button = (TextView) view.findViewById(R.id.button);
        }
    }
}
