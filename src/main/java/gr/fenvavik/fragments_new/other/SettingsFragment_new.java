/*
 * Settings screen fragment that shows summary rows for the selected categories and the enabled
 * notification digests, plus entries for about, walkthroughs, terms, rating and contact.
 * onCreateView inflates the layout, binds each row and label to a field, and registers the
 * fragment itself as their click listener; onClick then routes by view id. On every onResume the
 * screen is logged to analytics, and initUi rebuilds the title, the back-arrow toolbar icon and
 * both summaries. Because of that rebuild, values changed in screens opened from here show when
 * the user returns. Each click logs an analytics event before starting the target activity or
 * intent.
 */
package gr.fenvavik.fragments_new.other;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.syvitro.fragments.SyvitroSupportFragment;
import co.syvitro.views.SyvitroTextView;

import com.balysv.materialmenu.MaterialMenuDrawable;

import gr.fenvavik.R;
import gr.fenvavik.activities.SettingsMainActivity;
import gr.fenvavik.activities.WalkThroughsActivity;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.helper.PaloStatics;
import gr.fenvavik.helper.SharedPreferencesHelper;
import gr.fenvavik.models.db.Category;

import java.util.ArrayList;

public class SettingsFragment_new extends SyvitroSupportFragment implements View.OnClickListener {


    private ImageView imgNav;
    /**
     * These views are bound in onCreateView and stay null until it has run; initUi and the summary
     * setters read them, which relies on onResume following onCreateView in the fragment
     * lifecycle.
     */
    private SyvitroTextView titleTextView, categoriesCounterTextView, categoriesTitleTextView, notificationsInfoTextView, notificationsTitleTextView, aboutTextView, walkthroughsTextView, termsTextView, contactTextView;
    private LinearLayout categoriesLayout, notificationsLayout, aboutLayout, termsLayout, walkthroughsLayout, contactLayout, rateusLayout;


    public SettingsFragment_new() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty argument Bundle, so getArguments() returns a non-null Bundle with no keys.
     */
    public static SettingsFragment_new newInstance() {
        SettingsFragment_new fragment = new SettingsFragment_new();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from any screen opened from here records another
        // SETTINGS screen view.
        AnalyticsHelper.logScreenWithExtra(getLifecycleActivity(), AnalyticsHelper.Screen.SETTINGS, null);
        // Runs on every resume rather than once in onCreateView, so the category and digest
        // summaries are read again after the user edits them elsewhere.
        initUi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_settings, container, false);
        // Every id below must exist in fragment_new_settings; a missing one leaves its field null,
        // and the matching setOnClickListener call below then throws NullPointerException.
        titleTextView = view.findViewById(R.id.txtv_title);
        categoriesLayout = view.findViewById(R.id.linlay_settings_categories);
        categoriesCounterTextView = view.findViewById(R.id.txtv_categories_info);
        categoriesTitleTextView = view.findViewById(R.id.txtv_categories_title);
        notificationsLayout = view.findViewById(R.id.linlay_settings_notifications);
        notificationsInfoTextView = view.findViewById(R.id.txtv_notifications_info);
        notificationsTitleTextView = view.findViewById(R.id.txtv_notifications_title);
        aboutTextView = view.findViewById(R.id.txtv_about);
        walkthroughsTextView = view.findViewById(R.id.txtv_walkthroughs);
        termsTextView = view.findViewById(R.id.txtv_terms);
        contactTextView = view.findViewById(R.id.txtv_contact);
        aboutLayout = view.findViewById(R.id.linlay_settings_about);
        walkthroughsLayout = view.findViewById(R.id.linlay_settings_walkthroughs);
        termsLayout = view.findViewById(R.id.linlay_settings_terms);
        contactLayout = view.findViewById(R.id.linlay_settings_contact);
        rateusLayout = view.findViewById(R.id.linlay_settings_rate_us);
        imgNav = view.findViewById(R.id.imgv_toolbar_icon);

