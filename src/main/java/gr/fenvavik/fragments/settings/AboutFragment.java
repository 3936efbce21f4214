/*
 * Shows an about screen. Views are bound in onCreateView, and the toolbar gets a white back arrow
 * in onActivityCreated. On every onResume it logs the screen view and fills in the title and the
 * installed app version. Tapping the vendor logo opens a web page in whatever app handles
 * ACTION_VIEW, and the back arrow finishes the host activity.
 */
package gr.fenvavik.fragments.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import co.syvitro.fragments.SyvitroSupportFragment;
import co.syvitro.views.SyvitroTextView;

import com.balysv.materialmenu.MaterialMenuDrawable;

import gr.fenvavik.R;
import gr.fenvavik.helper.AnalyticsHelper;

public class AboutFragment extends SyvitroSupportFragment implements View.OnClickListener {

    private Toolbar toolbar;
    private MaterialMenuDrawable mmd;

    private SyvitroTextView versionTextView;
    private ImageView syvitroImageView;
    private SyvitroTextView titleTextView;

    /**
     * Attaches an empty Bundle, so the fragment has an arguments object even though no keys are
     * stored in it.
     */
    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();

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

        AnalyticsHelper.logScreenWithExtra(getLifecycleActivity(), "ABOUT", null);

        // Runs on every resume, after onCreateView has bound the views, so the title and version
        // are rewritten whenever the screen comes back to the front.
        initUi();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_about, container, false);

        toolbar = fragmentView.findViewById(R.id.toolbar);
        versionTextView = fragmentView.findViewById(R.id.txtv_version);
        syvitroImageView = fragmentView.findViewById(R.id.imgv_logo_syvitro);
        titleTextView = fragmentView.findViewById(R.id.txtv_title);

        syvitroImageView.setOnClickListener(this);

        return fragmentView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initToolbar();
    }

    private void initToolbar() {
        mmd = new MaterialMenuDrawable(getLifecycleActivity(), Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        mmd.setIconState(MaterialMenuDrawable.IconState.ARROW);
        mmd.setNeverDrawTouch(true);
        toolbar.setNavigationIcon(mmd);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Closes the whole host activity instead of popping a fragment back stack.
                getLifecycleActivity().finish();
            }
        });
    }

    private void initUi() {
        titleTextView.setText(R.string.title_about);

        try {
            // Looks up this app's own package with flags 0, so only basic fields such as
            // versionName are filled in. Any exception from the lookup lands in the catch below
            // and leaves the version text as the layout set it.
            final PackageInfo pInfo = getLifecycleActivity().getPackageManager().getPackageInfo(getLifecycleActivity().getPackageName(), 0);
            final String versionName = pInfo.versionName;
            // For a versionName of 2.4, the text becomes the about_version string, then a space,
            // then 2.4.
            versionTextView.setText(getString(R.string.about_version) + " " + versionName);
        } catch (final Exception e) {
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.imgv_logo_syvitro:
                openUrl("http://www.app-vendor.example/");
                break;

            default:
                break;
        }
    }

    private void openUrl(final String url) {
        try {
            // If no installed app can handle the view intent, startActivity throws and the catch
            // drops the tap without any message.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);

        } catch (final Exception e) {
        }
    }
}
