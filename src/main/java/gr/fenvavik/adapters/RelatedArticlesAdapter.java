/*
 * Shows related articles in a list, one row per article with its title and a line of source and
 * formatted date. The constructor sorts the given list in place with RelatedArticleComparator.
 * Every count, item and row lookup reads that same list rather than ArrayAdapter's own storage.
 */
package gr.fenvavik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import co.syvitro.utils.helper.LogHelper;
import co.syvitro.views.SyvitroTextView;

import gr.fenvavik.R;
import gr.fenvavik.helper.DateHelper;
import gr.fenvavik.models.db.RelatedArticle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RelatedArticlesAdapter extends ArrayAdapter<RelatedArticle> {
	
	/**
	 * Caches the row's two text views and is stored as the row's tag, so a recycled row skips
	 * findViewById.
	 */
	class ViewHolder{
		SyvitroTextView title, info;
	}
	
	private List<RelatedArticle> data;
	private LayoutInflater inflater ;
	private Context context;
	
	public RelatedArticlesAdapter(Context context, List<RelatedArticle> data) {
		// Resource id 0 is passed because getView inflates item_related itself.
		super(context, 0);
        LogHelper.with(context.getClass()).d("created", " ");
		
		this.context = context;
		inflater = LayoutInflater.from(context);
		
		this.data = data;
        // Collections.sort reorders the caller's list object, so the caller sees the sorted order
        // too.
        Collections.sort(this.data, new RelatedArticle.RelatedArticleComparator());
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View row, ViewGroup parent) {
		RelatedArticle article = data.get(pos);
		
		ViewHolder holder ;
		if (row==null){
			holder = new ViewHolder();
			row = inflater.inflate( R.layout.item_related, null);

			holder.title = row.findViewById(R.id.txtv_related_title);
			holder.info = row.findViewById(R.id.txtv_related_info);
		}
		else holder = (ViewHolder)row.getTag();
		
		holder.title.setText(article.getTitle());
		// Builds the line from the source, then " - ", then the date from formatClusterDateTime
		// with " | " as its separator.
		holder.info.setText(article.getSource() + " - " + DateHelper.formatClusterDateTime(article.getTimestamp(), " | "));

		// Setting the tag on every call also covers newly inflated rows, which have no tag yet.
		row.setTag(holder);
		
		return row;
	}

	@Override
	public RelatedArticle getItem(int pos) {
		return data.get(pos);
	}
	
	public List<RelatedArticle> getData() {
		return data;
	}
	
	public void setData(ArrayList<RelatedArticle> newData) {
		// The list is cleared before it is filled. If newData is the same list returned by getData,
		// it is emptied first and the adapter ends up empty.
		data.clear();
		// Items added here are not sorted again and keep the order they have in newData.
		data.addAll(newData);
		notifyDataSetChanged();
	}
}
