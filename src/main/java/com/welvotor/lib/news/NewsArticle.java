package com.welvotor.lib.news;

/**
 * One item of an RSS feed. Two articles are the same when their links are, so an item that
 * several feeds carry is listed once.
 */
public class NewsArticle {
    private String title;
    private String link;
    private String description;
    private String image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NewsArticle && String.valueOf(link).equals(String.valueOf(((NewsArticle) o).link));
    }

    @Override
    public int hashCode() {
        return String.valueOf(link).hashCode();
    }
}
