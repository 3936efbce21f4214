/*
 * Pages through a list of news clusters with one NewsDetailsFragment per page, and keeps a map
 * from page position to each attached fragment so they can all be refreshed together. The pager
 * calls instantiateItem to attach a page, which records the fragment in the map and gives it a
 * weak reference back to this adapter. destroyItem removes the entry again. refreshOtherTextSizes
 * walks the map and calls addSummaries on each tracked fragment.
 */
package gr.fenvavik.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import gr.fenvavik.fragments.news.NewsDetailsFragment;
import gr.fenvavik.models.NewsCluster;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewsDetailsAdapter extends FragmentPagerAdapter {

    public ArrayList<NewsCluster> data;
    /**
     * Holds only pages between instantiateItem and destroyItem, so a position missing here has no
     * live fragment to refresh.
     */
    public HashMap<Integer, NewsDetailsFragment> instances = new HashMap<>();

    public NewsDetailsAdapter(FragmentManager fm, ArrayList<NewsCluster> children) {
        super(fm);
        this.data = children;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager base class calls this only when the FragmentManager holds no fragment for the
        // position yet. The new fragment receives just the index, not the cluster itself.
        return NewsDetailsFragment.newInstance(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns the fragment the FragmentManager already holds when there is one, so the
        // map entry and weak reference are set again on every attach, not only on first creation.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        instances.put(position, (NewsDetailsFragment) fragment);
        if (fragment instanceof NewsDetailsFragment) {
            NewsDetailsFragment f = (NewsDetailsFragment) fragment;
            // A WeakReference lets the fragment reach the adapter without keeping it alive.
            f.setWeakRefToAdapter(new WeakReference<>(this));
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    public void refreshOtherTextSizes() {
        for (Map.Entry<Integer, NewsDetailsFragment> entry : instances.entrySet()) {
            Fragment f = entry.getValue();
            if (f instanceof NewsDetailsFragment) {
                NewsDetailsFragment frag = (NewsDetailsFragment) f;
                frag.addSummaries();
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        instances.remove(Integer.valueOf(position));
    }


    @Override
    public int getCount() {
        // The page count follows the public data list, so it changes when that list is changed
        // directly.
        return data.size();
    }

    @Override
    public Parcelable saveState() {
        // Drop the saved fragment states from the bundle
        Bundle parcelable = (Bundle) super.saveState();
        if (parcelable != null) parcelable.putParcelableArray("states", null);
        return parcelable;
    }


}
