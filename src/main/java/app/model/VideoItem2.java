package app.model;

/**
 * One video of a feed, as the api's video objects give it.
 */
public class VideoItem2 {
    public int id;
    public String title;
    public String videoUrl;
    public String videoThumb;
    /**
     * The uploader's user id.
     */
    public String uploadedBy;
    /**
     * Shown as "<downloads> Downloads", so 12 gives "12 Downloads".
     */
    public int downloads;
    /**
     * The uploader's name.
     */
    public String name;
    public String categoryName;
    /**
     * The uploader's photo.
     */
    public String photoUrl;
    public int comments;
}
