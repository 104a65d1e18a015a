/*
 * Supplies list rows for Article objects, each showing the article title and an audio icon.
 * getView fetches the inflater once, inflates article_list_item only when no recycled view is
 * given, and fills the row from the Article at that position.
 */
package com.welvotor.ielts.vocabulary.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvotor.ielts.vocabulary.R;
import com.welvotor.ielts.vocabulary.helper.CommonHelper;
import com.welvotor.ielts.vocabulary.model.Article;

import java.util.ArrayList;

public class ListArticlesAdapter extends BaseAdapter{

	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<Article> articles;

	public ListArticlesAdapter(Activity activity, ArrayList<Article> articles) {
		this.activity = activity;
		this.articles = articles;
		// A null list is replaced by one holding a single empty Article, so the list shows one
		// placeholder row.
		if (articles == null) {
			this.articles = new ArrayList<Article>();
			this.articles.add(new Article());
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

		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.article_list_item, null);
		
		TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
		// The title goes through CommonHelper.firstUpperCase and is then rendered as HTML.
		lblListHeader.setText(Html.fromHtml(CommonHelper.firstUpperCase(articles.get(position).getTitle())));
		
		ImageView hasAudio = (ImageView) convertView.findViewById(R.id.hasAudio);
		// The icon shows only for an audio string longer than four characters: null or a
		// four-character value such as "null" hides it, while "a.mp3" shows it.
		if (articles.get(position).getAudio() != null && articles.get(position).getAudio().length() > 4){
			hasAudio.setVisibility(View.VISIBLE);
		}else hasAudio.setVisibility(View.GONE);
		return convertView;
	}
}
