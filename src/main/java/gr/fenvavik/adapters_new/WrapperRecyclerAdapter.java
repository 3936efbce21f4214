package gr.fenvavik.adapters_new;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gr.fenvavik.Palo;
import gr.fenvavik.R;
import gr.fenvavik.helper.UtilitiesHelper;
import gr.fenvavik.models.db.Category;

import java.util.ArrayList;

/**
 * Wraps another adapter and inserts ad rows into its list. Ad slots are laid out in the
 * constructor from the wrapped adapter's item count, and again whenever that count changes.
 */
public class WrapperRecyclerAdapter extends RecyclerView.Adapter
{
    private final String Ad_adapter_tag = "Ad_adapter_tag";
    /**
     * Counted in wrapper positions, the ad row included. With 5 and offset 3, ads sit at 3, 8, 13,
     * so four content rows lie between ads. Must be above one, since one less is used as a
     * divisor and one alone would leave no row for content.
     */
    int ads_frequency_in_list = 5;// new ads every 5 news
    int ads_offset_Start = 3;//first ads to show after 3 news

    int res_ad_id = 0; //layout resource of the ad item
    int FetchedAdsCount = 0;

    public static int VIEW_TYPE_NORMAL = 0;
    public static int VIEW_TYPE_AD = 1;


    private final Activity mAct;
    private final RecyclerView.Adapter mAdapter;
    protected ArrayList<Integer> view_types = new ArrayList<>();
    ArrayList<Integer> heights = new ArrayList<>();

    //the ad view inflated last; each ad row gets its own
    View itemViewAd = null;
    int calculated_numb_of_ads = 0;

    public WrapperRecyclerAdapter (int res_ad_id,RecyclerView.Adapter adapter, int ad_freq,int ad_offset, Activity mAct) {
        // Mirrors the wrapped adapter. RecyclerView rejects this call once the wrapper has
        // observers, so it must stay here, before the wrapper is attached.
        super.setHasStableIds(adapter.hasStableIds());
        this.res_ad_id = res_ad_id;
        this.mAct = mAct;
        this.ads_frequency_in_list = ad_freq;
        this.ads_offset_Start = ad_offset;
        this.mAdapter = adapter;

        // Reads ads_offset_Start and ads_frequency_in_list, so it must follow their assignment. It
        // runs again when the wrapped adapter reports a change in its item count.
        build_view_type_arraylist();
        mAdapter.registerAdapterDataObserver(new ForwardingDataSetObserver());

        // Needs mAdapter assigned, because the height array is chosen by its class name.
        loadAdHeightsPosition();

    }

    /**
     * load the ad heights in arraylist from the local Shared Prefs if they were ever saved there,
     * otherwise from the bundled ads.json asset
     */
    private void loadAdHeightsPosition()
    {
        String ads_sizes =null;
        // A non-empty save timestamp is the only sign that ads_positions exists in prefs. A
        // missing or empty one falls back to the bundled asset.
        String last_time_updated = Palo.getInstance().getLocalPrefsKey("last_time_ads_positions_saved");
        if(last_time_updated == null || last_time_updated.equals("")){
            ads_sizes = UtilitiesHelper.loadJSONFromAsset(mAct,"ads.json");

        }else{
            ads_sizes = Palo.getInstance().getLocalPrefsKey("ads_positions");
        }
        // The text must be a JSON object. The array read below must exist and hold objects with an
        // integer height, or parsing throws.
        JsonObject jsonObject = new JsonParser().parse(ads_sizes).getAsJsonObject();

        Log.w("WRAPPER",mAdapter.getClass().getSimpleName());
        heights.clear();
        // Chosen by simple class name. Renaming one of these adapters, or wrapping any other,
        // leaves heights empty, and no ad size is then set in onBindViewHolder.
        if(mAdapter.getClass().getSimpleName().equals("HomeNewsListAdapter")){
            JsonArray news_list_banner_sizes = jsonObject.getAsJsonArray("news_list_banner_sizes");
            //parse json arraylist now
            for(JsonElement jsonElement: news_list_banner_sizes){
                JsonObject elem = (JsonObject) jsonElement;
                heights.add(elem.get("height").getAsInt());
            }

        }
        else if(mAdapter.getClass().getSimpleName().equals("HomeVideosListAdapter")){
            JsonArray video_banner_sizes = jsonObject.getAsJsonArray("video_banner_sizes");
            //parse json arraylist now
            for(JsonElement jsonElement: video_banner_sizes){
                JsonObject elem = (JsonObject) jsonElement;
                heights.add(elem.get("height").getAsInt());
            }

        }
        else if(mAdapter.getClass().getSimpleName().equals("HomeDigestAdapter")){
            JsonArray digest_banner_sizes = jsonObject.getAsJsonArray("digest_banner_sizes");
            //parse json arraylist now
            for(JsonElement jsonElement: digest_banner_sizes){
                JsonObject elem = (JsonObject) jsonElement;
                heights.add(elem.get("height").getAsInt());
            }

        }



    }

