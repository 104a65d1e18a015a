// Stand-in for the dictionary library: receives a word the user tapped, to translate it.
package com.welvotor.dictionarylibrary;

public interface TranslateWordListenner {
    void translateWord(String word);
}
