/*
 * Binds a list of digest clusters to rows that show an image, category, two-digit order number,
 * time, title, stats and a read marker. The adapter keeps the list given to its constructor and
 * answers getCount and getItem from it rather than from ArrayAdapter's own storage. setData
 * refills that same list and triggers a redraw, and getData hands out the live list.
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

import gr.fenvavik.R;
import gr.fenvavik.manager.ImageProvider;
import gr.fenvavik.manager.UiManager;
import gr.fenvavik.models.db.Cluster;

import java.util.ArrayList;
import java.util.List;

public class DigestAdapter extends ArrayAdapter<Cluster> {

    private LayoutInflater       inflater;

    private ArrayList<Cluster> data;

    private Context context;

    /**
     * The base adapter gets no items. Every count and lookup goes through data, which is held by
     * reference rather than copied.
     */
    public DigestAdapter(final Context context, final ArrayList<Cluster> objects) {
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
        final Cluster viewDto;
        final ViewHolder viewHolder;

        viewDto = data.get(position);
        // Child views are found once per inflated row and then reused through the holder kept on
        // the view's tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            v = inflater.inflate(R.layout.item_cluster, null);
            viewHolder.image = v.findViewById(R.id.imageView);
            viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.category = v.findViewById(R.id.txtv_category);
            viewHolder.order = v.findViewById(R.id.txtv_counter);
            viewHolder.timestamp = v.findViewById(R.id.txtv_time);
            viewHolder.title = v.findViewById(R.id.txtv_title);
            viewHolder.stats = v.findViewById(R.id.txtv_item_stats);
            viewHolder.read = v.findViewById(R.id.imgv_read);
        } else {
            v = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The read icon is cleared first because a recycled row may still show the marker of a
        // read cluster. It is set again below only when this cluster is read.
        viewHolder.read.setImageDrawable(null);
        ImageProvider.initPicassoView(context,viewHolder.image, viewDto.getImage(), viewDto.getCategorySlug());

        viewHolder.category.setText(viewDto.getCategory());
        String order = "";
        try {
            // Pads to two digits: order 3 becomes "03" and 12 stays "12". If formatting throws,
            // the text stays empty.
            order = String.format("%02d", viewDto.getOrder());
        } catch (final Exception e) {

        }
        viewHolder.order.setText(order);
        viewHolder.timestamp.setText(viewDto.getFormattedTimestamp());
        viewHolder.title.setText(viewDto.getTitle());
        viewHolder.stats.setText(viewDto.getStatsString(context));
        if (viewDto.isRead()) {
            // The icon id is chosen from this cluster's digest.
            viewHolder.read.setImageResource(UiManager.getInstance().getReadIconId(viewDto.getDigest()));
        }

        v.setTag(viewHolder);

        return v;
    }

    @Override
    public Cluster getItem(final int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * Returns the adapter's own list, so changes made to it show up after the next
     * notifyDataSetChanged.
     */
    public List<Cluster> getData() {
        return data;
    }

    public void setData(final ArrayList<Cluster> data) {
        // The held list is cleared and refilled in place rather than replaced, so any outside
        // reference to it sees the new contents.
        this.data.clear();
        this.data.addAll(data);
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
}
