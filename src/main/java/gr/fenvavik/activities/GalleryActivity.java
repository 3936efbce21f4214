/*
 * Shows a swipeable full-screen list of multimedia items passed in the launching intent, with a
 * caption area for the current item. onCreate looks up the views. handleIntent then reads the
 * start page and the item list, attaches a GalleryAdapter that inflates one zoomable image view
 * per page, selects the start page and fills the caption. Each later page selection refreshes the
 * title, the origin and the position and count labels through setInfo, and logs an analytics event
 * for the item's cluster.
 */
package gr.fenvavik.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.syvitro.activities.SyvitroActivity;
import co.syvitro.views.SyvitroTextView;
import co.syvitro.views.zoomable.ZoomableDraweeView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;

import gr.fenvavik.R;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.helper.UtilitiesHelper;
import gr.fenvavik.models.db.Cluster;
import gr.fenvavik.models.db.Multimedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity class representing the single Multimedia View.
 * 
 * 
 */
public class GalleryActivity extends SyvitroActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	/**
	 * Integer Extra for the page to load.
	 * 
	 */
	public static final String ARG_PAGE = "GalleryActivity:page";
	/**
	 * ArrayList<Multimedia> Extra for the multimedia to show.
	 * 
	 */
	public static final String ARG_CLUSTER_MULTIMEDIA = "GalleryActivity:multimedia";
	
	// fields
	private int page;
	/**
	 * Stays null unless the launching intent carries ARG_CLUSTER_MULTIMEDIA; in that case no
	 * adapter or listener is set.
	 */
	private ArrayList<Multimedia> multimedia;
	private LayoutInflater inflater;
	
	// views
	private ViewPager vpGallery;
	private SyvitroTextView titleTextView;
	private SyvitroTextView originTextView;
	private SyvitroTextView pageTextView;
	private SyvitroTextView sizeTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.colorPrimary));
		setContentView(R.layout.activity_gallery);
		
		inflater = getLayoutInflater();
		
		vpGallery = findViewById(R.id.view_pager);
		
		titleTextView = findViewById(R.id.txtv_title);
		originTextView = findViewById(R.id.txtv_origin);
		pageTextView = findViewById(R.id.txtv_multimedia_page);
		sizeTextView = findViewById(R.id.txtv_multimedia_size);
		
		// Must run after the views are found, because it attaches the adapter and writes the
		// caption text.
		handleIntent();
	}

	private void handleIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra(ARG_PAGE)) {
				page = intent.getIntExtra(ARG_PAGE, 0);
			}
			if (intent.hasExtra(ARG_CLUSTER_MULTIMEDIA)) {
				multimedia = (ArrayList<Multimedia>) intent.getSerializableExtra(ARG_CLUSTER_MULTIMEDIA);
				if (multimedia != null) {
					vpGallery.setAdapter(new GalleryAdapter(multimedia));
					// The listener is added after setCurrentItem, so the start page does not reach
					// onPageSelected; setInfo is called directly to fill the caption, and no
					// multimedia event is logged for the first page.
					vpGallery.setCurrentItem(page);
					vpGallery.setOnPageChangeListener(this);
					setInfo(page);
				}
			}
		}
	}

	private void setInfo(int position) {
		// position must be a valid index; a null element leaves every caption unchanged.
		final Multimedia m = multimedia.get(position);
		if (m != null) {
			if(!UtilitiesHelper.isEmpty(m.getTitle())){
			    titleTextView.setText(m.getTitle());
			}

			// An empty origin clears the text view, so it does not show the previous item's origin.
			if(!UtilitiesHelper.isEmpty(m.getOrigin())){
			    originTextView.setText(m.getOrigin());
			} else {
			    originTextView.setText("");
			}
			// Set again without the empty check, so the title always ends as the item's own title,
			// and a null title shows as empty text.
			titleTextView.setText(m.getTitle());

			// Example: position 2 in a list of 5 shows 3 and 5.
			pageTextView.setText(Integer.toString(position + 1));
			sizeTextView.setText(Integer.toString(multimedia.size()));
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	// adapter
	private class GalleryAdapter extends PagerAdapter {

		/**
		 * The same list as the activity's field, handed in by handleIntent.
		 */
		private List<Multimedia> multimedia;

		public GalleryAdapter(List<Multimedia> multimedia) {

			this.multimedia = multimedia;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			final Multimedia multimedia = this.multimedia.get(position);
            ZoomableDraweeView mainImage ;
            // Inflated without a parent; container.addView below gives it MATCH_PARENT layout
            // params.
            View view = inflater.inflate(R.layout.layout_gallery, null);
			mainImage = view.findViewById(R.id.imgv_multimedia);



			try {
				// The page loads the item's thumbnail URI; Uri.parse throws on a null thumbnail,
				// and the catch below then leaves the view without a controller.
				final Uri intermediateImageUri = Uri.parse((this.multimedia.get(position).getThumbnail()));
				if(intermediateImageUri != null) {
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(intermediateImageUri).build();
                    mainImage.setController(controller);


                    // FIT_CENTER scales the whole image to fit inside the page and keeps its
                    // aspect ratio.
                    GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(container.getResources())
                            .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                            .build();

                    mainImage.setHierarchy(hierarchy);


                }

			}
			catch (Exception e) {
			}
			// The inflated view itself is the page key: isViewFromObject matches it by identity
			// and destroyItem removes it.
			container.addView(view, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView((View) object);
		}

		@Override
		public int getCount() {

			return multimedia.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}
	}

	@Override
	public void onClick(View view) {
		
		if (view.getId() == R.id.imgv_multimedia) {			
			// The view's tag must be a String, otherwise this cast throws ClassCastException.
			UtilitiesHelper.showMultimedia(this, (String) view.getTag());
		}
	}

	private void logMultimediaEvent(int position) {

		// The cluster comes from the gallery item, but the type is read from the cluster's own
		// multimedia list at the same position, so that list needs at least position + 1 entries
		// in the same order.
		Cluster cluster = multimedia.get(position).getCluster();
		if (cluster != null) {
			HashMap<Integer,String> extra = new HashMap <> ();
			extra.put(AnalyticsHelper.ExtraValue.CATEGORY, cluster.getCategory());
			extra.put(AnalyticsHelper.ExtraValue.CLUSTER_ID, cluster.getCluster_id());
			extra.put(AnalyticsHelper.ExtraValue.TYPE,cluster.getMultimedia().get(position).getType());

			AnalyticsHelper.logEventWithExtra(this,"CLUSTER DETAILS","MULTIMEDIA_SCROLLING",null,extra);

		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		setInfo(position);
		logMultimediaEvent(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
