/*
 * An immutable pair of drawable resource ids: one shown as a thumbnail and one for the full image.
 */
package sparkle.celebrityapps.selfiewithdonaldtrump.models;

public class OverlayItem {

    private final int thumbResId;
    private final int imageResId;

    public OverlayItem(int thumbResId, int imageResId) {
        this.thumbResId = thumbResId;
        this.imageResId = imageResId;
    }

    public int getThumbResId() {
        return thumbResId;
    }

    public int getImageResId() {
        return imageResId;
    }
}
