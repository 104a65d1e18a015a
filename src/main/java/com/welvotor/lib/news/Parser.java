package com.welvotor.lib.news;

import android.content.Context;
import android.util.Xml;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.welvotor.lib.news.listeners.OnTaskCompleted;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches RSS feeds and hands the items of each one to the listener on the main thread. One
 * parser may run several feeds at once; each feed gives its own call.
 */
public class Parser {
    private Context mContext;
    private OnTaskCompleted onComplete;

    public Parser(Context context) {
        this.mContext = context;
    }

    public void setOnTaskCompletedListener(OnTaskCompleted onComplete) {
        this.onComplete = onComplete;
    }

    public void execute(String url) {
        Ion.with(mContext).load(url).asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if (onComplete == null) return;
                try {
                    if (e != null) throw e;
                    onComplete.onTaskComplete(parse(result));
                } catch (Exception ex) {
                    onComplete.onError(ex);
                }
            }
        });
    }

    /**
     * Fetches the feed at the given address as it is.
     */
    public void directExecute(String url) {
        execute(url);
    }

    /**
     * Reads title, link, description and image (enclosure or media url) of every item.
     */
    private List<NewsArticle> parse(String xml) throws Exception {
        List<NewsArticle> articles = new ArrayList<>();
        XmlPullParser xpp = Xml.newPullParser();
        xpp.setInput(new StringReader(xml));
        NewsArticle article = null;
        for (int type = xpp.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xpp.next()) {
            String name = xpp.getName();
            if (type == XmlPullParser.START_TAG) {
                if (name.equals("item")) {
                    article = new NewsArticle();
                } else if (article != null) {
                    if (name.equals("title")) article.setTitle(xpp.nextText().trim());
                    else if (name.equals("link")) article.setLink(xpp.nextText().trim());
                    else if (name.equals("description")) article.setDescription(xpp.nextText().trim());
                    else if (xpp.getAttributeValue(null, "url") != null && (name.equals("enclosure") || name.startsWith("media:")))
                        article.setImage(xpp.getAttributeValue(null, "url"));
                }
            } else if (type == XmlPullParser.END_TAG && name.equals("item") && article != null) {
                articles.add(article);
                article = null;
            }
        }
        return articles;
    }
}
