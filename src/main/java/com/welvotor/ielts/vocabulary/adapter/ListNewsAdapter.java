/*
 * Adapts a list of NewsArticle objects to ListNewsItemView rows, leaving each row's layout and
 * binding to ListNewsItemView.setNews.
 */
package com.welvotor.ielts.vocabulary.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welvotor.lib.news.NewsArticle;
import com.welvotor.lib.news.views.ListNewsItemView;

import java.util.ArrayList;
import java.util.List;

public class ListNewsAdapter extends BaseAdapter{

	private Activity activity;
	private List<NewsArticle> articles;

	public ListNewsAdapter(Activity activity, List<NewsArticle> articles) {
		this.activity = activity;
		this.articles = articles;
		// A null list becomes a list holding one empty NewsArticle, so one placeholder row is
		// shown.
		if (articles == null) {
			this.articles = new ArrayList<NewsArticle>();
			this.articles.add(new NewsArticle());
		}
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Object getItem(int location) {
		return articles.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListNewsItemView listNewsItemView;
        // Without a recycled view a new ListNewsItemView is built on the activity; otherwise the
        // recycled view is cast, which holds while this adapter hands out only ListNewsItemView
        // rows.
        if (convertView == null) {
            listNewsItemView = new ListNewsItemView(activity);
        }else listNewsItemView = (ListNewsItemView) convertView;
        // The row is rebound on every call, so a reused view shows the article at its new
        // position.
        listNewsItemView.setNews(articles.get(position));
		return listNewsItemView;
	}
}
