/*
 * Holds one stored pronunciation attempt as a greenDAO entity. The generated DAO fills instances
 * through the full constructor and reads them back through the getters. The empty constructor and
 * the setters let calling code build a new row field by field. The annotations mark the key and
 * the columns that must have a value.
 */
package com.welvotor.ielts.vocabulary.entities;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;

/**
 * One recorded pronunciation try of a word: the recording's file name, the recognised text, the
 * word read, its score in stars and when it was made.
 */
@Entity
public class SpeakingTest {

    /**
     * Boxed so it can be null: greenDAO treats a null key on insert as a new row and assigns the
     * key itself.
     */
    @Id
    private Long id;
    /**
     * Id of the word row this attempt belongs to; being primitive, it is 0 if the empty
     * constructor is used and it is never set.
     */
    @NotNull
    private long vocabulary_id;
    private String file_name;
    private String read;
    /**
     * Primitive like vocabulary_id, so an unset score reads as 0 stars rather than null.
     */
    @NotNull
    private int stars;
    private String text;
    private java.util.Date created;

    /**
     * Sets every column at once, the key included; pass a null id for a row that is not stored
     * yet.
     */
    public SpeakingTest(Long id, long vocabulary_id, String file_name, String read, int stars,
            String text, java.util.Date created) {
        this.id = id;
        this.vocabulary_id = vocabulary_id;
        this.file_name = file_name;
        this.read = read;
        this.stars = stars;
        this.text = text;
        this.created = created;
    }

    public SpeakingTest() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getVocabulary_id() {
        return this.vocabulary_id;
    }

    public void setVocabulary_id(long vocabulary_id) {
        this.vocabulary_id = vocabulary_id;
    }

    public String getFile_name() {
        return this.file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getRead() {
        return this.read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public int getStars() {
        return this.stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public java.util.Date getCreated() {
        return this.created;
    }

    public void setCreated(java.util.Date created) {
        this.created = created;
    }
}
