/*
 * A plain holder with two string fields that stay null until set. Adapters read name or imageUrl
 * depending on which grid shows the item.
 */
package com.example.test.slideview.model;

/**
 * One cell of a grid: a drawable name for bundled stickers, an image URL for the online feed, and
 * for an SMS row its text in name with its background in imageUrl.
 */
public class StickerItem {
    private String name;
    private String imageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
