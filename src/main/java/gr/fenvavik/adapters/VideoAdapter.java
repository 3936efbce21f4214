/*
 * Lists videos, each row showing a cropped thumbnail, a formatted date and a title. Rows are
 * recycled through a ViewHolder kept in the row's tag. All lookups read the list given to the
 * constructor, which setData empties and refills in place before notifying the list view.
 */
package gr.fenvavik.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import co.syvitro.views.SyvitroTextView;

import com.facebook.drawee.view.SimpleDraweeView;

import gr.fenvavik.R;
import gr.fenvavik.helper.UtilitiesHelper;
import gr.fenvavik.models.Video;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends ArrayAdapter<Video> {
	
	class ViewHolder{
		SyvitroTextView timestamp, title;
		/**
		 * SimpleDraweeView loads the thumbnail straight from a URI.
		 */
		SimpleDraweeView image;
	}
	
	private List<Video> data;
	private LayoutInflater inflater ;
	private Context context;
	
	public VideoAdapter(Context context, List<Video> data) {
		super(context, 0);
		this.context = context;
		inflater = LayoutInflater.from(context);
		
		this.data = data;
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
		final Video video= data.get(pos);
		

		ViewHolder holder ;
		if (row==null){
			holder = new ViewHolder();
			row = inflater.inflate( R.layout.item_video, null);
			holder.image = row.findViewById(R.id.imageView);
			// The scale type is set once at inflation, and recycled rows keep it.
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.timestamp= row.findViewById(R.id.txtv_time);
			holder.title= row.findViewById(R.id.txtv_title);
		}
		else holder = (ViewHolder)row.getTag();
		
        // Clear the recycled image with an empty URI before loading the new one.
        holder.image.setImageURI("");
		// Only a non-empty image string is parsed. Otherwise the row stays blank after the clear
		// above, instead of showing the previous video's picture.
		if (!UtilitiesHelper.isEmpty(video.getImage())){
			Uri uri = Uri.parse(video.getImage());
			holder.image.setImageURI(uri);
		}

		holder.timestamp.setText(video.getFormattedDate());
		holder.title.setText(video.getTitle());

				
		// Tagging on every call also covers rows that were just inflated.
		row.setTag(holder);
		return row;
	}

	@Override
	public Video getItem(int pos) {
		return data.get(pos);
	}
	
	public List<Video> getData() {
		return data;
	}
	
	public void setData(ArrayList<Video> newData) {
		// The constructor's list object is kept and only its contents change, so any other holder
		// of that list sees the new items.
		data.clear();
		data.addAll(newData);
		notifyDataSetChanged();
	}
}
