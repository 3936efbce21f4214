/*
 * Turns a multimedia list into pager pages, one MultimediaFragment per item. The page count equals
 * the list size.
 */
package gr.fenvavik.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import gr.fenvavik.fragments.cluster.MultimediaFragment;
import gr.fenvavik.models.db.Multimedia;

import java.util.ArrayList;

/**
 * Pages of a cluster's images or videos, one MultimediaFragment each.
 */
public class SlideshowAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Multimedia> multimedia;

    public SlideshowAdapter(FragmentManager fm, ArrayList<Multimedia> multimedia) {
        super(fm);
        this.multimedia = multimedia;
    }

    @Override
    public Fragment getItem(int position) {
        // Every page gets the whole list plus its own index rather than its single item, so the
        // fragment picks its item by that index.
        return MultimediaFragment.newInstance(multimedia, position);
    }

    @Override
    public int getCount() {
        return multimedia.size();
    }
}
