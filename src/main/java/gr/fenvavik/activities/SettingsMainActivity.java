/*
 * Hosts one settings-style screen chosen by the intent action: notifications, categories, a hot
 * topic list, about, or terms in a web view. The static show method starts it with that action,
 * and onCreate adds the matching fragment once to the container. None of these fragments goes on
 * the back stack, so back and the home button both simply finish.
 */
package gr.fenvavik.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import co.syvitro.activities.SyvitroActivity;

import com.facebook.drawee.backends.pipeline.Fresco;

import gr.fenvavik.R;
import gr.fenvavik.fragments.cluster.WebViewFragment;
import gr.fenvavik.fragments.digest.ClustersListFragment;
import gr.fenvavik.fragments.hottopics.HotTopicsListFragment;
import gr.fenvavik.fragments.news.CategoriesFragment;
import gr.fenvavik.fragments.settings.AboutFragment;
import gr.fenvavik.fragments.settings.SettingsNotificationsFragment;
import gr.fenvavik.helper.PaloStatics;
import gr.fenvavik.models.HotTopic;

public class SettingsMainActivity extends SyvitroActivity {

    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialized before setContentView, so the image pipeline is ready before the layout and
        // fragments are created.
        Fresco.initialize(this);
        setContentView(R.layout.activity_settings_main);

        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getAction() != null) {
                action = intent.getAction();
            }
        }
        // Skipped on recreation because the fragment manager restores the fragment that was added
        // before.
        if (savedInstanceState == null) {
            if (action.equals(PaloStatics.ACTION_SETTINGS_NOTIFICATIONS)) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // Every branch tags its fragment with the ClustersListFragment name, whatever
                // fragment it actually adds.
                ft.add(R.id.container, SettingsNotificationsFragment.newInstance(), ClustersListFragment.class.getSimpleName());
                ft.commit();
            } else if (action.equals(PaloStatics.ACTION_SETTINGS_CATEGORIES)) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.container, CategoriesFragment.newInstance(false), ClustersListFragment.class.getSimpleName());
                ft.commit();
            } else if (action.equals(PaloStatics.ACTION_HOT_TOPICS_LIST)) {
                // Without the HotTopic extra no fragment is added and the container stays empty,
                // as it also does for an action that matches no branch.
                if (intent != null && intent.hasExtra("HotTopicsListFragment:id")) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.container, HotTopicsListFragment.newInstance((HotTopic)intent.getSerializableExtra("HotTopicsListFragment:id")), ClustersListFragment.class.getSimpleName());
                    ft.commit();
                }
            } else if (action.equals(PaloStatics.ACTION_SETTINGS_ABOUT)) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.container, AboutFragment.newInstance(), ClustersListFragment.class.getSimpleName());
                ft.commit();
            } else if (action.equals(PaloStatics.ACTION_SETTINGS_TERMS)) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                String termsUrl = null;
                // The web view fragment is created here with a null URL.
                ft.add(R.id.container, WebViewFragment.newInstance(termsUrl), ClustersListFragment.class.getSimpleName());
                ft.commit();
            }
        }
    }



    /**
     * The action set here is what onCreate compares against the PaloStatics constants.
     */
    public static void show(Activity activity, String intentAction) {
        Intent intent = new Intent(activity, SettingsMainActivity.class);
        intent.setAction(intentAction);
        activity.startActivity(intent);
    }

    /**
     * No fragment is on the back stack, so back closes the activity directly.
     */
    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
