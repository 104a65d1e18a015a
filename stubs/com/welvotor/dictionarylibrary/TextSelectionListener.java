// Stand-in for the dictionary library: the JavaScript interface a WebViewBase page calls.
package com.welvotor.dictionarylibrary;

public interface TextSelectionListener {
    void jsSelectWord(String word);

    void jsError(String msg);
}
