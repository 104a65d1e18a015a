// Stand-in for the dictionary library: the screen listing the words saved to the word list.
package com.welvotor.dictionarylibrary;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ListVocDicActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // a plain activity: the app's theme has no action bar, so it takes one that shows its title
        setTheme(android.R.style.Theme_DeviceDefault_Light);
        super.onCreate(savedInstanceState);
        setTitle("Word list");
        List<String> rows = new ArrayList<>();
        for (Vocabulary voc : new DicApp(this).getDaoSession().getVocabularyDao().queryBuilder()
                .orderAsc(VocabularyDao.Properties.Word).list()) {
            rows.add(voc.getWord() + ": " + voc.getMeaning());
        }
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
