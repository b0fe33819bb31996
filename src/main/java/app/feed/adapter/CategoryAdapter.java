/*
 * RecyclerView adapter that shows each CategoryItem as a tile with its image, title and a random
 * two-colour gradient, and routes taps through CategoryClickListener. It owns an AdManager that
 * starts a throttled interstitial load as soon as the adapter is built. The click listener later
 * shows that ad and starts the next load through the same manager.
 */
package app.feed.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.feed.AdManager;
import app.model.CategoryItem;
import com.renlerel.dp.videostatus.R;

import java.util.List;
import java.util.Random;

public class CategoryAdapter extends RecyclerView.Adapter {
    /**
     * Palette for the tile gradients. Each bind draws two entries independently, so both ends can
     * match and a tile's colours change whenever it is rebound.
     */
    public int[] colors = new int[]{R.color.fuchsia, R.color.teal, R.color.green, R.color.grey, R.color.orange_color, R.color.red, R.color.purple};
    public final AdManager adManager;

    public List<CategoryItem> items;
    public Context context;

    public CategoryAdapter(List<CategoryItem> items, Context context) {
        this.items = items;
        this.context = context;

        // Counts as one call toward AdManager's every-fourth-call throttle, with a callback that
        // ignores the result.
        adManager = new AdManager(context);
        adManager.showInterstitial("YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID", "YOUR_ADMOB_INTERSTITIAL_UNIT_ID", false, new EmptyAdCallback(this));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_video_category, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryHolder categoryHolder = (CategoryHolder) holder;

        categoryHolder.item = items.get(position);

        // If the image fails to load, Glide shows the launcher icon. The catch covers exceptions
        // thrown while setting up the load, after which the row is still bound with its title and
        // colours.
        try {
            com.bumptech.glide.Glide.with(context).load(items.get(position).imageUrl).placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher).into(categoryHolder.icon);
        } catch (Exception e) {
            e.printStackTrace();
        }

        categoryHolder.title.setText(categoryHolder.item.title);

        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{androidx.core.content.ContextCompat.getColor(context, colors[new Random().nextInt(colors.length)]),
                        androidx.core.content.ContextCompat.getColor(context, colors[new Random().nextInt(colors.length)])});
        categoryHolder.layout.setBackground(gd);

        // Stores the adapter position as the tag. CategoryClickListener parses it back with
        // Integer.parseInt to find the item, so the tag must stay an integer.
        categoryHolder.layout.setTag(position);
        categoryHolder.layout.setOnClickListener(new CategoryClickListener(this));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * item is replaced on each bind; the views are looked up by id once per inflated row.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public ImageView icon;
        public LinearLayout layout;
        public CategoryItem item;

        public CategoryHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.text);
            icon = (ImageView) view.findViewById(R.id.icon);
            layout = (LinearLayout) view.findViewById(R.id.layout);
        }
    }
}
