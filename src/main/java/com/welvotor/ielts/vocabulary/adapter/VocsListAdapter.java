/*
 * Binds Voc words to item_list_voc rows showing the headword, a short meaning or a Pro notice, a
 * like count and a like toggle. A tap flips the word's like flag, stores it through IELTSModel and
 * redraws the icon through setImage. setImage reads the word at the position field, not at its
 * image's row, so that field must be set first.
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

import com.welvotor.ielts.vocabulary.MainActivity;
import com.welvotor.ielts.vocabulary.MyApp;
import com.welvotor.ielts.vocabulary.R;
import com.welvotor.ielts.vocabulary.db.IELTSModel;
import com.welvotor.ielts.vocabulary.helper.CommonHelper;
import com.welvotor.ielts.vocabulary.helper.AppConfig;
import com.welvotor.ielts.vocabulary.helper.TrungstormsixHelper;
import com.welvotor.ielts.vocabulary.model.Voc;

import java.util.ArrayList;

public class VocsListAdapter extends BaseAdapter{

	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<Voc> vocs;
	IELTSModel datasource;

	ImageView like;
	int position;
		
	public VocsListAdapter(Activity activity, ArrayList<Voc> vocs) {
		this.activity = activity;
		this.vocs = vocs;
		// Reuses MainActivity.datasource when it is set; otherwise the model kept on the
		// application object, which the first adapter without one opens and stores there.
		datasource = MainActivity.datasource;
		if (datasource == null){
			datasource = ((MyApp) activity.getApplication()).getModel();
		}
		if (datasource == null){
			datasource = new IELTSModel(activity);
			datasource.open();
			((MyApp) activity.getApplication()).setModel(datasource);
		}
	}

	@Override
	public int getCount() {
		return vocs.size();
	}

	@Override
	public Object getItem(int location) {
		return vocs.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		this.position = position;
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_list_voc, null);
		
		TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
		lblListHeader.setText(Html.fromHtml(CommonHelper.firstUpperCase(vocs.get(position).getEn())));
		
		TextView tvMean = (TextView) convertView.findViewById(R.id.mean);
		String intro = "";
		// In a non-Pro build a word with is_pro == 1 shows a fixed Pro notice instead of its
		// meaning.
		if (!AppConfig.IS_PRO && vocs.get(position).getIs_pro() == 1){
			intro = "This word is only for <b>Pro Version</b>";
			tvMean.setText(Html.fromHtml(CommonHelper.firstUpperCase(intro)));
		}else{
			// The intro meaning is preferred unless it is null or the literal text "NULL", in
			// which case the full meaning is used.
			intro = vocs.get(position).getIntroMean()!= null && !vocs.get(position).getIntroMean().equals("NULL")?vocs.get(position).getIntroMean():vocs.get(position).getMean();
			if (intro != null){
				// Text over 150 characters keeps its first 150 and gains "...", so a 200-character
				// meaning becomes 153 characters.
				if (intro.length() > 150)
					intro = intro.substring(0, 150) + "...";
				tvMean.setText(Html.fromHtml(CommonHelper.firstUpperCase(intro)));
			}
		}
		
		TextView numVote = (TextView) convertView.findViewById(R.id.num_vote);
		// The vote count shows only when positive; zero hides the view entirely.
		if (vocs.get(position).getNumbLike() > 0){
			numVote.setVisibility(View.VISIBLE);
			numVote.setText(Integer.toString(vocs.get(position).getNumbLike()));
		}else numVote.setVisibility(View.GONE);
		
		
		like = (ImageView) convertView.findViewById(R.id.like);
		setImage(like, vocs.get(position).getLike());
		// A fresh listener replaces the one left on a recycled view and captures this call's
		// position, so a tap acts on the right word.
		like.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				// The flag is flipped in memory first, so the value written to the model and the
				// icon drawn next both carry the new state.
				vocs.get(position).setLike(!vocs.get(position).getLike());
				datasource.updateLike(vocs.get(position).getId(), vocs.get(position).getLike());
				// setImage syncs the item at the current position field
				VocsListAdapter.this.position = position;
				setImage((ImageView)v, vocs.get(position).getLike());
			}
		});
		
        return convertView;
	}

	private void setImage(ImageView imgView, boolean value){
		if (value){
			imgView.setImageResource(R.drawable.ic_action_favorite);
			// A like is sent only when the word is liked, not yet synced and isInternetConnected
			// returns true; the call passes 1 with the word's note and the model.
			if (vocs.get(position).getLike())
				if (!vocs.get(position).getIsSync()){
					if (new TrungstormsixHelper(activity).isInternetConnected())
					TrungstormsixHelper.syncLike(activity, vocs.get(position).getId(), 1, vocs.get(position).getNote(), datasource);
				}
			
		}
		else imgView.setImageResource(R.drawable.ic_like);
	}
	
}
