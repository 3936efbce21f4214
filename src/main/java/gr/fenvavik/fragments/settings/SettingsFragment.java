/*
 * Shows the main settings list, whose rows lead to category editing, notification editing, about,
 * walkthroughs, terms and a contact email. Views are bound in onCreateView, and this fragment is
 * registered as their click listener there. On each onResume the screen is logged and initUi
 * reloads the followed-category count and the enabled digests from the database and shared
 * preferences, so changes made in the screens it opens show up on return. All clicks go through
 * one switch that logs an analytics event and then starts the matching screen or action.
 */
package gr.fenvavik.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.syvitro.fragments.SyvitroSupportFragment;
import co.syvitro.views.SyvitroTextView;

import gr.fenvavik.R;
import gr.fenvavik.activities.SettingsMainActivity;
import gr.fenvavik.activities.WalkThroughsActivity;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.helper.PaloStatics;
import gr.fenvavik.helper.SharedPreferencesHelper;
import gr.fenvavik.helper.UtilitiesHelper;
import gr.fenvavik.models.db.Category;

import java.util.ArrayList;

public class SettingsFragment extends SyvitroSupportFragment implements View.OnClickListener {

    private SyvitroTextView titleTextView;
    private LinearLayout categoriesLayout;
    private SyvitroTextView categoriesCounterTextView;
    private SyvitroTextView categoriesTitleTextView;
    private LinearLayout notificationsLayout;
    private SyvitroTextView notificationsInfoTextView;
    private SyvitroTextView notificationsTitleTextView;
    private LinearLayout aboutLayout;
    private LinearLayout walkthroughsLayout;
    private LinearLayout termsLayout;
    private LinearLayout contactLayout;
    private SyvitroTextView aboutTextView;
    private SyvitroTextView walkthroughsTextView;
    private SyvitroTextView termsTextView;
    private SyvitroTextView contactTextView;

    /**
     * An empty Bundle is attached; no arguments are stored in it or read back.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsHelper.logScreenWithExtra(getLifecycleActivity(), "SETTINGS", null);

        // Needs the views from onCreateView, which the fragment lifecycle runs before onResume.
        initUi();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_settings, container, false);

        titleTextView = fragmentView.findViewById(R.id.txtv_title);
        categoriesLayout = fragmentView.findViewById(R.id.linlay_settings_categories);
        categoriesCounterTextView = fragmentView.findViewById(R.id.txtv_categories_info);
        categoriesTitleTextView = fragmentView.findViewById(R.id.txtv_categories_title);
        notificationsLayout = fragmentView.findViewById(R.id.linlay_settings_notifications);
        notificationsInfoTextView = fragmentView.findViewById(R.id.txtv_notifications_info);
        notificationsTitleTextView = fragmentView.findViewById(R.id.txtv_notifications_title);
        aboutTextView = fragmentView.findViewById(R.id.txtv_about);
        walkthroughsTextView = fragmentView.findViewById(R.id.txtv_walkthroughs);
        termsTextView = fragmentView.findViewById(R.id.txtv_terms);
        contactTextView = fragmentView.findViewById(R.id.txtv_contact);
        aboutLayout = fragmentView.findViewById(R.id.linlay_settings_about);
        walkthroughsLayout = fragmentView.findViewById(R.id.linlay_settings_walkthroughs);
        termsLayout = fragmentView.findViewById(R.id.linlay_settings_terms);
        contactLayout = fragmentView.findViewById(R.id.linlay_settings_contact);

        // Each row's layout and the text views inside it are registered separately, so a tap
        // reaches onClick whichever of them receives it. onClick then maps every id of one row to
        // the same action.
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

        return fragmentView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * The order of these steps does not matter, because each one writes only its own text view.
     */
    private void initUi() {
        setCategoriesInfo();
        setNotificationsInfo();
        titleTextView.setText(R.string.title_settings);
    }

    private void setCategoriesInfo() {

        // Counted again on every resume, so the label follows edits made in the categories screen.
        final int numberOfFollowedCategories = Category.getSelectedCategoriesCount();

        // The count is passed twice: once to pick the plural form for the locale, and once as the
        // format argument. This lets a count of 1 and a count of 3 get different wording with the
        // number placed inside.
        final String wellFormedPlurals = getResources().getQuantityString(R.plurals.settings_categories, numberOfFollowedCategories, numberOfFollowedCategories);
        categoriesCounterTextView.setText(wellFormedPlurals);

    }

