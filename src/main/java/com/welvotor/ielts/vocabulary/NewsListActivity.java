/*
 * Shows a list of news articles collected from several RSS feeds by one Parser. Each feed's result
 * arrives in onTaskComplete. The first non-empty result becomes the adapter's list, and later
 * results are merged into it, de-duplicated and shuffled. Tapping a row opens NewsDetailActivity
 * with that article's link. refresh clears the list and requests a larger set of feeds, and a
 * banner is placed in the layout's adView container.
 */
package com.welvotor.ielts.vocabulary;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvotor.ielts.vocabulary.helper.TrungstormsixHelper;
import com.welvotor.ielts.vocabulary.adapter.ListNewsAdapter;
import com.welvotor.lib.news.NewsArticle;
import com.welvotor.lib.news.listeners.OnTaskCompleted;
import com.welvotor.lib.news.Parser;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class NewsListActivity extends AppCompatActivity {

    ListView newsListView;
    List<NewsArticle> news;
    ListNewsAdapter newsAdapter;
    /**
     * Built during field initialization with the activity as its context, so one parser and one
     * completion listener serve every feed request.
     */
    Parser parser = new Parser(this);
    TrungstormsixHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        helper = new TrungstormsixHelper(this);
        newsListView = findViewById(R.id.newsListView);
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent it = new Intent(NewsListActivity.this, NewsDetailActivity.class);
                // news is the same list object handed to the adapter, so row position i indexes
                // the article that row shows.
                it.putExtra("link", news.get(i).getLink());
                startActivity(it);
            }
        });
        parser.setOnTaskCompletedListener(new OnTaskCompleted() {
            @Override
            public void onTaskComplete(List<NewsArticle> result) {
                findViewById(R.id.loading).setVisibility(View.GONE);
                // Empty or null results are ignored after the spinner is hidden, so the list keeps
                // its current contents.
                if (result == null || result.size() == 0)
                    return;
                if (newsAdapter == null) {
                    // The first non-empty result list is used directly as both news and the
                    // adapter's data, so later changes to news are what the adapter displays.
                    news = result;
                    newsAdapter = new ListNewsAdapter(NewsListActivity.this, result);
                    newsListView.setAdapter(newsAdapter);
                } else {
                    news.addAll(result);
                    // Duplicates are removed through a HashSet, which relies on NewsArticle's
                    // equals and hashCode. The set loses order, and the list is shuffled afterward
                    // anyway, so feeds end up mixed.
                    HashSet<NewsArticle> hashSet = new HashSet<>();
                    hashSet.addAll(news);
                    news.clear();
                    news.addAll(hashSet);

                    Collections.shuffle(news);
                    newsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Exception ex) {
                findViewById(R.id.loading).setVisibility(View.GONE);
                Log.v("parser Error", "" + ex.getMessage());
            }
        });
        parser.execute("https://tuoitrenews.vn/rss/society.rss");
        parser.directExecute("https://news.yahoo.com/rss");


        parser.directExecute("https://www.theguardian.com/uk/rss");
        ((MyApp) getApplication())._loadBanner(this, helper);
    }

    public void refresh(View v) {
        // The list is emptied right after the new requests start, and each result is merged back
        // in as it completes. If nothing had loaded yet, news is null and there is nothing to
        // clear.
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        parser.directExecute("https://www.theguardian.com/uk/rss");
        parser.execute("https://tuoitrenews.vn/rss/society.rss");
        parser.execute("https://tuoitrenews.vn/rss/business.rss");
        parser.execute("https://english.vietnamnet.vn/rss/top-hot-news.rss");
        parser.directExecute("https://news.yahoo.com/rss");

        if (news != null) {
            news.clear();
            if (newsAdapter != null)
                newsAdapter.notifyDataSetChanged();
        }

    }
}
