/*
 * AdManager callback that ignores both outcomes; the adapter passed in is not kept.
 */
package app.feed.adapter;

import app.feed.AdManager;

public class EmptyAdCallback implements AdManager.AdCallback {
    public EmptyAdCallback(CategoryAdapter adapter) {
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdFailed() {
    }

}
