/*
 * Binds a list of news clusters to rows showing an image, category, time, title and stats. Counts
 * and items come from the list passed to the constructor, not from ArrayAdapter's own storage.
 * setData refills that list in place, and addData extends it at the front; each is followed by a
 * redraw.
 */
package gr.fenvavik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import co.syvitro.utils.helper.LogHelper;
import co.syvitro.views.SyvitroTextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import gr.fenvavik.R;
import gr.fenvavik.manager.ImageProvider;
import gr.fenvavik.models.NewsCluster;

import java.util.ArrayList;

public class NewsAdapter extends ArrayAdapter<NewsCluster> {

    private LayoutInflater       inflater;

    private ArrayList<NewsCluster> data;

    private Context context;

    public NewsAdapter(final Context context, final ArrayList<NewsCluster> objects) {
        // The base adapter stays empty. data, held by reference, backs getCount and getItem.
        super(context, 0);
        LogHelper.with(context.getClass()).d("created", " ");
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = objects;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        View v;
        final NewsCluster viewDto;
        final ViewHolder viewHolder;

        viewDto = data.get(position);
        // A new row finds its child views once and keeps them in a holder stored on the view's
        // tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            v = inflater.inflate(R.layout.item_news, null);
            viewHolder.image = v.findViewById(R.id.imageView);
            viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.category = v.findViewById(R.id.txtv_category);
            viewHolder.timestamp = v.findViewById(R.id.txtv_time);
            viewHolder.title = v.findViewById(R.id.txtv_title);
            viewHolder.stats = v.findViewById(R.id.txtv_item_stats);
        } else {
            v = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The previous image of a recycled row is cleared before the new one is requested.
        viewHolder.image.setImageURI(null);
        ImageProvider.initPicassoView(context,viewHolder.image, viewDto.getImage(), viewDto.getCategorySlug());

        viewHolder.category.setText(viewDto.getCategory());
        viewHolder.timestamp.setText(viewDto.getFormattedTimestamp());
        viewHolder.title.setText(viewDto.getTitle());
        viewHolder.stats.setText(viewDto.getStatsString(context));

        v.setTag(viewHolder);

        return v;
    }

    @Override
    public NewsCluster getItem(final int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Ids are positions, so they shift whenever addData prepends items.
        return position;
    }

    public ArrayList<NewsCluster> getData() {
        return data;
    }

    public void setData(final ArrayList<NewsCluster> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(final ArrayList<NewsCluster> newData) {
        // New items go in ahead of the existing ones: with [C, D] held, adding [A, B] yields [A,
        // B, C, D].
        this.data.addAll(0, newData);
        notifyDataSetChanged();
    }

    class ViewHolder {
        SyvitroTextView category;
        SyvitroTextView order;
        SyvitroTextView  timestamp;
        SyvitroTextView  title;
        SyvitroTextView  stats;
        ImageView         image;
        ImageView         read;
    }

    class AdViewHolder {
        PublisherAdView adView;
    }
}
