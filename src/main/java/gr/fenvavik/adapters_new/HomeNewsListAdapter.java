/*
 * Binds news clusters to RecyclerView cards with an image, category, time, title and stats, and on
 * click opens NewsDetailsActivity at a computed page. The click handler does not put the list in
 * the intent. It stores the list in the static MainAct2.news_cluster_data, then asks
 * showInterstitial to launch with request code 1000, and then logs a NEWS STREAM / CLUSTER_VIEW
 * analytics event. The Activity passed in must be a MainAct2.
 */
package gr.fenvavik.adapters_new;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import co.syvitro.views.SyvitroTextView;

import gr.fenvavik.R;
import gr.fenvavik.activities.NewsDetailsActivity;
import gr.fenvavik.activities_new.MainAct2;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.manager.ImageProvider;
import gr.fenvavik.misc.AdUtils;
import gr.fenvavik.models.NewsCluster;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeNewsListAdapter extends RecyclerView.Adapter<HomeNewsListAdapter.MyViewHolder>{
    private ArrayList<NewsCluster> data;
    /**
     * Typed as MainAct2 for showInterstitial and startActivityForResult. The constructor's cast
     * fails with ClassCastException for any other Activity.
     */
    MainAct2 activity;

    public HomeNewsListAdapter(Activity activity, ArrayList<NewsCluster> data) {
        this.data = data;
        this.activity = (MainAct2) activity;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
        return new MyViewHolder(v);    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final NewsCluster info = data.get(position);
        ImageProvider.initPicassoView(activity, holder.image, info.getImage(), info.getCategorySlug());
        holder.category.setText(info.getCategory());
        try{
            String.format("%02d", (info.getOrder()));}catch (Exception e){}

        holder.timestamp.setText(info.getFormattedTimestamp());
        holder.title.setText(info.getTitle());

        holder.stats.setText(info.getStatsString(activity));
        holder.image.setImageURI(null);
        // The listener is replaced on each bind and captures this position and the adapter's list.
        holder.bindClick(position, data, activity);




    }


    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Caches the card's views once, at creation.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        //like this i dont need find view by id every time....
        ImageView image;
        SyvitroTextView category,  timestamp, title, stats;
        public MyViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.imageView);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            category = itemView.findViewById(R.id.txtv_category);
            timestamp = itemView.findViewById(R.id.txtv_time);
            title = itemView.findViewById(R.id.txtv_title);
            stats = itemView.findViewById(R.id.txtv_item_stats);
        }

        public void bindClick(final int position, final ArrayList<NewsCluster> data, final MainAct2 activity) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("HomeNewsListAdapter", "click originalposition is" + position);
                    // Only a non-negative captured index is used to read the list.
                    if (position>=0){
                        final NewsCluster info = data.get(position);
                        final Intent intent = new Intent(activity, NewsDetailsActivity.class);
                        int position_to_show= position;
                        // With AdUtils.ListsEnableAds set, the page is the position minus
                        // position/11 in integer division. Position 23 gives 23 - 2 = 21, and
                        // positions 0 to 10 are unchanged. The cluster for analytics is still read
                        // at the raw position.
                        if(AdUtils.ListsEnableAds)position_to_show =position - position/11;
                        Log.i("HomeNewsListAdapter", "click position_to_show is" + position_to_show);
                        intent.putExtra(NewsDetailsActivity.EXTRA_PAGE, position_to_show);
                        // The list is shared through a static field on MainAct2 instead of an
                        // intent extra. It is assigned before the launch is requested and holds
                        // the adapter's own list reference.
                        MainAct2.news_cluster_data = data;
                        activity.showInterstitial(new Runnable() {
                            @Override
                            public void run() {
                                activity.startActivityForResult(intent, 1000);
                            }
                        });
                        // Failures while building or sending the event are caught and ignored, so
                        // they never leave the click handler.
                        try{
                            HashMap<Integer,String> param = new HashMap<>();
                            param.put(AnalyticsHelper.ExtraValue.CLUSTER_ID, info.getCluster_id());
                            param.put(AnalyticsHelper.ExtraValue.CATEGORY, info.getCategorySlug());
                            param.put(AnalyticsHelper.ExtraValue.CLUSTER_TITLE, info.getTitle());


                            AnalyticsHelper.logEventWithExtra(activity, "NEWS STREAM", "CLUSTER_VIEW" ,null, param);
                        }catch (Exception e){}
                    }
                }
            });
        }
    }
}
