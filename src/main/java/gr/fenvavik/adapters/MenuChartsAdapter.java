/*
 * Serves a fixed set of seven chart pages, creating a new DigestChartsFragment for each position
 * when the pager asks for it.
 */
package gr.fenvavik.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import gr.fenvavik.fragments.digest.DigestChartsFragment;

public class MenuChartsAdapter extends FragmentStatePagerAdapter {

    public MenuChartsAdapter(final FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 7;
    }

    @Override
    public int getItemPosition(final Object object) {
        // POSITION_NONE marks every page as changed, so each notifyDataSetChanged makes the pager
        // drop and rebuild all the pages it shows.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return "";
    }

    @Override
    public Fragment getItem(final int position) {
        // Each page is built fresh from its position, with null as the first argument.
        return DigestChartsFragment.newInstance(null, position);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
