/*
 * An immutable value, one per media-store row. Equality is identity, because equals isn't
 * overridden.
 */
package com;

/**
 * An image of the device's media store: its file path and the id of the folder (bucket) it is in.
 */
public class ImageItem {
    private final String path;
    private final long folderId;

    public ImageItem(String path, long folderId) {
        this.path = path;
        this.folderId = folderId;
    }

    public String getPath() {
        return path;
    }

    public long getFolderId() {
        return folderId;
    }
}
