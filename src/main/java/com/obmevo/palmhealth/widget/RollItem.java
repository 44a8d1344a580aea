package com.obmevo.palmhealth.widget;

/**
 * One banner page of AutoRollLayout: a title (may be empty) and an image URL.
 */
public class RollItem {

    private String title;
    private String imageUrl;

    public RollItem(String title, String imageUrl) {
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
