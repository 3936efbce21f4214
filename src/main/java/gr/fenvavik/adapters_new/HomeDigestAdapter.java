/*
 * Binds digest clusters to RecyclerView cards showing an image, category, two-digit order number,
 * time, title, stats and a read marker. Each bind also installs a click listener. The listener
 * opens DigestDetailsActivity at that index with the full cluster list as an extra, launched
 * through the activity's showInterstitial Runnable with request code 1000. It then logs a DIGESTS
 * / CLUSTER_VIEW analytics event. The Activity passed in must be a MainAct2, because the
 * constructor casts it.
 */
package gr.fenvavik.adapters_new;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import co.syvitro.views.SyvitroTextView;

import gr.fenvavik.R;
import gr.fenvavik.activities.DigestDetailsActivity;
import gr.fenvavik.activities_new.MainAct2;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.manager.ImageProvider;
import gr.fenvavik.manager.UiManager;
import gr.fenvavik.models.db.Cluster;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeDigestAdapter  extends RecyclerView.Adapter<HomeDigestAdapter.MyViewHolder>{
    private ArrayList<Cluster> data;
    /**
     * Typed as MainAct2 for showInterstitial and startActivityForResult in the click handler. Any
     * other Activity fails the constructor's cast with ClassCastException.
     */
    MainAct2 activity;

    public HomeDigestAdapter(Activity activity, ArrayList<Cluster> data) {
        this.data = data;
        this.activity = (MainAct2) activity;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, because RecyclerView adds the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cluster, parent, false);
        return new MyViewHolder(v);    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Cluster info =data.get(position);
        // Cleared first because holders are reused. An unread cluster would otherwise keep the
        // read icon from the card bound before it.
        holder.read.setImageDrawable(null);
        ImageProvider.initPicassoView(activity, holder.image, info.getImage(), info.getCategorySlug());
        holder.category.setText(info.getCategory());
        String order="";
        try{
            // Pads to two digits: order 7 becomes "07" and 12 stays "12". If formatting throws,
            // the label stays empty.
            order= String.format("%02d", (info.getOrder()));
        }catch (Exception e){}
        holder.order.setText(order);

        holder.timestamp.setText(info.getFormattedTimestamp());
        holder.title.setText(info.getTitle());

        holder.stats.setText(info.getStatsString(activity));

        if (info.isRead())
            holder.read.setImageResource(UiManager.getInstance().getReadIconId(info.getDigest()));
        // The listener is replaced on each bind and captures the position and list as they are at
        // that moment.
        holder.bindClick(position, data, activity);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Looks up every card view once at creation, so binding only sets content.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        //like this i dont need find view by id every time....
        ImageView image;
        SyvitroTextView category, order, timestamp, title, stats;
        ImageView read;
        public MyViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.imageView);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            category = itemView.findViewById(R.id.txtv_category);
            order = itemView.findViewById(R.id.txtv_counter);
            timestamp = itemView.findViewById(R.id.txtv_time);
            title = itemView.findViewById(R.id.txtv_title);
            stats = itemView.findViewById(R.id.txtv_item_stats);
            read = itemView.findViewById(R.id.imgv_read);
        }

        public void bindClick(final int position, final ArrayList<Cluster> data, final MainAct2 activity) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a non-negative captured index is used to read the list.
                    if (position>=0){
                        final Cluster info = data.get(position);
                        final Intent intent = new Intent(activity, DigestDetailsActivity.class);
                        intent.putExtra(DigestDetailsActivity.EXTRA_PAGE, position);

                        // The whole list travels in the intent alongside the index, not just the
                        // clicked cluster.
                        intent.putExtra(DigestDetailsActivity.EXTRA_CLUSTERS, data);
                        // The launch happens inside the Runnable handed to showInterstitial, so
                        // its timing depends on that method. The analytics below run as soon as
                        // the call returns.
                        activity.showInterstitial(new Runnable() {
                            @Override
                            public void run() {
                                activity.startActivityForResult(intent, 1000);
                            }
                        });
                        // Any exception while building or sending the event, for example from a
                        // null digest, is caught and ignored, so it never leaves the click
                        // handler.
                        try{
                            HashMap<Integer,String> param = new HashMap<>();
                            param.put(AnalyticsHelper.ExtraValue.CLUSTER_ID, info.getCluster_id());
                            param.put(AnalyticsHelper.ExtraValue.CATEGORY, info.getCategorySlug());
                            param.put(AnalyticsHelper.ExtraValue.DIGEST_ID, Long.toString(info.getDigest().getDigest_id()));
                            param.put(AnalyticsHelper.ExtraValue.CLUSTER_TITLE, info.getTitle());
                            // The digest type string is derived from the digest's time by
                            // AnalyticsHelper.
                            param.put(AnalyticsHelper.ExtraValue.DIGEST_TYPE, AnalyticsHelper.getStringForDigestType(info.getDigest().getDigest_time()));


                            AnalyticsHelper.logEventWithExtra(activity, "DIGESTS", "CLUSTER_VIEW" ,null, param);
                        }catch (Exception e){}
                    }
                }
            });
        }
    }
}
