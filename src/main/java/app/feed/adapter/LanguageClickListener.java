/*
 * Opens CategoryVideoListActivity for the tapped language, passing its id and title with the type
 * "language". The index comes from the tag that LanguageAdapter stores on the button, and no ad is
 * involved.
 */
package app.feed.adapter;

import android.content.Intent;
import android.view.View;

import com.renlerel.dp.videostatus.CategoryVideoListActivity;

public class LanguageClickListener implements View.OnClickListener {
    public final LanguageAdapter adapter;

    public LanguageClickListener(LanguageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int index = Integer.parseInt(v.getTag().toString());
        Intent intent = new Intent(adapter.context, CategoryVideoListActivity.class);
        intent.putExtra("id", adapter.items.get(index).id);
        intent.putExtra("title", adapter.items.get(index).title);
        intent.putExtra("type", "language");

        adapter.context.startActivity(intent);
    }
}
