/*
 * Lets the user pick news categories from a grid and saves the picks. Each resume runs
 * fetchCategories, which shows the wheel and sends the request; onSuccess then builds the grid
 * from Category.getCategories(), and onFailure shows the error and logs an analytics event. Taps
 * toggle each Category's selected flag in the list the adapter holds, and the continue icon goes
 * through promptSave to saveCategories, which writes the list in one transaction and finishes the
 * activity. The fromMenu argument picks the analytics screen name and whether the back arrow
 * shows, and scroll direction slides the toolbar in and out.
 */
package gr.fenvavik.fragments.news;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import co.syvitro.fragments.SyvitroSupportFragment;
import co.syvitro.views.HeaderGridView;
import co.syvitro.views.ProgressWheel;
import co.syvitro.views.SyvitroTextView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;
import com.nineoldandroids.view.ViewPropertyAnimator;

import gr.fenvavik.R;
import gr.fenvavik.adapters.CategoriesAdapter;
import gr.fenvavik.enumerations.RequestType;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.helper.SharedPreferencesHelper;
import gr.fenvavik.interfaces.OnFragmentInteractionListener;
import gr.fenvavik.io.RequestManager;
import gr.fenvavik.io.ResponseHandlerInterface;
import gr.fenvavik.models.PaloModelOllieSerializable;
import gr.fenvavik.models.db.Category;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import ollie.Ollie;

