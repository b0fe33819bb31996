/*
 * RecyclerView adapter listing LanguageItem titles as buttons with a random two-colour vertical
 * gradient; each button opens that language's video list through LanguageClickListener. The row's
 * adapter position goes into the button's tag, which the listener parses back to an index into
 * items.
 */
package app.feed.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.LanguageItem;
import com.renlerel.dp.videostatus.R;

import java.util.List;
import java.util.Random;

public class LanguageAdapter extends RecyclerView.Adapter {
    /**
     * Gradient palette. Each bind draws two entries independently, so both ends may be the same
     * colour and a rebind gives a new gradient.
     */
    public int[] colors = new int[]{R.color.fuchsia, R.color.teal, R.color.green, R.color.grey, R.color.orange_color, R.color.red, R.color.purple};
    public List<LanguageItem> items;
    public Context context;

    public LanguageAdapter(List<LanguageItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_video_language, parent, false);
        return new LanguageHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LanguageHolder languageHolder = (LanguageHolder) holder;

        // items is read by position from the list held by reference, so a change to that list
        // shows only after the adapter is notified and rebinds.
        languageHolder.item = items.get(position);
        languageHolder.button.setText(languageHolder.item.title);

        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{androidx.core.content.ContextCompat.getColor(context, colors[new Random().nextInt(colors.length)]),
                        androidx.core.content.ContextCompat.getColor(context, colors[new Random().nextInt(colors.length)])});
        languageHolder.button.setBackground(gd);

        // The tag must stay an integer position, because LanguageClickListener parses it with
        // Integer.parseInt.
        languageHolder.button.setTag(position);
        languageHolder.button.setOnClickListener(new LanguageClickListener(this));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the button looked up once per inflated row, and the item set on each bind.
     */
    public class LanguageHolder extends RecyclerView.ViewHolder {
        public final TextView button;
        public LanguageItem item;

        public LanguageHolder(View view) {
            super(view);

            button = (TextView) view.findViewById(R.id.button);
        }
    }
}
