/*
 * Callback receiving either a loaded article list or the failure exception.
 */
package com.welvotor.lib.news.listeners;

import com.welvotor.lib.news.NewsArticle;

import java.util.List;

public interface OnTaskCompleted {
    void onTaskComplete(List<NewsArticle> articles);
    void onError(Exception e);
}
