/*
 * Lists one category's words, or the liked words when catId is 0, and opens the pager at a tapped
 * word. Tapping saves the row index under "voc_pos"+catId, which VocViewPagerFragment reads in
 * onCreate, then replaces frame_container with the pager. On opening, the list scrolls to that
 * same saved index, so both screens keep one shared position per category.
 */
package com.welvotor.ielts.vocabulary;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welvotor.ielts.vocabulary.adapter.VocsListAdapter;
import com.welvotor.ielts.vocabulary.db.IELTSModel;
import com.welvotor.ielts.vocabulary.helper.TrungstormsixHelper;
import com.welvotor.ielts.vocabulary.model.TypeData;
import com.welvotor.ielts.vocabulary.model.Voc;

import java.util.ArrayList;

public class VocsListFragment extends Fragment {
    private ListView listView;
    private VocsListAdapter adapter;
    ArrayList<Voc> vocs;
    Long catId;
    ArrayList<TypeData> types;
    IELTSModel datasource;
    TrungstormsixHelper helper;
    Fragment fragment = null;

    public VocsListFragment() {
    }

    /**
     * The argument key is "catID" with a capital D, read back with default 1 in onCreateView; the
     * pager takes its own "catId" argument through its newInstance.
     */
    public static VocsListFragment newInstance(long catId) {
        VocsListFragment categoriesFragment = new VocsListFragment();
        Bundle data = new Bundle();
        data.putLong("catID", catId);
        categoriesFragment.setArguments(data);
        return categoriesFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        catId = getArguments().getLong("catID", 1);
        helper = new TrungstormsixHelper(getActivity());
        // Uses the model held statically by MainActivity; if that is null the calls throw
        // NullPointerException, and the catch opens a temporary model, reads the same list and
        // closes it.
        datasource = MainActivity.datasource;
        try {
            if(catId == 0) {
                vocs = datasource.getAllLikeVocs();
            } else {
                vocs = datasource.getAllVocsByCat(catId);
            }

        } catch (NullPointerException e) {
            datasource = new IELTSModel(getActivity());
            datasource.open();
            if(catId == 0) {
                vocs = datasource.getAllLikeVocs();
            } else {
                vocs = datasource.getAllVocsByCat(catId);
            }
            datasource.close();
        }
        View rootView = inflater.inflate(R.layout.fragment_list_vocs, container, false);


        listView = (ListView) rootView.findViewById(R.id.list);
        ProgressBar loading = (ProgressBar) rootView.findViewById(R.id.loading);

        // An empty list shows the progress bar and hides the list.
        if (vocs.size() == 0) {
            loading.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            loading.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        adapter = new VocsListAdapter(getActivity(), vocs);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved before the pager is created because the pager reads this key in its
                // onCreate.
                helper.setIntPref("voc_pos"+catId, position);
                fragment = VocViewPagerFragment.newInstance(catId);
                if (fragment != null) {
                    getFragmentManager().beginTransaction()
                            .replace(R.id.frame_container, fragment).commit();
                }
            }
        });

        // Records the current category as the long preference "cat_id".
        helper.setLongPref("cat_id", catId);
        // Scrolls to the index last saved by this screen or the pager, default 0.
        int curPos = helper.getIntPref("voc_pos"+catId, 0);
        listView.setSelection(curPos);


        return rootView;
    }
}
