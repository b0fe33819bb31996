/*
 * Turns a JSON feed page into list entries for LatestFragment. It stops the spinner and drops
 * answers whose mode no longer matches. On status "success" it clears the list for a refresh, adds
 * the banner list, then appends each video, updating offset, largestId and endReached. A trailing
 * null stays at the end while more pages may follow, and it is removed before the next page is
 * appended.
 */
package app.feed;

import android.view.View;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.SearchItem;
import base.feed.FeedItemFactory;
import app.model.VideoItem2;

public class LatestResponseListener implements Response.Listener<String>{
    public final LatestFragment fragment;
    public final int start, limit;
    public final boolean following;

    public LatestResponseListener(LatestFragment fragment, boolean following, int start, int limit) {
        this.fragment = fragment;
        this.following = following;
        this.start = start;
        this.limit = limit;
    }

    public void onResponse(String response) {
        System.out.println(response);
        fragment.swipeRefresh.setRefreshing(false);
        // Example: a request sent with following false whose answer arrives after
        // setFollowing(true) returns here, before it touches the list.
        if (fragment.following != following) return;
        // Any answer, good or not, ends this page's load, so the next scroll may ask again.
        fragment.adapter.loading = false;

        try {
            JSONObject mainObject = new JSONObject(response);
            // Any other status leaves the list, offset and end flag unchanged.
            if(mainObject.getString("status").equals("success")){


                // Old items are cleared only once new ones have arrived, so an answer that fails
                // earlier keeps them.
                if (fragment.refreshing) {
                    fragment.items.clear();
                    fragment.refreshing = false;
                    fragment.endReached = false;
                }
                /// Setting Banners Data in Model

                if (mainObject.has("banners")) {

                    // A missing "videos" key makes getString throw into the outer catch; a JSON
                    // null reads as the text "null", so banners are parsed only when videos came
                    // too.
                    if (mainObject.getString("videos") != null && !mainObject.getString("videos").equals("null")) {

                        // A malformed banner stops the banner loop without adding the list, but
                        // videos are still parsed.
                        try {
                            JSONArray postArray = new JSONArray(mainObject.getString("banners"));

                            fragment.banners.clear();
                            for (int i = 0; i < postArray.length(); i++) {

                                JSONObject postObject = postArray.getJSONObject(i);

                                SearchItem bannerObject = new SearchItem();

                                bannerObject.imageUrl = postObject.getString("image");
                                bannerObject.link = postObject.getString("link");
                                bannerObject.title = postObject.getString("title");

                                fragment.banners.add(bannerObject);

                            }
                            fragment.items.add(fragment.banners);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                if (mainObject.getString("videos") != null && !mainObject.getString("videos").equals("null")) {

                    // Drops the trailing null placeholder so new videos follow the previous ones
                    // directly.
                    if (fragment.items.size() > 0 && fragment.items.get(fragment.items.size() - 1) == null) {
                        fragment.items.remove(fragment.items.size() - 1);

                    }

                    JSONArray videos = new JSONArray(mainObject.getString("videos"));
                    // Example with limit 22: 22 videos keep paging open; 15 set endReached, and no
                    // placeholder is added.
                    if (videos.length() != limit) fragment.endReached = true;
                    // offset advances by the whole page before the loop, so a video that fails to
                    // parse is still counted.
                    fragment.offset += videos.length();
                    for(int i=0;i<videos.length();i++){
                        JSONObject jsonObject = videos.getJSONObject(i);
                        VideoItem2 videoItem2 = new VideoItem2();
                        videoItem2.id = jsonObject.getInt("id");
                        videoItem2.title = jsonObject.getString("title");
                        videoItem2.videoUrl = jsonObject.getString("video_url");
                        videoItem2.videoThumb = jsonObject.getString("video_thumb");
                        videoItem2.uploadedBy = jsonObject.getString("uploaded_by");
                        videoItem2.downloads = jsonObject.getInt("downloads");
                        videoItem2.name = jsonObject.getString("name");
                        videoItem2.categoryName = jsonObject.getString("cname");
                        // Values read and discarded must still be present with the right type, or
                        // the call throws and the rest of the page is skipped.
                        jsonObject.getInt("cid");
                        videoItem2.photoUrl = jsonObject.getString("photo_url");
                        jsonObject.getInt("trusted");
                        jsonObject.getString("custom_username");
                        videoItem2.comments = jsonObject.getInt("comments");
                        fragment.items.add(videoItem2);
                        if (fragment.largestId < videoItem2.id) {
                            fragment.largestId = videoItem2.id;
                        }

                        // extra feed entries at fixed positions
                        if (i > 0 && fragment.getActivity() != null) {
                            if (i == 3) {
                                fragment.items.add(FeedItemFactory.create(fragment.getActivity(), true, false));
                            } else if (i == 10) {
                                fragment.items.add(FeedItemFactory.create(fragment.getActivity(), false, true));
                            } else if (i == 20) {
                                fragment.items.add(FeedItemFactory.create(fragment.getActivity(), true, false));
                            }
                        }

                    }
                    if (!fragment.endReached)
                        fragment.items.add(null);
                    fragment.adapter.notifyDataSetChanged();
                } else {
                    // An empty first page in following mode shows the discover prompt; an empty
                    // later page only drops the placeholder.
                    if (start == 0 && following) {
                        fragment.discoverLayout.setVisibility(View.VISIBLE);
                    }
                    if (fragment.items.size() > 0 && fragment.items.get(fragment.items.size() - 1) == null) {
                        fragment.items.remove(fragment.items.size() - 1);

                    }

                    fragment.adapter.notifyDataSetChanged();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            fragment.swipeRefresh.setRefreshing(false);
            // Shows what was added of a broken page.
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
