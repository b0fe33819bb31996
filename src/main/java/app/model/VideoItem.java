/*
 * Video entry holding its id, title, description, view count, thumbnail and URL, plus a selected
 * flag that starts false; getters expose four of these fields.
 */
package app.model;

public class VideoItem {
    public boolean selected = false;
    public int views;
    public String id;
    public String title;
    public String description;
    public String thumbnail;
    public String url;

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public int getViews() {
        return views;
    }

    public boolean isSelected() {
        return selected;
    }
}
