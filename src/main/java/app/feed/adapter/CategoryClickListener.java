/*
 * Opens CategoryVideoListActivity for the tapped category, then shows any interstitial the
 * adapter's AdManager has ready and starts the next throttled load. The index comes from the view
 * tag set in CategoryAdapter.onBindViewHolder, and the intent carries the id, the title and the
 * type "category".
 */
package app.feed.adapter;

import android.content.Intent;
import android.view.View;

import com.renlerel.dp.videostatus.CategoryVideoListActivity;

public class CategoryClickListener implements View.OnClickListener {
    public final CategoryAdapter adapter;

    public CategoryClickListener(CategoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int index = Integer.parseInt(v.getTag().toString());

        Intent intent = new Intent(adapter.context, CategoryVideoListActivity.class);
        intent.putExtra("id", adapter.items.get(index).id);
        intent.putExtra("title", adapter.items.get(index).title);
        intent.putExtra("type", "category");
        adapter.context.startActivity(intent);

        if(adapter.adManager.isInterstitialLoaded()){
            adapter.adManager.showLoadedInterstitial();
        }

        adapter.adManager.showInterstitial("YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID", "YOUR_ADMOB_INTERSTITIAL_UNIT_ID", false, new EmptyAdCallback(adapter));

    }
}
