package com.welvotor.ielts.vocabulary.model;

/**
 * One example sentence; several words may share it.
 */
public class Sentence {
    private long id;
    private String sentence;

    public Sentence(long id, String sentence) {
        this.id = id;
        this.sentence = sentence;
    }

    public long getId() {
        return id;
    }

    public String getSentence() {
        return sentence;
    }
}
