/*
 * Plain data for one category tile: title, image URL and numeric id.
 */
package app.model;

public class CategoryItem {
    public String title;
    public String imageUrl;

    public int id;
}
