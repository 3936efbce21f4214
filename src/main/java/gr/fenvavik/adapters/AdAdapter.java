/*
 * Wraps an ArrayAdapter of news clusters and inserts an ad row after every ten of its rows,
 * mapping each list position either to an ad or to one of the delegate's items. isItemAnAd and
 * getOffsetPosition hold the mapping that getItem, getView, getItemViewType and isEnabled share,
 * and getCount sizes the list to match. Ad rows inflate a layout holding a publisher ad view and a
 * fallback image. They request an ad with position and category targeting, then show one view or
 * the other depending on whether the load succeeds or fails.
 */
package gr.fenvavik.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import gr.fenvavik.R;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.models.NewsCluster;
import gr.fenvavik.models.db.Category;

public class AdAdapter extends BaseAdapter {

    private final ArrayAdapter<NewsCluster> delegate;
    private LayoutInflater                 inflater;
    private final Activity                 activity;

    public AdAdapter(final Activity context, final ArrayAdapter<NewsCluster> delegate) {
        this.activity = context;
        this.delegate = delegate;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public int getCount() {
        // one ad slot is interleaved for every ten delegate items
        // The total is n + n/10. For example, 4 items give 4 rows, 15 give 16, 20 give 22 and 0
        // give 0.
        return delegate.getCount() + delegate.getCount() / 10;
    }

    @Override
    public Object getItem(final int position) {
        // Ad rows have no backing item, so callers get null for them.
        return isItemAnAd(position) ? null : delegate.getItem(getOffsetPosition(position));
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        if (isItemAnAd(position)) {
            View adLayout;
            // A recycled FrameLayout is reused as the ad row. Any other recycled view, or none at
            // all, leads to a fresh inflation of item_ad.
            if (convertView instanceof FrameLayout) {
                adLayout = convertView;
            } else {
                adLayout = inflater.inflate(R.layout.item_ad, null);
            }

            // The listener below reads these locals, so its callbacks act on this row's views.
            final PublisherAdView adView = adLayout.findViewById(R.id.adView);

            final ImageView fallbackImageView = adLayout.findViewById(R.id.imgv_fallback);
            // Both views start hidden, so a reused row shows neither the old ad nor the fallback
            // until the new request finishes.
            fallbackImageView.setVisibility(View.INVISIBLE);
            adView.setVisibility(View.INVISIBLE);

            final PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
            // The targeting value alternates with the row's parity: ad rows at positions 10, 21
            // and 32 send A, B and A.
            if (position % 2 == 0) {
                builder.addCustomTargeting("position", "A");
            } else {
                builder.addCustomTargeting("position", "B");
            }

            // Category targeting carries the slugs of the currently selected categories.
            builder.addCustomTargeting("category", Category.getSelectedCategoriesSlugList());
            final PublisherAdRequest adRequest = builder.build();

            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(final int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    fallbackImageView.setVisibility(View.VISIBLE);
                    adView.setVisibility(View.INVISIBLE);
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
                    adView.setVisibility(View.VISIBLE);
                    fallbackImageView.setVisibility(View.INVISIBLE);
                    // This is logged each time any ad row finishes loading.
                    AnalyticsHelper.logEventWithExtra(activity, "NEWS STREAM", "SCROLL_10_ARTICLES", null, null);
                }
            });
            return adLayout;
        }

        // Non-ad rows pass the shifted position and the recycled view straight to the delegate.
        return delegate.getView(getOffsetPosition(position), convertView, parent);
    }

    @Override
    public int getItemViewType(final int position) {
        // Ads take the view type numbered just past the delegate's own types, which keeps recycled
        // ad rows apart from article rows.
        return isItemAnAd(position) ? delegate.getViewTypeCount() : delegate.getItemViewType(getOffsetPosition(position));
    }

    @Override
    public boolean isEnabled(final int position) {
        // Ad rows are never enabled; every other row follows the delegate.
        return !isItemAnAd(position) && delegate.isEnabled(getOffsetPosition(position));
    }

    private boolean isItemAnAd(final int position) {
        final int oneBased = position + 1;
        // This branch is taken only for position -1.
        if (oneBased == 0) {
            return false;
        }
        // Example: position 10 gives 11, which is an ad. Position 21 gives 22, also an ad.
        // Position 20 gives 21, which is not.
        return oneBased % 11 == 0;
    }

    /**
     * Subtracts one for each full block of eleven rows before the position, that is, one for each
     * ad above it. Example: position 11 gives 11 - 1 = 10, and position 25 gives 25 - 2 = 23.
     */
    private int getOffsetPosition(final int position) {
        return position - position / 11;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
