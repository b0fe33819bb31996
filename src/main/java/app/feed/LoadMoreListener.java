/*
 * Adapter callback; LatestFragment's version requests the next feed page.
 */
package app.feed;

public interface LoadMoreListener {
    void onLoadMore();
}
