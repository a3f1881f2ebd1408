/*
 * Carries one media-store photo's id, path, size, resolution text and date, all fixed at
 * construction. It is Serializable so it can travel as an Intent extra and be written into the
 * backup files, and its path-only equality is what List.contains and remove in selections and
 * groups rely on.
 */
package common;

import java.io.File;
import java.io.Serializable;

/** A photo as the media store lists it; items with equal paths are equal. */
public class ImageItem implements Serializable {
    private final long id, sizeOfTheFile, dateAndTime;
    private final String image, imageResolution;

    public ImageItem(long id, String image, long sizeOfTheFile, String imageResolution, long dateAndTime) {
        this.id = id;
        this.image = image;
        this.sizeOfTheFile = sizeOfTheFile;
        this.imageResolution = imageResolution;
        this.dateAndTime = dateAndTime;
    }

    public long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public long getSizeOfTheFile() {
        return sizeOfTheFile;
    }

    public String getImageResolution() {
        return imageResolution;
    }

    public long getDateAndTime() {
        return dateAndTime;
    }

    @Override
    public boolean equals(Object other) {
        // Id, size and date are ignored: two items with the same path are equal even if their ids
        // differ.
        return other instanceof ImageItem && image.equals(((ImageItem) other).image);
    }

    @Override
    public int hashCode() {
        return image.hashCode();
    }

    @Override
    public String toString() {
        // The bare file name, which the list rows and printed groups show.
        return new File(image).getName();
    }
}
