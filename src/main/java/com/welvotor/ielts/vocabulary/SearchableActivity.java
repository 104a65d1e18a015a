/*
 * Lists vocabulary entries that match a search query and opens the detail screen for the one
 * chosen. onCreate opens the IELTSModel database, which onDestroy closes, and then branches on the
 * Intent action. A suggestion click (ACTION_VIEW) is forwarded straight to VocDetailActivity.
 * ACTION_SEARCH starts a CursorLoader on CountryContentProvider, and its rows become Voc objects
 * that are sorted and shown. The vocs list backs both the adapter and the click handler, so list
 * positions line up with entries, and later resumes rerun the query directly through IELTSModel.
 */
package com.welvotor.ielts.vocabulary;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.welvotor.ielts.vocabulary.adapter.VocsListAdapter;
import com.welvotor.ielts.vocabulary.db.IELTSModel;
import com.welvotor.ielts.vocabulary.model.Voc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SearchableActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private ActionBar ab;
    /**
     * Opened in onCreate and closed in onDestroy; it maps cursor rows to Voc objects and, in
     * onResume, runs the query directly.
     */
    IELTSModel IELTSModel = null;

    private Toolbar toolbar;

    TextView tvSearching;
    /**
     * Rebuilt on every load; its order must match the adapter's, because clicks index into it by
     * position.
     */
    ArrayList<Voc> vocs;
    /**
     * Stays null when the activity was entered through a suggestion click.
     */
    private String query;

    private void onConfigActionBar() {
        // Must run after setSupportActionBar, since before that there is no action bar to return
        // and the ab calls would fail.
        ab = getSupportActionBar();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchable);
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        onConfigActionBar();
        this.IELTSModel = new IELTSModel(this);
        this.IELTSModel.createDatabase();
        this.IELTSModel.open();
        ab.setDisplayHomeAsUpEnabled(true);

        this.mLVCountries = findViewById(R.id.lv_words);
        this.tvSearching = findViewById(R.id.searching);
        mLVCountries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), VocDetailActivity.class);
                // The detail URI is CONTENT_URI with the tapped entry's id appended, taken from
                // vocs at the same position the adapter shows.
                Uri data = Uri.withAppendedPath(CountryContentProvider.CONTENT_URI, String.valueOf(vocs.get(position).getId()));
                intent.setData(data);
                startActivity(intent);
            }
        });
        Intent intent = getIntent();

        if (intent.getAction().equals(Intent.ACTION_VIEW)) {
            // handles a click on a search suggestion; launches activity to show word
            Intent wordIntent = new Intent(this, VocDetailActivity.class);
            wordIntent.setData(intent.getData());
            startActivity(wordIntent);
            // finish removes this screen, so going back skips it.
            finish();
        } else if (intent.getAction().equals(Intent.ACTION_SEARCH)) {
            query = intent.getStringExtra(SearchManager.QUERY);
            doSearch(query);
        }
        ab.setDisplayHomeAsUpEnabled(true);
    }

    private void doSearch(String query) {
        Bundle data = new Bundle();
        data.putString("query", query);
        // Loader id 1 carries the query in its args; initLoader reuses an existing loader with
        // that id and its results rather than starting over.
        getSupportLoaderManager().initLoader(1, data, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.global, menu);
        // The like action is dropped, so this screen keeps only the other global menu items.
        menu.removeItem(R.id.action_like);
        final SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView)menu.findItem(R.id.search).getActionView();
        // Ties the SearchView to this activity's searchable configuration, so submitted queries
        // arrive as ACTION_SEARCH intents.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Plain-text share, offered through a chooser.
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "FREE IELTS ILVOC!!");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "This is a  wonderful app for learning IELTS. https://play.google.com/store/apps/details?id=com.welvotor.ielts.vocabulary");
                startActivity(Intent.createChooser(sendIntent, "Share this app"));
                break;
            case R.id.search:

                // The search item works through its SearchView action view, so its click only
                // needs to be consumed.
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    ListView mLVCountries;

    VocsListAdapter mCursorAdapter;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Uri uri = CountryContentProvider.CONTENT_URI;
        // There is no selection string; the query is the only selection argument, so the provider
        // decides how it is matched.
        return new CursorLoader(getBaseContext(), uri, null, null, new String[]{args.getString("query")}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // An empty cursor is already after last once moved to the first row, so the loop adds
        // nothing and vocs stays empty.
        cursor.moveToFirst();
        vocs = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            Voc voc = IELTSModel.cursorToVoc(cursor);
            vocs.add(voc);
            cursor.moveToNext();
        }

        // Case-insensitive alphabetical order by English text; "abandon" sorts before "Ability".
        Collections.sort(vocs, new Comparator<Voc>() {
            @Override
            public int compare(Voc o1, Voc o2) {
                return o1.getEn().compareToIgnoreCase(o2.getEn());
            }
        });

        mCursorAdapter = new VocsListAdapter(this, vocs);

        Log.v("resume", "do search" + query);

        mLVCountries.setAdapter(mCursorAdapter);
        // An empty result shows the not-found message instead of a blank list.
        if (vocs.size() == 0) {
            tvSearching.setVisibility(View.VISIBLE);
            tvSearching.setText("Can not found the vocabulary you requested. :(");
        } else {
            tvSearching.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
    @Override
    protected void onResume() {

        if (query != null)
            setTitle("Search: " + query);

        super.onResume();

        // mCursorAdapter is non-null only after a first load, so the first resume relies on the
        // loader and later resumes requery synchronously with the same query.
        if (mCursorAdapter != null) {
            // This cursor is owned here and closed below; unlike onLoadFinished, the list is not
            // re-sorted and keeps the order getWords returns.
            Cursor words = this.IELTSModel.getWords(new String[]{query});
            words.moveToFirst();
            vocs = new ArrayList<>();

            while (!words.isAfterLast()) {
                Voc voc = this.IELTSModel.cursorToVoc(words);
                vocs.add(voc);
                words.moveToNext();
            }
            words.close();

            mCursorAdapter = new VocsListAdapter(this, vocs);
            mLVCountries.setAdapter(mCursorAdapter);

            if (vocs.size() == 0) {
                tvSearching.setVisibility(View.VISIBLE);
                tvSearching.setText("Can not found the vocabulary you requested. :(");
            } else {
                tvSearching.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Closes the database that onCreate opened.
        this.IELTSModel.close();
        super.onDestroy();
    }

}