        // Each row layout and the text views inside it get the same listener, so a tap on a label
        // or on its row reaches the same case in onClick.
        rateusLayout.setOnClickListener(this);
        categoriesLayout.setOnClickListener(this);
        categoriesCounterTextView.setOnClickListener(this);
        categoriesTitleTextView.setOnClickListener(this);
        notificationsLayout.setOnClickListener(this);
        notificationsInfoTextView.setOnClickListener(this);
        notificationsTitleTextView.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        walkthroughsLayout.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        aboutTextView.setOnClickListener(this);
        walkthroughsTextView.setOnClickListener(this);
        termsTextView.setOnClickListener(this);
        contactTextView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    private void initUi() {
        setCategoriesInfo();
        setNotificationsInfo();

        titleTextView.setText(R.string.title_settings);

        // A new drawable and a new click listener are built on each resume; the icon is a white,
        // thin-stroke arrow with touch feedback drawing turned off.
        MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(getLifecycleActivity(), Color.WHITE,
                MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        materialMenu.setNeverDrawTouch(true);
        imgNav.setImageDrawable(materialMenu);

        imgNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole hosting activity rather than popping a fragment from a back
                // stack.
                getLifecycleActivity().finish();
            }
        });

    }

    private void setCategoriesInfo() {
        int categories_count = Category.getSelectedCategoriesCount();
        // The count both selects the plural form and fills the string's format argument, so a
        // count of 3 picks the form the locale uses for 3 and inserts 3 into it.
        String categoriesText = getResources().getQuantityString(R.plurals.settings_categories, categories_count, categories_count);
        categoriesCounterTextView.setText(categoriesText);
    }

    private void setNotificationsInfo() {
        // Collects the label of each enabled digest in the fixed order morning, midday, noon,
        // reading one stored flag per digest.
        ArrayList<String> digestsList = new ArrayList<String>();
        if (SharedPreferencesHelper.getMorningNotificationStatus(getLifecycleActivity()))
            digestsList.add(getString(R.string.digest_completed_morning));
        if (SharedPreferencesHelper.getMiddayNotificationStatus(getLifecycleActivity()))
            digestsList.add(getString(R.string.digest_completed_midday));
        if (SharedPreferencesHelper.getNoonNotificationStatus(getLifecycleActivity()))
            digestsList.add(getString(R.string.digest_completed_noon));

        String wellFormedDigests = "";
        for (int i = 0; i < digestsList.size(); i++) {
            // Only the last entry is written without a separator, which gives a comma-separated
            // list: labels A and B produce "A, " at i=0 and then "A, B" at i=1. With no digest
            // enabled the loop never runs, and the label is set to an empty string.
            if ((i == 0 && digestsList.size() == 1) || i == digestsList.size() - 1) {
                wellFormedDigests += digestsList.get(i);
            } else {
                wellFormedDigests += digestsList.get(i) + ", ";
            }
        }
        notificationsInfoTextView.setText(wellFormedDigests);
    }

    @Override
    public void onClick(View v) {

        // Routes on the clicked view id; an id with no case does nothing here, and the toolbar
        // icon has its own listener.
        switch (v.getId()) {
            case R.id.linlay_settings_categories:
            case R.id.txtv_categories_title:
            case R.id.txtv_categories_info:
                AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), AnalyticsHelper.Screen.SETTINGS, AnalyticsHelper.Action.EDIT_CATEGORIES, null, null);
                SettingsMainActivity.show(getLifecycleActivity(), PaloStatics.ACTION_SETTINGS_CATEGORIES);
                break;
            case R.id.linlay_settings_notifications:
            case R.id.txtv_notifications_title:
            case R.id.txtv_notifications_info:
                AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), AnalyticsHelper.Screen.SETTINGS, AnalyticsHelper.Action.EDIT_NOTIFICATIONS, null, null);
                SettingsMainActivity.show(getLifecycleActivity(), PaloStatics.ACTION_SETTINGS_NOTIFICATIONS);
                break;
            case R.id.linlay_settings_walkthroughs:
            case R.id.txtv_walkthroughs:
                AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), AnalyticsHelper.Screen.SETTINGS, AnalyticsHelper.Action.VIEW_WALKTHROUGHS, null, null);
                WalkThroughsActivity.show(getLifecycleActivity(), false);
                break;
            case R.id.linlay_settings_terms:
            case R.id.txtv_terms:
                AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), AnalyticsHelper.Screen.SETTINGS, AnalyticsHelper.Action.VIEW_TERMS, null, null);
                // Terms is the only branch that also records a screen view, for TERMS, in addition
                // to the event.
                AnalyticsHelper.logScreenWithExtra(getLifecycleActivity(), AnalyticsHelper.Screen.TERMS, null);
                SettingsMainActivity.show(getLifecycleActivity(), PaloStatics.ACTION_SETTINGS_TERMS);
                break;
            case R.id.linlay_settings_rate_us:
            case R.id.txtv_rate_us:
                AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), AnalyticsHelper.Screen.SETTINGS, AnalyticsHelper.Action.RATE_US, null, null);
                // The app's own package name identifies its store listing in both the market URI
                // and the web fallback.
                final String appPackageName = getLifecycleActivity().getPackageName();
                try {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                    // NO_HISTORY keeps the store activity out of the history once the user leaves
                    // it, and NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(goToMarket);
                } catch (android.content.ActivityNotFoundException anfe) {
                    // Reached when no installed app handles the market scheme; the same listing is
                    // then opened as a web page. If nothing handles that either, the exception
                    // from this call leaves onClick.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;
            case R.id.linlay_settings_about:
            case R.id.txtv_about:
                AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), AnalyticsHelper.Screen.SETTINGS, AnalyticsHelper.Action.VIEW_ABOUT, null, null);
                SettingsMainActivity.show(getLifecycleActivity(), PaloStatics.ACTION_SETTINGS_ABOUT);
                break;
            case R.id.linlay_settings_contact:
            case R.id.txtv_contact:
                AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), AnalyticsHelper.Screen.SETTINGS, AnalyticsHelper.Action.SEND_EMAIL, null, null);
                // FLAG_ACTIVITY_NEW_TASK starts the page in its own task.
                Intent contactHTTPIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://digest.newsapp.example#contact"));
                contactHTTPIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Pins the intent to one browser package first; startActivity throws
                // ActivityNotFoundException when that package is not installed, and that triggers
                // the retry below.
                contactHTTPIntent.setPackage("com.android.chrome");
                try {
                    getLifecycleActivity().startActivity(contactHTTPIntent);
                } catch (ActivityNotFoundException ex) {
                    // Chrome browser presumably not installed, so allow user to choose instead
                    contactHTTPIntent.setPackage(null);
                    // With the package cleared, the system resolves any app that can view the URL
                    // and shows a chooser if several can.
                    getLifecycleActivity().startActivity(contactHTTPIntent);
                }
                break;
        }
    }


}
