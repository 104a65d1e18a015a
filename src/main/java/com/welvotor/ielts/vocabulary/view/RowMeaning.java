/*
 * Builds one dictionary meaning row from Gson data: setPhrase shows the main meaning's text or
 * hides its wrapper, then appends one HTML-rendered TextView per sub meaning, skipping texts it
 * has already added.
 */
package com.welvotor.ielts.vocabulary.view;

import android.app.Service;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvotor.ielts.vocabulary.R;

import java.util.ArrayList;
import java.util.List;

public class RowMeaning extends LinearLayout {
    Context mContext;
    /**
     * Texts already added by this instance; the list persists across setPhrase calls, so a second
     * call shows no text the first one showed.
     */
    List<String> subm = new ArrayList<>();

    public RowMeaning(@NonNull Context context) {
        super(context);
        mContext = context;

        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.row_meaning, this, true);
    }

    public RowMeaning(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.row_meaning, this, true);
    }

    /**
     * Each element of subMeaning must be a JSON object with a string "text" field; a non-array
     * subMeaning or a missing field throws.
     */
    public void setPhrase(JsonObject meaning, JsonElement subMeaning) {
        if (meaning != null) {
            TextView mainMeaningView = findViewById(R.id.mainMeaning);
            // The main meaning is set as plain text, while sub meanings are rendered as HTML.
            mainMeaningView.setText(meaning.get("text").getAsString());
        } else {
            findViewById(R.id.mainMeaningwrapper).setVisibility(GONE);
        }
        LinearLayout subMeanings = findViewById(R.id.subMeanings);
        if (subMeaning != null) {
            JsonArray smItemCollection = subMeaning.getAsJsonArray();
            for (int i = 0; i < smItemCollection.size(); i++) {
                if (smItemCollection.get(i) == null) continue;
                JsonObject smItem = smItemCollection.get(i).getAsJsonObject();
                TextView sm = new TextView(getContext());
                sm.setBackgroundResource(R.drawable.border_bottom);
                // Skip sub meanings that were already shown
                if (subm != null && subm.contains(smItem.get("text").getAsString())) {
                    continue;
                }
                subm.add(smItem.get("text").getAsString());

                sm.setText(Html.fromHtml(smItem.get("text").getAsString()));
                subMeanings.addView(sm);
            }
        }
    }

}
