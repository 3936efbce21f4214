/*
 * Gives the app's androidx fragments a common base that reports each lifecycle step to LogHelper,
 * passing this.getClass() so entries name the concrete subclass rather than this base. Each
 * override calls the Fragment implementation first and logs afterwards, except onCreateView, which
 * logs before delegating and returns whatever super builds. shown() is an empty hook that the
 * pager host calls when a page becomes visible.
 */
package co.syvitro.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import co.syvitro.utils.helper.LogHelper;
import gr.fenvavik.helpers_new.frag_new_must;

/**
 * Base for androidx fragments, the twin of {@link SyvitroFragment}: it logs every lifecycle
 * callback, so subclasses should call super in each override.
 */
public class SyvitroSupportFragment extends Fragment implements frag_new_must {

    /**
     * The activity this fragment is attached to, or null before onAttach and after onDetach (also
     * while field initializers of a subclass run).
     */
    public FragmentActivity getLifecycleActivity() {
        // Returns getActivity() on every call with nothing cached, so callers should test for null
        // instead of holding the result across lifecycle changes.
        return getActivity();
    }

    /**
     * Called by the host when this fragment becomes the visible page; does nothing unless
     * overridden.
     */
    @Override
    public void shown() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // As in SyvitroFragment, only the Activity overload is logged.
        LogHelper.with(this.getClass()).onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.with(this.getClass()).onCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.with(this.getClass()).onCreateView();
        // In androidx Fragment, super inflates only a layout id given to the Fragment constructor
        // and otherwise returns null, so a subclass that needs a view overrides this, and the log
        // line runs either way.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogHelper.with(this.getClass()).onActivityCreated();
    }

    @Override
    public void onStart() {
        super.onStart();
        LogHelper.with(this.getClass()).onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.with(this.getClass()).onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogHelper.with(this.getClass()).onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogHelper.with(this.getClass()).onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogHelper.with(this.getClass()).onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.with(this.getClass()).onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogHelper.with(this.getClass()).onDetach();
    }
}
