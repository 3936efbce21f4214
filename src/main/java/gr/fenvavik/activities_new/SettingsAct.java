/*
 * Hosts the settings screen: show starts this activity with a fade transition, and onCreate
 * inflates the layout and places a SettingsFragment_new into the container. The fragment is added
 * under a tag. A lookup by that same tag runs first and skips the add when a fragment with it
 * already exists, as happens when the activity is recreated and the fragment manager restores its
 * fragments.
 */
package gr.fenvavik.activities_new;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.syvitro.fragments.SyvitroSupportFragment;

import gr.fenvavik.R;
import gr.fenvavik.fragments.digest.ClustersListFragment;
import gr.fenvavik.fragments_new.other.SettingsFragment_new;

public class SettingsAct extends AppCompatActivity {
    private FragmentManager        fm;
    private FrameLayout            fr_container;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        fr_container = findViewById(R.id.fr_frag_ontainer_settings);

        fm = getSupportFragmentManager();
        showSettingsFragment();
    }

    /**
     * Lookup and add use the same tag string, so the null check sees a fragment added earlier. The
     * transaction is committed even when nothing was added.
     */
    private void showSettingsFragment() {
        final String tag = ClustersListFragment.class.getSimpleName();
        final SyvitroSupportFragment supportFragment = (SyvitroSupportFragment) fm.findFragmentByTag(tag);

        final FragmentTransaction tr = fm.beginTransaction();
        tr.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);

        if (supportFragment == null) {
            final Fragment settingsFragment = SettingsFragment_new.newInstance();
            tr.add(R.id.fr_frag_ontainer_settings, settingsFragment, ClustersListFragment.class.getSimpleName());
        }

        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        // executePendingTransactions then runs it at once instead of on a later pass of the main
        // loop.
        tr.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /**
     * Callers pass the current activity. The fade animations replace the default activity
     * transition.
     */
    public static void show(final Activity activity) {
        final Intent intent = new Intent(activity, SettingsAct.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
