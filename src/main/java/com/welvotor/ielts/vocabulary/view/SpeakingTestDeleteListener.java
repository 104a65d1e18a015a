/*
 * Lets a speaking-test row tell its owner that it deleted its recording.
 */
package com.welvotor.ielts.vocabulary.view;

public interface SpeakingTestDeleteListener {
    void callback(String status);
}
