/*
 * Pages a list of fragments in a pager and tracks which of them currently exist, keyed by
 * position. instantiateItem records each created fragment and gives DigestDetailsFragment pages a
 * weak reference back to the adapter. destroyItem drops fragments from that record, and
 * refreshOtherTextSizes walks the recorded ones to rebuild their summaries. saveState discards the
 * saved per-page states.
 */
package gr.fenvavik.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import gr.fenvavik.fragments.digest.DigestDetailsFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DigestDetailsAdapter extends FragmentStatePagerAdapter  {
    /**
     * The page count when no data is given; with data, there is a page per fragment in it.
     */
    private static final int      PAGES     = 11;

    /**
     * Holds a page only between instantiateItem and destroyItem, so it lists the fragments
     * currently alive in the pager.
     */
    public HashMap<Integer, Fragment> instances = new HashMap<Integer, Fragment>();

    ArrayList<Fragment> data;
    public DigestDetailsAdapter(final FragmentManager fm, final ArrayList<Fragment> data) {
        super(fm);
        this.data = data;
    }

    public DigestDetailsAdapter(final FragmentManager fm) {
        super(fm);
    }
    @Override
    public int getCount() {
        // With data present, the count is its size; for example, a list of 5 fragments gives 5
        // pages.
        return data == null ? PAGES : data.size();
    }

    @Override
public Fragment getItem(final int position) {
    return data.get(position);
}

    @Override
    public CharSequence getPageTitle(final int position) {
        return "";
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // The base class either returns the fragment it already holds for this position or calls
        // getItem. Either way, the recorded instance is the one actually shown.
        final Fragment createdFragment = (Fragment)super.instantiateItem(container, position);
        // save the appropriate reference depending on position
        instances.put(position, createdFragment);

        // The reference is weak, so a page does not keep the adapter reachable on its own.
        if (createdFragment instanceof DigestDetailsFragment) {
            ((DigestDetailsFragment)createdFragment).setWeakRefToAdapter(new WeakReference<DigestDetailsAdapter>(this));
        }

        return createdFragment;
    }

    /**
     * Calls addSummaries on each live DigestDetailsFragment page. Fragments of other types, and
     * pages already destroyed, are skipped.
     */
    public void refreshOtherTextSizes() {
        final Iterator<HashMap.Entry<Integer, Fragment>> entries = instances.entrySet().iterator();
        while (entries.hasNext()) {
            final HashMap.Entry<Integer, Fragment> entry = entries.next();
            final Fragment value = entry.getValue();

            if (value instanceof DigestDetailsFragment) {
                ((DigestDetailsFragment)value).addSummaries();
            }

        }
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        super.destroyItem(container, position, object);
        instances.remove(position);
    }

    @Override
    public Parcelable saveState() {
        // With the states array set to null, restored pages start without their earlier saved
        // state, while the rest of the bundle is kept.
        final Bundle bundle = (Bundle)super.saveState();
        if (bundle != null) {
// Never maintain any states from the base class, just null it out
            bundle.putParcelableArray("states", null);
        }
        return bundle;
    }
}