public class CategoriesFragment extends SyvitroSupportFragment implements ScrollDirectionListener, ResponseHandlerInterface,
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Bundle key for the flag that newInstance stores and onCreate reads into fromMenu.
     */
    private static final String ARG_MENU = "CategoriesFragment:menu";

    private Toolbar toolbar;
    private ImageView refreshImageView;
    private RelativeLayout errorLayout;
    private ProgressWheel progress;
    private HeaderGridView categoriesGrid;
    private RelativeLayout infoLayout;
    private SyvitroTextView infoTextView;
    private SyvitroTextView titleTextView;
    private ImageView continueImageView;
    private RelativeLayout toolbarLayout;

    private MaterialMenuDrawable mmd;

    private FloatingActionButton fab;
    /**
     * Toolbar state last requested through toggle; starts true because the toolbar begins in
     * place.
     */
    private boolean mVisible = true;
    /**
     * Null when the host activity does not implement OnFragmentInteractionListener, and again
     * after onDetach.
     */
    private OnFragmentInteractionListener listener;

    private List<Category> categories;

    private CategoriesAdapter adapter;

    /**
     * Stays false when the argument is missing, which picks the initial-setup screen name and
     * shows the back arrow.
     */
    private boolean fromMenu;

    public CategoriesFragment() {
    }

    public static CategoriesFragment newInstance(boolean viaMenu) {
        final CategoriesFragment f = new CategoriesFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_MENU, viaMenu);

        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(ARG_MENU)) {
                fromMenu = bundle.getBoolean(ARG_MENU);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        initToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so each return to the screen shows the wheel and, on a non-empty
        // result, rebuilds the list and adapter from Category.getCategories().
        fetchCategories();
    }

    private void fetchCategories() {
        showLoading();
        RequestManager.getInstance(getLifecycleActivity()).getCategories(
                getLifecycleActivity(),
                new WeakReference<ResponseHandlerInterface>(this)
        );
    }

    @Override
    public void onPause() {
        // Cancels a pending categories request so its callbacks do not reach a paused fragment;
        // onResume sends a new one anyway.
        RequestManager.getInstance(getLifecycleActivity()).cancelRequestWithTag(RequestType.CATEGORIES_LIST.toString());
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen name depends on how the fragment was opened: from the menu, or as the initial
        // setup.
        if (fromMenu) {
            AnalyticsHelper.logScreenWithExtra(
                    getLifecycleActivity(),
                    "EDIT_CATEGORIES",
                    null);
        } else {
            AnalyticsHelper.logScreenWithExtra(
                    getLifecycleActivity(),
                    "EDIT_CATEGORIES_INITIAL",
                    null);
        }
    }

    private void initToolbar() {

        mmd = new MaterialMenuDrawable(getLifecycleActivity(), Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        mmd.setIconState(MaterialMenuDrawable.IconState.ARROW);
        mmd.setNeverDrawTouch(true);

        ImageView navigationImageView = toolbar.findViewById(R.id.imgv_navigation);

        // Opened from the menu, the arrow is hidden; otherwise tapping it reaches onClick, which
        // calls onBackPressed.
        if (!fromMenu) {
            navigationImageView.setImageDrawable(mmd);
            navigationImageView.setOnClickListener(this);
            navigationImageView.setVisibility(ImageView.VISIBLE);
        } else {
            navigationImageView.setVisibility(ImageView.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the container for layout params without attaching to it; the fragment manager
        // attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        errorLayout = view.findViewById(R.id.rellay_error);
        refreshImageView = view.findViewById(R.id.imgv_error_refresh);
        toolbar = view.findViewById(R.id.toolbar);
        progress = view.findViewById(R.id.progress_wheel);
        categoriesGrid = view.findViewById(R.id.gridv_categories);
        continueImageView = toolbar.findViewById(R.id.imgv_continue);
        titleTextView = toolbar.findViewById(R.id.txtv_title);
        infoLayout = view.findViewById(R.id.rellay_info);
        infoTextView = view.findViewById(R.id.txtv_info);
        toolbarLayout = view.findViewById(R.id.rellay_toolbar);

        // -- Apply empty padding to the top
        Toolbar padding = new Toolbar(getLifecycleActivity());
        padding.setBackgroundColor(Color.TRANSPARENT);

        // The header takes the toolbar's minimum height less padding_small, pushing the first row
        // of the grid down by about the toolbar's height. Example: a 168 px minimum height and 24
        // px padding give a 144 px header; with a minimum height of 0 the header keeps its default
        // size.
        int toolbarHeight = ViewCompat.getMinimumHeight(toolbar);

        if (toolbarHeight > 0) {
            padding.setMinimumHeight((int) getResources().getDimension(R.dimen.padding_xlarge));
            padding.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    (int) (toolbarHeight - getResources().getDimension(R.dimen.padding_small))));
        }

        // Added with isSelectable false; its cells still count in item positions, which
        // onItemClick offsets by 2.
        categoriesGrid.addHeaderView(padding, null, false);

        categoriesGrid.setOnItemClickListener(this);

        // The floating button lives in the activity layout and may be absent; when present it
        // reports scroll direction to onScrollUp and onScrollDown, and the listener animates the
        // menu icon to the burger state.
        fab = getLifecycleActivity().findViewById(R.id.btn_menu);

        if (fab != null) {
            fab.attachToListView(categoriesGrid, this);
            listener.animate(MaterialMenuDrawable.IconState.BURGER);
        }

        titleTextView.setText(R.string.title_categories);

        continueImageView.setOnClickListener(this);

        refreshImageView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onScrollDown() {
        // Scrolling down shows the toolbar and scrolling up hides it.
        toggle(true);
    }

    @Override
    public void onScrollUp() {
        toggle(false);
    }

    private void toggle(final boolean visible) {

        // Calls that ask for the current state are ignored, so an animation starts only on a
        // change.
        if (mVisible != visible) {

            // The height of the toolbar's container is the slide distance, while the toolbar
            // itself is the view that moves.
            int height = toolbarLayout.getHeight();

            if (height == 0) {
                // Not laid out yet: retry once the toolbar is about to draw
                ViewTreeObserver observer = toolbar.getViewTreeObserver();
                // With a dead observer the code falls through with height 0, records the new state
                // and animates to translation 0.
                if (observer.isAlive()) {
                    observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            ViewTreeObserver currentObserver = toolbar.getViewTreeObserver();
                            if (currentObserver.isAlive()) {
                                currentObserver.removeOnPreDrawListener(this);
                            }
                            // Retries with the same target; if the height is still 0, another
                            // listener is added.
                            toggle(visible);
                            return true;
                        }
                    });
                    return;
                }
            }
            // Recorded only now, so the retry from the pre-draw listener still finds the change.
            mVisible = visible;

            // Hiding moves the toolbar up by the full height, so a height of 168 gives -168;
            // showing returns it to 0, each over 200 ms.
            int translationY = visible ? 0 : -height;
            ViewPropertyAnimator.animate(toolbar).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200).translationY(translationY);
        }
    }

    @Override
    public void onSuccess(RequestType requestType, PaloModelOllieSerializable responseObject) {

        // The wheel is cleared first; showData or showError then sets the final state of the grid
        // and the other views.
        progress.setVisibility(View.GONE);
        categoriesGrid.setVisibility(View.VISIBLE);

        if (requestType == RequestType.CATEGORIES_LIST) {
            // The grid is filled from Category.getCategories(), and responseObject is not read
            // here.
            categories = Category.getCategories();
            final int categoriesSize = categories == null ? 0 : categories.size();
            if (categoriesSize > 0) {
                adapter = new CategoriesAdapter(getLifecycleActivity(), categories);
                categoriesGrid.setAdapter(adapter);
                showData();
                return;
            } else {
                showError(new VolleyError());
            }
        }
        // Any other request type, or an empty list, ends in the generic error message.
        showError(new VolleyError());

    }

    @Override
    public void onFailure(RequestType requestType, VolleyError error) {
        showError(error);

        HashMap<Integer, String> customDimensionAndMetric = new HashMap<>();

        // Empty text is used when the error or its message is null.
        String errMsg = error != null && error.getMessage() != null ? error.getMessage().toString() : "";

        // The event records the request type and message under CRASH_LOG.
        customDimensionAndMetric.put(AnalyticsHelper.ExtraValue.CRASH_LOG, "Request failed for type:" + requestType.toString() + " and with errormsg:" + errMsg);

        AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "EXCEPTION_LOG", "CategoriesFragment." + "java",
                null, customDimensionAndMetric);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions include the header's cells, and subtracting 2 maps them to list indexes: a tap
        // at position 2 toggles the category at index 0.
        Category category = categories.get(position - 2);
        category.setSelected(!category.getSelected());

        // Redraws the cells to show the new flag; any info or warning banner is hidden on each
        // tap.
        adapter.notifyDataSetChanged();

        hideInfoLayout();
    }

    private void promptSave() {
        // Counts selected entries; a null list counts as 0.
        int countSelected = 0;

        if (categories != null) {
            for (Category category : categories) {
                if (category.getSelected()) {
                    if (category.getSelected()) {
                        countSelected++;
                    }
                }
            }
        }

        // At least two selections are needed: one or none shows the warning, two or more save and
        // close.
        if (countSelected > 1) {
            saveCategories();
        } else {
            showWarning();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgv_continue:
                promptSave();
                break;
            case R.id.imgv_error_refresh:
                fetchCategories();
                break;
            case R.id.imgv_navigation:
                getLifecycleActivity().onBackPressed();
                break;
        }
    }

    /**
     * Persists the category selections in a single transaction and closes the activity.
     */
    private void saveCategories() {
        // If a save throws, setTransactionSuccessful is skipped and the exception is dropped;
        // endTransaction in finally closes the transaction in every case, and the activity
        // finishes either way.
        try {
            Ollie.getDatabase().beginTransaction();
            for (Category category : categories) {
                category.save();
            }
            Ollie.getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            Ollie.getDatabase().endTransaction();
        }

        getLifecycleActivity().finish();
    }

    private void showInfo() {
        infoLayout.setBackgroundColor(getResources().getColor(R.color.info_background));
        infoTextView.setTextColor(getResources().getColor(R.color.text_dark));
        infoTextView.setText(R.string.news_stream_info);
        infoLayout.setVisibility(View.VISIBLE);
        // Records that the info was shown, so showData shows it only until this flag is set.
        SharedPreferencesHelper.setHasPresentedCategoriesInfo(getLifecycleActivity());
    }

    private void showWarning() {
        infoLayout.setBackgroundColor(getResources().getColor(R.color.warning_background));
        infoTextView.setTextColor(Color.WHITE);
        infoTextView.setText(R.string.news_stream_warning);
        infoLayout.setVisibility(View.VISIBLE);
    }

    private void hideInfoLayout() {
        infoLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        try {
            // Hosts that do not implement the interface leave listener null instead of failing
            // here.
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException ex) {
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();

        listener = null;
    }

    private void showLoading() {
        // The continue icon is hidden while loading and on error, so promptSave can be reached
        // only while data is on screen.
        continueImageView.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.VISIBLE);
        categoriesGrid.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showError(VolleyError error) {
        continueImageView.setVisibility(View.INVISIBLE);
        errorLayout.setVisibility(View.VISIBLE);

        SyvitroTextView errorTextView = errorLayout.findViewById(R.id.txtv_error_text);

        if ((error != null)) {
            if ((error instanceof NetworkError) || (error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                errorTextView.setText(R.string.error_connectivity);
            } else {
                errorTextView.setText(R.string.error_generic);
            }
        } else {
            errorTextView.setText(R.string.error_generic);
        }

        progress.setVisibility(View.GONE);
        categoriesGrid.setVisibility(View.GONE);
    }

    private void showData() {
        continueImageView.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        categoriesGrid.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);

        // The info banner appears on the first successful load only, since showInfo sets the flag
        // read here.
        if (!SharedPreferencesHelper.getHasPresentedCategoriesInfo(getLifecycleActivity())) {
            showInfo();
        }
    }
}
