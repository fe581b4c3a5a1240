/*
 * Plain holder for one local image's MediaStore id and paths, filled through its setters.
 */
package cn.cyvavia.s2_android.bean;

import java.io.Serializable;

/**
 * One local image handed over in the "imgs" extra. Serializable for that.
 */
public class ImageItem implements Serializable {
    /**
     * The MediaStore _ID, kept as text.
     */
    private String imageId;
    /**
     * ImageFloderListActivity fills it with the source path itself.
     */
    private String thumbnailPath;
    private String sourcePath;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }
}
