/*
 * Binds videos to RecyclerView cards with a thumbnail, formatted date and title, and opens
 * Act_video when a card is tapped. The click handler first logs a VIDEO STREAM / CLICK_TO_PLAY
 * event. Then, for a non-null video, it asks the activity to show an interstitial and builds the
 * intent only inside that Runnable. The video details go to the player as a string map under the
 * "data" extra, keyed video_url, title, date, date_formated, thumb and vid_id. The Activity passed
 * in must be a MainAct2.
 */
package gr.fenvavik.adapters_new;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import co.syvitro.views.SyvitroTextView;

import com.facebook.drawee.view.SimpleDraweeView;

import gr.fenvavik.R;
import gr.fenvavik.activities_new.Act_video;
import gr.fenvavik.activities_new.MainAct2;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.helper.UtilitiesHelper;
import gr.fenvavik.models.Video;

import java.util.HashMap;
import java.util.List;

public class HomeVideosListAdapter extends RecyclerView.Adapter<HomeVideosListAdapter.MyViewHolder> {
    /**
     * Read directly for the count and for binding, so changes to this list show only after the
     * adapter is notified.
     */
    private List<Video> data;
    MainAct2 activity;

    public HomeVideosListAdapter(Activity activity, List<Video> data) {
        this.data = data;
        // The cast fails with ClassCastException for any Activity other than MainAct2.
        this.activity = (MainAct2) activity;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        return new MyViewHolder(v);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Video info = data.get(position);
        // Clears a recycled holder's picture first. The new URI is set only when the image string
        // is non-empty.
        holder.image.setImageURI("");
        if (!UtilitiesHelper.isEmpty(info.getImage())){
            Uri uri = Uri.parse(info.getImage());
            holder.image.setImageURI(uri);
        }
        holder.timestamp.setText(info.getFormattedDate());
        holder.title.setText(info.getTitle());
        // The listener is replaced on each bind and captures this position and list.
        holder.bindClick(position, data, activity);

    }


    @Override
    public int getItemCount() {
        return data.size();
    }


    static class MyViewHolder extends RecyclerView.ViewHolder {
        //like this i dont need find view by id every time....
        SimpleDraweeView image;
        SyvitroTextView  timestamp, title;
        public MyViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.imageView);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            timestamp = itemView.findViewById(R.id.txtv_time);
            title =  itemView.findViewById(R.id.txtv_title);
        }
        public void bindClick(final int position, final List<Video> data, final MainAct2 activity) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("HomeNewsListAdapter", "position is" + position);
                    if (position>=0){
                        // This is logged before the null check, so it records the tap even when
                        // the entry at that index is null.
                        AnalyticsHelper.logEventWithExtra(activity, "VIDEO STREAM", "CLICK_TO_PLAY", null, null);

                        final Video video= data.get(position);
                        // A null entry makes the tap do nothing beyond the log.
                        if (video != null) {
                            activity.showInterstitial(new Runnable() {
                                @Override
                                public void run() {
                                    // The intent is built inside the Runnable, so the video's
                                    // fields are read when the Runnable runs rather than at tap
                                    // time.
                                    Intent intent = new Intent(activity, Act_video.class);
                                    HashMap<String, String> videoData = new HashMap<String, String>();
                                    videoData.put("video_url", video.getLink());
                                    videoData.put("title", video.getTitle());
                                    videoData.put("date", video.getDate());
                                    videoData.put("date_formated", video.getFormattedDate());
                                    videoData.put("thumb", video.getImage());
                                    videoData.put("vid_id", video.getVideo_id());
                                    // HashMap is Serializable, so the map is stored as a
                                    // Serializable extra.
                                    intent.putExtra("data", videoData);
                                    // Plain startActivity is used here, so no result is requested,
                                    // unlike the other lists' clicks.
                                    activity.startActivity(intent);
                                }
                            });

                        }

                    }
                }
            });
        }
    }


}
