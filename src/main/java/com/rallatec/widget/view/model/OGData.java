package com.rallatec.widget.view.model;

/**
 * Open Graph data of a page: og:title, og:url, og:image and og:description (or their twitter:
 * equivalents). Any field the page does not declare stays null.
 */
public class OGData {
    private String title;
    private String url;
    private String image;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
