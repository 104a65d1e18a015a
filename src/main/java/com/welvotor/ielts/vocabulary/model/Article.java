package com.welvotor.ielts.vocabulary.model;

/**
 * One lesson. Status 3 or a non-zero pro flag marks a lesson for the pro version; audio is a URL
 * or empty.
 */
public class Article {
    private int id;
    private String title;
    private String content;
    private int status;
    private int isPro;
    private String audio;

    public Article() {
    }

    public Article(int id, String title, String content, int status, int isPro, String audio) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.status = status;
        this.isPro = isPro;
        this.audio = audio;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }

    public int getIsPro() {
        return isPro;
    }

    public String getAudio() {
        return audio;
    }
}
