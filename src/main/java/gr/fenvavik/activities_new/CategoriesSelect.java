/*
 * Only inflates a container and, on a fresh start, adds CategoriesFragment built from the intent's
 * initial_choose flag; the selection behaviour itself lives in the fragment.
 */
package gr.fenvavik.activities_new;

import android.os.Bundle;

import co.syvitro.activities.SyvitroActivity;

import gr.fenvavik.R;
import gr.fenvavik.fragments.news.CategoriesFragment;

/**
 * Hosts the category picker. CategoriesFragment saves the choice and finishes this activity, and
 * the news stream tab fetches for the new selection when it starts again. An initial choice
 * (initial_choose true) has no back arrow; otherwise the arrow leaves without saving. The layout
 * holds no btn_menu, so the fragment asks nothing of this host.
 */
public class CategoriesSelect extends SyvitroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories_select);

        // A restored instance already holds its fragment.
        if (savedInstanceState == null) {
            // An intent without the extra opens the picker in its non-initial mode.
            boolean initial = getIntent().getBooleanExtra("initial_choose", false);
            // add rather than replace is enough here, because the guard above keeps a second copy
            // from being added when the activity is recreated.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_categories, CategoriesFragment.newInstance(initial))
                    .commit();
        }
    }
}
