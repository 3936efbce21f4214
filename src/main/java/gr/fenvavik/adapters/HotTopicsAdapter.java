/*
 * Turns a list of hot-topic lists into pager pages. Each page is a HotTopicsFragment built on
 * demand from the inner list at its position, and the page count is the number of inner lists.
 */
package gr.fenvavik.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import gr.fenvavik.fragments.hottopics.HotTopicsFragment;
import gr.fenvavik.models.HotTopic;

import java.util.ArrayList;

/**
 * Pages of the hot topics: one HotTopicsFragment per list, news first, then blogs.
 */
public class HotTopicsAdapter extends FragmentStatePagerAdapter {

    /**
     * Held by reference, not copied. getItem and getCount both read it, so if the outer list
     * changes, the pager must be told through notifyDataSetChanged.
     */
    private final ArrayList<ArrayList<HotTopic>> hotTopics;

    public HotTopicsAdapter(FragmentManager fm, ArrayList<ArrayList<HotTopic>> hotTopics) {
        super(fm);
        this.hotTopics = hotTopics;
    }

    @Override
    public Fragment getItem(int position) {
        // The position is passed along with the list, so each page knows which list it shows.
        return HotTopicsFragment.newInstance(hotTopics.get(position), position);
    }

    @Override
    public int getCount() {
        return hotTopics.size();
    }
}
