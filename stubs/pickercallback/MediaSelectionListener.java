// Stand-in for a media-picker library: the result callback.
package pickercallback;

import java.util.List;

import pickedmedia.MediaItem;

/**
 * Receives the picked items, or an error text.
 */
public interface MediaSelectionListener {
    void onMediaSelected(List<MediaItem> media);

    void onError(String message);
}
