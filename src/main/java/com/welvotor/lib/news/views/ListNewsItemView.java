/*
 * Renders one news list row from a NewsArticle: an HTML-decoded title, a thumbnail loaded by
 * Picasso and a tag-stripped, shortened description. Both constructors inflate item_list_news into
 * this layout so setNews can look up its child views, and setNews must be called after
 * construction to fill them.
 */
package com.welvotor.lib.news.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvotor.lib.news.NewsArticle;
import com.welvotor.lib.news.R;
import com.squareup.picasso.Picasso;

public class ListNewsItemView extends RelativeLayout{
    Context mContext;
    public ListNewsItemView(Context context) {
        super(context);
        this.mContext = context;

        LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate(R.layout.item_list_news, this, true);
    }
    public ListNewsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate(R.layout.item_list_news, this, true);
    }

    public void setNews(NewsArticle news) {
        TextView itemTitle = findViewById(R.id.title);
        itemTitle.setText(Html.fromHtml(news.getTitle()));

        ImageView itemImage = findViewById(R.id.icon);
        // Image URLs that are null or three characters or shorter skip the network load and show
        // img_no_image directly.
        if (news.getImage() != null && news.getImage().length() > 3) {
            // Picasso shows ic_loading while fetching and img_no_image if the load fails.
            Picasso.get()
                    .load(news.getImage())
                    .placeholder(R.drawable.ic_loading)
                    .error(R.drawable.img_no_image)
                    .into(itemImage);
        } else {
            itemImage.setImageResource(R.drawable.img_no_image);
        }


        TextView itemDescription = findViewById(R.id.description);
        try {
            // A null description leaves the description view's existing text unchanged.
            if (news.getDescription() != null) {
                // Strip HTML tags and shorten long descriptions
                String desc = Html.fromHtml(news.getDescription().replaceAll("\\<.*?>", "")).toString();
                // Texts over 210 characters are cut to 180 plus an ellipsis, so 250 characters
                // become 183, while exactly 210 stay whole.
                String textShort = desc.length() > 210 ? desc.substring(0, 180) + "..." : desc;
                itemDescription.setText(textShort);
            }
        } catch (NullPointerException ne) {}
    }
}