    /**
     * build the view types arraylist, so you keep the positions of the ads
     */
    private void build_view_type_arraylist() {


            int real_content_count = mAdapter.getItemCount();

            // An offset larger than the content count is replaced by 3.
            if (ads_offset_Start > real_content_count) {
                ads_offset_Start = 3;
            }

            // The estimate is only logged. The loop walks until every content item has its row, so
            // no ad trails the list; the ads it places are counted in calculated_numb_of_ads, which
            // getItemCount uses.
            int estim_of_Ads = getCountOfAdsOnly();
            int all_list_count = real_content_count + estim_of_Ads;
            Log.i(Ad_adapter_tag, "all new list Count->" + all_list_count);

            view_types = new ArrayList<>();
            calculated_numb_of_ads = 0;


            // Starts at 1, so after each ad, frequency-1 normal rows pass before the counter
            // reaches ads_frequency_in_list and the next ad is placed.
            int ads_shown_count_till_now = 1;


            for (int i = 0; i - calculated_numb_of_ads < real_content_count; i++) {

                if (i < ads_offset_Start) {
                    view_types.add(i, VIEW_TYPE_NORMAL);
                } else if (ads_shown_count_till_now != ads_frequency_in_list && i != ads_offset_Start) {
                    view_types.add(i, VIEW_TYPE_NORMAL); // set your item layout view type here
                    ads_shown_count_till_now++;
                } else {
                    view_types.add(i, VIEW_TYPE_AD);  //set your Ad layout view type here

                    calculated_numb_of_ads++;
                    Log.i(Ad_adapter_tag, "position set to be Ad->" + i);
                    ads_shown_count_till_now = 1;
                }

            }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (VIEW_TYPE_NORMAL==viewType){
            // Normal rows are created with viewType 0, so the wrapped adapter sees a single view
            // type whatever its own getItemViewType returns.
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        itemViewAd = LayoutInflater.from(parent.getContext())
                .inflate(res_ad_id, parent, false);

        return new AdViewHolder(itemViewAd);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder==null){
            return;
        }
        final int viewType = holder.getItemViewType();

        if (viewType == VIEW_TYPE_AD && holder instanceof AdViewHolder) {
            final AdViewHolder ah = (AdViewHolder) holder;
            // The tag is set only in onAdFailedToLoad. After a failure, later binds of this view
            // hide the ad and request nothing, leaving the fallback visibility as it was.
            if (ah.adView.getTag() != null) {
                ah.adView.setVisibility(View.INVISIBLE);
                return;
            }


            // Both stay hidden until the listener reports a load or a failure.
            ah.fallbackImageView.setVisibility(View.INVISIBLE);
            ah.adView.setVisibility(View.INVISIBLE);
            PublisherAdRequest.Builder publisherAdRequestBuilder = new PublisherAdRequest.Builder();
            // Even and odd wrapper positions are targeted as "A" and "B".
            if(position%2==0){
                publisherAdRequestBuilder.addCustomTargeting("position","A");
            }else{
                publisherAdRequestBuilder.addCustomTargeting("position","B");
            }
            //select categories also-get from model
            publisherAdRequestBuilder.addCustomTargeting("category", Category.getSelectedCategoriesSlugList());

            PublisherAdRequest adRequest = publisherAdRequestBuilder.build();
            /**
             * give me the position inside ads list from the current position
             */
            final int banner_position_ad = getAdPosition(position);

            Log.i("onBindViewHolder", "getAdPosition->" + banner_position_ad);

            // With several heights, each ad uses the entry at its ordinal, and an ordinal past the
            // list sets no size. A single height applies to every ad. 250 selects MEDIUM_RECTANGLE
            // (300x250); any other value selects LARGE_BANNER (320x100).
            if(heights.size()>1 && banner_position_ad <heights.size()){
                if(heights.get(banner_position_ad)==250){
                    ah.adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
                }else{
                    ah.adView.setAdSizes(AdSize.LARGE_BANNER);
                }
            }
            else if(heights.size()==1){
                if(heights.get(0)==250){
                    ah.adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
                }else{
                    ah.adView.setAdSizes(AdSize.LARGE_BANNER);
                }
            }else{
                Log.i("onBindViewHolder", "heights was null");
            }

            ah.adView.loadAd(adRequest);
            ah.adView.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Log.i("onAdFailedToLoad","onAdFailedToLoad->");
                    super.onAdFailedToLoad(i);

                    // Shows the fallback image and tags the view, so every later bind of it skips
                    // loading.
                    ah.fallbackImageView.setVisibility(View.VISIBLE);
                    ah.adView.setVisibility(View.INVISIBLE);
                    ah.adView.setTag("ok");

                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    ah.adView.setVisibility(View.VISIBLE);
                    ah.fallbackImageView.setVisibility(View.INVISIBLE);
                }
            });
        }

        //handle normal data
        else if (viewType == VIEW_TYPE_NORMAL) {


            // Maps the wrapper position back to the wrapped adapter's index.
            int real_position = getOriginalContentPosition(position,FetchedAdsCount,mAdapter.getItemCount());

            mAdapter.onBindViewHolder(holder, real_position); //set position instead of new position
        }

    }

    /**
     * Subtracts the ads placed before new_pos. With offset 3 and frequency 5, position 4 gives
     * 1/5+1 = 1 ad, so index 3; position 9 gives 6/5+1 = 2 ads, so index 7. Meant for normal
     * positions only.
     */
    private int getOriginalContentPosition(int new_pos, int finalAdsCount,int getItemCount_realContentCount) {


        int ads_shown_count_till_now = 0;
        if(new_pos>ads_offset_Start){
            ads_shown_count_till_now = ((new_pos - ads_offset_Start) / ads_frequency_in_list) +1;
        }

        //by pass first position, that enumerates
        int originalPos = new_pos - ads_shown_count_till_now;
        Log.i(Ad_adapter_tag, "originalPos->" + originalPos +"for new_pos->"+new_pos+" and ads_shown_count_till_now->"+ads_shown_count_till_now);


        return originalPos;
    }

    /**
     * The wrapper position of a content index, the inverse of getOriginalContentPosition. With
     * offset 3 and frequency 5, index 3 gives 4 and index 7 gives 9.
     */
    private int getWrapperPosition(int content_pos) {
        if (content_pos < ads_offset_Start) {
            return content_pos;
        }
        return content_pos + (content_pos - ads_offset_Start) / (ads_frequency_in_list - 1) + 1;
    }
    /**
     * Ordinal of the ad among all ads, used to index heights. With offset 3 and frequency 5,
     * positions 3, 8, 13 give 0, 1, 2.
     */
    private int getAdPosition(int newPosition) {
        //by pass first position, that enumerates
        if (newPosition > ads_offset_Start) {
            return (newPosition - ads_offset_Start) / ads_frequency_in_list;
        }
        return 0;
    }



    @Override
    public int getItemViewType(int position) {
        // A position at or past the last entry reuses the last entry's type. view_types must not
        // be empty.
        if(view_types.size()>position+1){ //keep 2 extra here, sometimes, some update views
            return  view_types.get(position);
        }else{
            return  view_types.get(view_types.size()-1);
        }

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Every holder, ad holders included, is passed on, so the wrapped adapter's callbacks also
        // receive holders it did not create.
        mAdapter.onViewRecycled(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        mAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        mAdapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        mAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    /**
     * Forwards a change as the wrapper rows from the first changed item to the last, ad rows
     * between them included. An insert or removal moves content across the ad slots, so it lays
     * the slots out again and, like a move, becomes a full refresh.
     */
    private class ForwardingDataSetObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            build_view_type_arraylist();
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            int first = getWrapperPosition(positionStart);
            notifyItemRangeChanged(first, getWrapperPosition(positionStart + itemCount - 1) - first + 1);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            build_view_type_arraylist();
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            build_view_type_arraylist();
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }

    }

    public int getCountOfAdsOnly() {

        // Java integer division truncates toward zero, so a count just under the offset still
        // gives 1. The second term adds one per ads_frequency_in_list estimated ads. For 20 items,
        // offset 3, frequency 5: 17/5+1 = 4, 4/5 = 0, total 4.
        int estim_of_Ads = ((mAdapter.getItemCount()-ads_offset_Start)/ads_frequency_in_list)+1;
        int estim_of_Ads_rounds = estim_of_Ads/ads_frequency_in_list;
        return estim_of_Ads + estim_of_Ads_rounds;
    }


    /**
     * The ad layout must hold a PublisherAdView with id adView and an ImageView with id
     * imgv_fallback, or these casts fail.
     */
    static class AdViewHolder extends RecyclerView.ViewHolder {

        private PublisherAdView adView;
        private ImageView fallbackImageView;

        public AdViewHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.adView);
            fallbackImageView = itemView.findViewById(R.id.imgv_fallback);
        }


        /**
         * if you want to bind click even tot he ad, use this, but the wrapperRecyclerAdapter should expose the Activity reference
         * @param position
         * @param homeNewTops
         * @param context
         */
        public void bindClick(final int position, ArrayList<Integer> homeNewTops, final Activity context) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.i("HomeNewsListAdapter", "position is" + position);

                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The ad count is that of the last layout of the slots, while the content count is read
        // live.
        return mAdapter.getItemCount()+calculated_numb_of_ads;
    }
}
