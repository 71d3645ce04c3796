// Stand-in for a media-picker library: one picked media item.
package pickedmedia;

/**
 * A picked item, known by the text of its content Uri.
 */
public class MediaItem {

    private final String queryUri;

    public MediaItem(String queryUri) {
        this.queryUri = queryUri;
    }

    /**
     * The picked Uri as text, ready for Uri.parse.
     */
    public String getQueryUri() {
        return queryUri;
    }
}
