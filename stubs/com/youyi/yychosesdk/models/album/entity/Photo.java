/*
 * Stand-in for the maker's album entry (com.youyi.yychosesdk), which is not served: one chosen
 * picture.
 */
package com.youyi.yychosesdk.models.album.entity;

public class Photo {
    public String path;

    public Photo(String path) {
        this.path = path;
    }
}
