/*
 * Shows one ad banner from the Google Mobile Ads publisher library, with a fallback image shown in
 * its place when loading fails. Once the activity exists, onActivityCreated builds a request,
 * tagged with the category argument from newInstance when one is present, and reads the banner
 * height from the ads JSON through loadAdSizeData. It then sizes both the ad view and the
 * activity's ad container to that height and loads the ad. The listener swaps visibility between
 * the ad view and the fallback image. The pause, resume and destroy callbacks act on the ad view
 * only after onActivityCreated has found it.
 */
package gr.fenvavik.fragments.cluster;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.syvitro.fragments.SyvitroSupportFragment;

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

/**
 * The fragment to hold the ad
 */
public class AdFragment extends SyvitroSupportFragment {

    /**
     * Argument key under which newInstance stores the category; onActivityCreated sends its value
     * under the custom targeting key "category".
     */
    public static final String ARG_CATEGORY = "AdFragment:category";
    private ImageView fallbackImageView;
    private PublisherAdView mAdView;
    /**
     * Banner height in dp. It starts at 100 and may be overwritten by loadAdSizeData. Only 250
     * selects the medium rectangle; any other value gives the 100 dp large banner.
     */
    int height = 100;

    /**
     * Creates a new instance of the fragment
     *
     * @return a new AdFragment
     */
    public static AdFragment newInstance(String category) {
        AdFragment fragment = new AdFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ad, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        PublisherAdRequest adRequest = null;

        // Without the argument the request has no targeting. With it, targeting is added even when
        // the string is empty, because the emptiness check only controls the debug log.
        if (getArguments() != null && getArguments().containsKey(ARG_CATEGORY)) {
            String category = getArguments().getString(ARG_CATEGORY);

            if (!TextUtils.isEmpty(category)) {
                Log.d("Requesting Ad with:", category);
            }

            adRequest = new PublisherAdRequest.Builder().addCustomTargeting("category", category).build();
        } else {
            adRequest = new PublisherAdRequest.Builder().build();
        }

        // Runs before the sizing below because it sets height.
        loadAdSizeData();

        fallbackImageView = getView().findViewById(R.id.imgv_fallback);
        mAdView = getView().findViewById(R.id.adView);
        // Density converts dp to pixels, and adding 0.5 before the int cast rounds the result. At
        // density 2.75, 250 dp gives 687.5 + 0.5 = 688, and 100 dp gives 275 + 0.5 = 275.5, which
        // becomes 275.
        float scale = getContext().getResources().getDisplayMetrics().density;
        if (height == 250) {
            int dpAsPixels = (int) (250 * scale + 0.5f);
            android.view.ViewGroup.LayoutParams params = mAdView.getLayoutParams();
            params.height = dpAsPixels;
            mAdView.setLayoutParams(params);
            mAdView.invalidate();
            // The container is looked up in the activity, not in this fragment's view, and is set
            // to the same pixel height so the space reserved for the ad matches the ad view.
            ViewGroup.LayoutParams layoutParams = getLifecycleActivity().findViewById(R.id.ad_container)
                    .getLayoutParams();
            layoutParams.height = dpAsPixels;
            getLifecycleActivity().findViewById(R.id.ad_container).setLayoutParams(layoutParams);
            getLifecycleActivity().findViewById(R.id.ad_container).invalidate();
            // MEDIUM_RECTANGLE is 300x250 dp and LARGE_BANNER is 320x100 dp, matching the heights
            // set in each branch.
            mAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
        } else {
            int dpAsPixels = (int) (100 * scale + 0.5f);
            android.view.ViewGroup.LayoutParams params = mAdView.getLayoutParams();
            params.height = dpAsPixels;
            mAdView.setLayoutParams(params);
            mAdView.invalidate();
            ViewGroup.LayoutParams layoutParams = getLifecycleActivity().findViewById(R.id.ad_container)
                    .getLayoutParams();
            layoutParams.height = dpAsPixels;
            getLifecycleActivity().findViewById(R.id.ad_container).setLayoutParams(layoutParams);
            getLifecycleActivity().findViewById(R.id.ad_container).invalidate();
            mAdView.setAdSizes(AdSize.LARGE_BANNER);
        }

        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            // On failure the ad view becomes GONE, which frees its space, and the fallback image
            // is shown.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                mAdView.setVisibility(View.GONE);
                fallbackImageView.setVisibility(View.VISIBLE);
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
                fallbackImageView.setVisibility(View.INVISIBLE);
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reads the banner height from JSON. If no save time is stored under
     * last_time_ads_positions_saved (null or empty), the bundled ads.json asset is parsed;
     * otherwise the saved ads_positions string is. Only the first entry of details_banner_sizes
     * counts: [{"height":250}, ...] sets height to 250.
     */
    private void loadAdSizeData() {
        String adsPositionsSavedTime = Palo.getInstance().getLocalPrefsKey("last_time_ads_positions_saved");
        String source = null;
        if (adsPositionsSavedTime == null || adsPositionsSavedTime.equals("")) {
            source = UtilitiesHelper.loadJSONFromAsset(getLifecycleActivity(), "ads.json");
        } else {
            source = Palo.getInstance().getLocalPrefsKey("ads_positions");
        }

        JsonParser parser = new JsonParser();
        JsonElement adsPosElement = parser.parse(source);
        JsonObject adsPosJsonObj = adsPosElement.getAsJsonObject();
        Log.w("AdFragment", getClass().getSimpleName());
        JsonArray sizes = adsPosJsonObj.getAsJsonArray("details_banner_sizes");
        // An empty array leaves height unchanged. So does a first entry that is not an object, or
        // whose height cannot be read as an int, because those cast errors are caught and ignored.
        if (sizes.size() > 0) {
            try {
                height = sizes.get(0).getAsJsonObject().get("height").getAsInt();
            } catch (ClassCastException | IllegalStateException | UnsupportedOperationException ignored) {
            }
        }

    }

    /**
     * The ad view is paused before the superclass pause, resumed after the superclass resume, and
     * destroyed before the superclass destroy.
     */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