    private void setNotificationsInfo() {
        // Collects the label of each enabled digest in the fixed order morning, midday, noon; the
        // order of these checks is the order shown on screen.
        ArrayList<String> digestsList = new ArrayList<String>();

        if (SharedPreferencesHelper.getMorningNotificationStatus(getLifecycleActivity())) {
            digestsList.add(getString(R.string.digest_completed_morning));
        }

        if (SharedPreferencesHelper.getMiddayNotificationStatus(getLifecycleActivity())) {
            digestsList.add(getString(R.string.digest_completed_midday));
        }

        if (SharedPreferencesHelper.getNoonNotificationStatus(getLifecycleActivity())) {
            digestsList.add(getString(R.string.digest_completed_noon));
        }

        String wellFormedDigests = "";

        // Joins the labels with a comma and a space and leaves the separator off the last one.
        // With morning and noon on, the loop appends the morning label plus ", " at i 0, then the
        // noon label alone at i 1. With none on, nothing is appended.
        for (int i = 0; i < digestsList.size(); i++) {
            if ((i == 0 && digestsList.size() == 1) || i == digestsList.size() - 1) {
                wellFormedDigests += digestsList.get(i);
            } else {
                wellFormedDigests += digestsList.get(i) + ", ";
            }
        }

        notificationsInfoTextView.setText(wellFormedDigests);
    }

    @Override
    public void onClick(final View v) {
        // Rows with both a title and an info text list three ids here, and the other rows list
        // two. Adding a view to a row needs both a setOnClickListener in onCreateView and a case
        // here.
        switch (v.getId()) {
            case R.id.linlay_settings_categories:
            case R.id.txtv_categories_info:
            case R.id.txtv_categories_title:
                AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "SETTINGS", "EDIT_CATEGORIES", null, null);
                // Starts SettingsMainActivity with the categories action constant; the
                // notifications, about and terms rows use the same call with their own constant.
                SettingsMainActivity.show(getLifecycleActivity(), PaloStatics.ACTION_SETTINGS_CATEGORIES);
                break;
            case R.id.linlay_settings_notifications:
            case R.id.txtv_notifications_info:
            case R.id.txtv_notifications_title:
                AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "SETTINGS", "EDIT_NOTIFICATIONS", null, null);
                SettingsMainActivity.show(getLifecycleActivity(), PaloStatics.ACTION_SETTINGS_NOTIFICATIONS);
                break;
            case R.id.linlay_settings_about:
            case R.id.txtv_about:
                AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "SETTINGS", "VIEW_ABOUT", null, null);
                SettingsMainActivity.show(getLifecycleActivity(), PaloStatics.ACTION_SETTINGS_ABOUT);
                break;
            case R.id.linlay_settings_walkthroughs:
            case R.id.txtv_walkthroughs:
                AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "SETTINGS", "VIEW_WALKTHROUGHS", null, null);
                // Walkthroughs go to a separate activity instead of SettingsMainActivity.
                WalkThroughsActivity.show(getLifecycleActivity(), false);
                break;
            case R.id.linlay_settings_terms:
            case R.id.txtv_terms:
                AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "SETTINGS", "VIEW_TERMS", null, null);
                // Only the terms row logs a screen view here as well as the event; the about
                // screen logs its own view in its onResume.
                AnalyticsHelper.logScreenWithExtra(getLifecycleActivity(), "TERMS", null);
                SettingsMainActivity.show(getLifecycleActivity(), PaloStatics.ACTION_SETTINGS_TERMS);
                break;
            case R.id.linlay_settings_contact:
            case R.id.txtv_contact:
                AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "SETTINGS", "SEND_EMAIL", null, null);
                // Contact opens no screen; it hands the host activity to
                // UtilitiesHelper.sendEmail.
                UtilitiesHelper.sendEmail(getLifecycleActivity());
                break;

            default:
                break;
        }
    }
}
