/*
 * Singleton that creates, loads and shows Google Mobile Ads publisher interstitials keyed by a
 * string tag. A tag must be registered with setupInterstitial before requestNewInterstitial will
 * load it. showInterstitial then either shows a loaded ad and defers the callback to its close, or
 * runs the callback at once.
 */
package gr.fenvavik.misc;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.HashMap;

/***
 * Keeps DFP interstitial ads by tag and runs a callback
 * once the shown ad is closed.
 */
public class AdUtils
{
   private static AdUtils instance = null;
   public static boolean ListsEnableAds = false;

   HashMap<String, Object> ads = new HashMap<String, Object>();

   /**
    * Holds at most one pending callback, so showing a second loaded ad before the first closes
    * replaces the earlier callback.
    */
   Runnable to_run;
   Context mContext;

   public AdUtils(Context context)
   {
      // Keeps the application context, which outlives any Activity passed in.
      this.mContext = context.getApplicationContext();
   }

   public static synchronized AdUtils getInstance(Context context)
   {
      if (instance == null)
         instance = new AdUtils(context);
      return instance;
   }

   // tag is the key under which the DFP ad unit is stored
   public void setupInterstitial(String tag, String ads_id)
   {
      // Registering a tag again keeps the first ad and ignores the new id.
      if(!ads.containsKey(tag))
      {
         ads.put(tag, setupDfpInterstitial(ads_id));
      }
   }

   public void showInterstitial(String tag, Runnable to_run)
   {
      if (ads.containsKey(tag))
      {
         PublisherInterstitialAd ad = (PublisherInterstitialAd)ads.get(tag);
         if (ad.isLoaded())
         {
            this.to_run = to_run;
            ad.show();
         }
         else
         {
            // When the ad is not loaded or the tag is unknown, the callback runs immediately, so
            // the caller's flow always continues.
            to_run.run();
            this.to_run = null;
         }
      }
      else
      {
         to_run.run();
         this.to_run = null;
      }
   }

   public void destroy(String tag)
   {
      if (ads.containsKey(tag))
      {
         // Only the map entry is dropped; a later setupInterstitial with this tag creates a new
         // ad.
         ads.remove(tag);
      }
   }

   private PublisherInterstitialAd setupDfpInterstitial(String ads_id)
   {
      PublisherInterstitialAd ad = new PublisherInterstitialAd(mContext);
      ad.setAdUnitId(ads_id);
      ad.setAdListener(new AdListener() {
         @Override
         public void onAdClosed() {
            super.onAdClosed();
            // Clearing after running keeps a later close from repeating the callback.
            if (AdUtils.this.to_run != null) {
               AdUtils.this.to_run.run();
               AdUtils.this.to_run = null;
            }
         }

         @Override public void onAdClicked() {
            super.onAdClicked();
         }

         @Override public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
         }

         @Override public void onAdImpression() {
            super.onAdImpression();
         }

         @Override public void onAdLeftApplication() {
            super.onAdLeftApplication();
         }

         @Override public void onAdLoaded() {
            super.onAdLoaded();
         }

         @Override public void onAdOpened() {
            super.onAdOpened();
         }

         @Override protected Object clone() throws CloneNotSupportedException {return super.clone();}
      });
      return ad;
   }

   /**
    * The category is both the targeting value and the map tag, so only an ad registered under that
    * same name is loaded, and an unknown category is ignored.
    */
   public void requestNewInterstitial(String category) {
      PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
      builder
              .addCustomTargeting("category", category)
              .build();
      if (ads.containsKey(category)) {
         ((PublisherInterstitialAd) ads.get(category)).loadAd(builder.build());
      }
   }
}
