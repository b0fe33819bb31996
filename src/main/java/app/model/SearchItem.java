/*
 * Search result holding a string id, a title, an image URL and a link.
 */
package app.model;

public class SearchItem {
    public String id, title, imageUrl, link;

    public String getTitle() {
        return title;
    }
}
