/*
 * Builds a titled group of checkboxes, one per news source, whose checked state mirrors and writes
 * back each source's status. Both constructors inflate the check_source_view layout into the view
 * itself, and setView must then be called to fill the title and the lnSourceNews container.
 * Toggling a box updates the in-memory NewsSource and saves it through the supplied DAO at once.
 */
package com.welvotor.lib.news.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvotor.lib.news.R;
import com.welvotor.lib.news.data.NewsSource;
import com.welvotor.lib.news.data.NewsSourceDao;

import java.util.List;

public class CheckSourceView extends LinearLayout{
    Context mContext;
    public CheckSourceView(Context context) {
        super(context);
        this.mContext = context;

        // Inflating with attachToRoot true makes this view the layout's parent, so findViewById in
        // setView can find sourceTitle and lnSourceNews.
        LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate(R.layout.check_source_view, this, true);
    }
    public CheckSourceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate(R.layout.check_source_view, this, true);
    }

    public void setView(final String title, final List<NewsSource> newsSources, final NewsSourceDao newsSourceDao) {
        TextView itemTitle = findViewById(R.id.sourceTitle);
        itemTitle.setText(title);


        LinearLayout sourceNews = findViewById(R.id.lnSourceNews);
        // Each call appends new boxes to lnSourceNews without removing ones added by earlier
        // calls.
        for (final NewsSource ns : newsSources) {
            CheckBox cb = new CheckBox(mContext);
            cb.setText(ns.getTitle());
            // Only status 1 counts as selected; any other value shows an unchecked box.
            if (ns.getStatus() == 1) {
                Log.v("selected", title + " " + ns.getTitle() + " ok");
                cb.setChecked(true);
            } else {
                // The checked state is set before the listener is attached, so building the list
                // triggers no DAO writes.
                cb.setChecked(false);
            }
            // Persist the source's enabled state whenever the box is toggled
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Log.v("selected", ns.getTitle() + " " + isChecked);
                    // Maps the box back to the stored flag, checked to 1 and unchecked to 0, and
                    // the update runs on every toggle.
                    int status = isChecked ? 1 : 0;
                    ns.setStatus(status);
                    newsSourceDao.update(ns);
                }
            });
            sourceNews.addView(cb);
        }
    }
}
