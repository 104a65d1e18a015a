// Stand-in for the dictionary library: a word saved to the user's word list (greenDAO entity).
package com.welvotor.dictionarylibrary;

public class Vocabulary {

    private Long id;
    private String word;
    private String meaning;

    public Vocabulary(Long id, String word, String meaning) {
        this.id = id;
        this.word = word;
        this.meaning = meaning;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }
}
