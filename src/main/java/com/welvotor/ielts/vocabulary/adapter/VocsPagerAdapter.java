/*
 * Pages through Voc words, one VocFragment per word, with FragmentStatePagerAdapter managing
 * fragment creation and saved state; a null list yields zero pages.
 */
package com.welvotor.ielts.vocabulary.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.view.View;

import com.welvotor.ielts.vocabulary.VocFragment;
import com.welvotor.ielts.vocabulary.model.Voc;

import java.util.ArrayList;

public class VocsPagerAdapter extends FragmentStatePagerAdapter {

	ArrayList<Voc> vocs;
	int position;
	public VocsPagerAdapter(FragmentManager fm, ArrayList<Voc> vocs) {
		super(fm);
		this.vocs = vocs;	
    }

    @Override
    public int getCount() {
		if (vocs != null)
			return vocs.size();
		else return 0;
    }
    
    @Override
    public Object instantiateItem (View container, int position){
    	return super.instantiateItem(container, position);	
    }

	@Override
	public Fragment getItem(int position) {
		// Only the word's id reaches VocFragment.newInstance; no other Voc field is passed to the
		// page.
		return VocFragment.newInstance(vocs.get(position).getId());
	}
}
