package com.welvotor.ielts.vocabulary.model;

/**
 * One vocabulary category: id, title, type ("Academic" or another group) and its word count as
 * the drawer shows it.
 */
public class TypeData {
    private long id;
    private String title;
    private String type = "";
    private String count = "0";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
