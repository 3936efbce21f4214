/*
 * Builds a five-page pager with a dot indicator and two buttons, both routed to onClick: next
 * advances one page until the last, and every other click finishes the activity. The firstRun flag
 * set through the static show only decides whether a view event is logged alongside the screen
 * log.
 */
package gr.fenvavik.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.syvitro.activities.SyvitroActivity;

import me.relex.circleindicator.CircleIndicator;

import gr.fenvavik.R;
import gr.fenvavik.fragments.walkthroughs.WalkthroughsFirstFragment;
import gr.fenvavik.fragments.walkthroughs.WalkthroughsSecondFragment;
import gr.fenvavik.helper.AnalyticsHelper;

/**
 * Five walkthrough pages in a pager: page 2 is WalkthroughsSecondFragment, the others are
 * WalkthroughsFirstFragment. Leaving only finishes this activity, so the caller resumes: on the
 * first run that is the splash, which then fetches the digests.
 */
public class WalkThroughsActivity extends SyvitroActivity implements View.OnClickListener {

    /**
     * Prefixed with the class name so the key is unlikely to clash with other extras put on the
     * same intent.
     */
    private static final String EXTRA_FIRST_RUN = "WalkThroughsActivity:firstRun";
    private static final int PAGES = 5;

    private ViewPager pager;

    public static void show(Activity activity, boolean firstRun) {
        Intent intent = new Intent(activity, WalkThroughsActivity.class);
        intent.putExtra(EXTRA_FIRST_RUN, firstRun);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthroughs);

        pager = findViewById(R.id.pager_walkthroughs);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Pages are numbered from 1; page 2 has its own fragment.
                if (position == 1) {
                    return WalkthroughsSecondFragment.newInstance();
                }
                // Positions count from 0, so position 0 becomes page 1 and position 4 becomes page
                // 5; the second page's number is implied by its own fragment.
                return WalkthroughsFirstFragment.newInstance(position + 1);
            }

            @Override
            public int getCount() {
                return PAGES;
            }
        });
        ((CircleIndicator) findViewById(R.id.indicator_walkthroughs)).setViewPager(pager);
        // Both buttons share this activity as listener, and onClick tells them apart by id.
        findViewById(R.id.btn_walkthroughs_next).setOnClickListener(this);
        findViewById(R.id.btn_walkthroughs_close).setOnClickListener(this);

        AnalyticsHelper.logScreenWithExtra(this, "WALKTHROUGHS", null);
        // The settings screen logs its own tap; only the first run is logged here.
        if (getIntent().getBooleanExtra(EXTRA_FIRST_RUN, false)) {
            AnalyticsHelper.logEventWithExtra(this, "WALKTHROUGHS", "VIEW", null, null);
        }
    }

    @Override
    public void onClick(View v) {
        // "Next" on the last page and "close" on any page both leave.
        if (v.getId() == R.id.btn_walkthroughs_next && pager.getCurrentItem() < PAGES - 1) {
            // Moving the pager also moves the dots, because the indicator was bound to this pager
            // above.
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else {
            // Only finishes; no result is set and nothing here records that the walkthrough was
            // seen.
            finish();
        }
    }
}
