/*
 * An immutable pair of bucket id and display name. Two instances with the same values are still
 * different, because equals isn't overridden.
 */
package com;

/**
 * A folder (bucket) of the device's media store. Id -1 stands for all images.
 */
public class ImageFolder {
    private final long id;
    private final String name;

    public ImageFolder(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The drawer's list shows this text.
     */
    @Override
    public String toString() {
        return name;
    }
}
