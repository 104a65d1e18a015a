/*
 * Fills one news-list row from an RSS Article. The constructors inflate item_list_news into the
 * view itself, and setNews then writes the title, loads the thumbnail with Picasso and shows a
 * shortened plain-text description.
 */
package com.welvotor.ielts.vocabulary.view;

import android.app.Service;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvotor.ielts.vocabulary.R;
import com.prof.rssparser.Article;
import com.squareup.picasso.Picasso;

public class ListNewsItemView extends RelativeLayout {

    Context mContext;
    public ListNewsItemView(@NonNull Context context) {
        super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_list_news, this, true);
    }

    public ListNewsItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_list_news, this, true);
    }

    /**
     * Looks up the child views on every call, so it can be called again on a recycled row; the
     * title is rendered as HTML.
     */
    public void setNews(final Article item) {
        TextView title= findViewById(R.id.title);
        title.setText(Html.fromHtml(item.getTitle()));
        final ImageView img = findViewById(R.id.icon);
        // Image URLs of three characters or fewer count as missing, and the launcher icon is shown
        // instead; Picasso uses the same icon while loading and on failure.
        if(item.getImage()!=null && item.getImage().length()>3) {
            Picasso.get()
                    .load(item.getImage())
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(img);
        }else{
            // A recycled row may still have the previous article's load pending.
            Picasso.get().cancelRequest(img);
            img.setImageResource(R.mipmap.ic_launcher);
        }

        TextView descView = findViewById(R.id.description);
        // Strip tags, decode entities and cut long descriptions
        String text = Html.fromHtml( item.getDescription().replaceAll("\\<.*?>","")).toString();
        // A 400-character description becomes its first 340 characters plus "...", 343 in all; one
        // of exactly 340 characters stays as it is.
        text = text.length()>340?text.substring(0,340)+"...":text;
        descView.setText(text);

    }
}
