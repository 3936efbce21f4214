/*
 * Binds remote images into views with two libraries: initDraweeView configures a Fresco
 * SimpleDraweeView, while initPicassoView and loadCategoryImage load through Picasso into a plain
 * ImageView. Each path falls back to a per-category failure drawable from LocalizedStatics when
 * the URL is empty or the load fails. initPicassoView also reports unexpected exceptions to
 * Crashlytics before it falls back.
 */
package gr.fenvavik.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import gr.fenvavik.R;
import gr.fenvavik.helper.LocalizedStatics;
import gr.fenvavik.helper.UtilitiesHelper;

public class ImageProvider {

  public static void initDraweeView(Context context, SimpleDraweeView draweeView, String imageUrl,
      String categorySlug) {
    if (!UtilitiesHelper.isEmpty(imageUrl)) {
      // Passing the view's current controller lets Fresco reuse it rather than build a fresh one
      // on every bind.
      draweeView.setController(Fresco.newDraweeControllerBuilder()
          .setOldController(draweeView.getController())
          .setUri(Uri.parse(imageUrl))
          .build());
    } else {
      // With no URI there is nothing to fetch, so the view shows the placeholder set in the
      // hierarchy below.
      draweeView.setController(Fresco.newDraweeControllerBuilder()
          .build());
    }
    GenericDraweeHierarchyBuilder builder =
        new GenericDraweeHierarchyBuilder(context.getResources());
    // The failure image is cropped to fill the view, while the no-image logo placeholder is only
    // shrunk to fit.
    GenericDraweeHierarchy hierarchy = builder
        .setFailureImage(context.getResources().getDrawable(
            LocalizedStatics.getFailureImage(categorySlug)), ScalingUtils.ScaleType.CENTER_CROP)
        .setPlaceholderImage(context.getResources().getDrawable(R.drawable.img_logo_no_image),
            ScalingUtils.ScaleType.CENTER_INSIDE)
        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
        .build();
    draweeView.setHierarchy(hierarchy);
  }

  public static void initPicassoView(final Context context, final ImageView view, final String url,
      final String category_slug) {
    try {
      // Clearing first keeps a reused view from showing its previous image while the new one
      // loads.
      view.setImageDrawable(null);
      if (!UtilitiesHelper.isEmpty(url)) {
        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4 and drops alpha; fit() resizes
        // to the view's measured size.
        Picasso.with(context).load(Uri.parse(url))
            .config(Bitmap.Config.RGB_565)
            .fit().centerCrop()
            .into(view, new Callback() {
              @Override
              public void onSuccess() {
              }

              @Override
              public void onError() {
                Picasso.with(context).
                    load(LocalizedStatics.getFailureImage(category_slug))
                    .fit().centerCrop().into(view);
              }
            });
      } else {
        loadFallbackUrl(context, view, category_slug);
      }
    } catch (Exception ex) {
      // Only a non-empty URL is logged, with the exception message prefixed when there is one, so
      // message "timeout" and URL u log as "timeout u".
      if (!UtilitiesHelper.isEmpty(url)) {
        String loggedUrl = url;
        if (!UtilitiesHelper.isEmpty(ex.getMessage())) {
          loggedUrl = ex.getMessage() + " " + loggedUrl;
        }
        Crashlytics.logException(new Exception(loggedUrl));
      }
      loadFallbackUrl(context, view, category_slug);
    }
  }

  /**
   * Returns 0 when no drawable with that name exists in this app's package.
   */
  int getResourceId(final Context context, String pVariableName) {
    return context.getResources().getIdentifier(pVariableName, "drawable", context.getPackageName());
  }

  public static void loadCategoryImage(final Context context, final ImageView view,
      final String url,
      final String category_slug) {
    view.setImageDrawable(null);
    // Builds whose package name contains "bulgaria" never load the URL and always get the category
    // failure drawable; for the rest, error() covers a failed download.
    if (!UtilitiesHelper.isEmpty(url) && !context.getPackageName().contains("bulgaria")) {
      Picasso.with(context).load(Uri.parse(url)).
          error(LocalizedStatics.getFailureImage(category_slug))
          .fit().centerCrop().
          into(view);
    } else {
      Picasso.with(context).
          load(LocalizedStatics.getFailureImage(category_slug))
          .fit().centerCrop().
          into(view);
    }
  }

  private static void loadFallbackUrl(final Context context, final ImageView view,
      final String category_slug) {
    // Swallowing exceptions here lets initPicassoView's catch block call this without throwing a
    // second time.
    try {
      Picasso.with(context).load(LocalizedStatics.getFailureImage(category_slug)).
          fit().centerCrop().into(view);
    } catch (Exception ex) {
    }
  }
}
