/*
 * Base fragment built on the framework android.app.Fragment, not the support version, that logs
 * every lifecycle step from attach to detach through LogHelper. Each entry is tagged with the
 * concrete subclass's name. Each override calls the superclass first and logs afterwards, except
 * onCreateView, which logs before delegating. Subclasses extend it to get this tracing without
 * writing their own callbacks.
 */
package co.syvitro.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.syvitro.utils.helper.LogHelper;

public class SyvitroFragment extends Fragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is passed along, but LogHelper logs only the callback name.
        LogHelper.with(this.getClass()).onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.with(this.getClass()).onCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logged first because the superclass result is returned directly; the base Fragment
        // creates no view, so subclasses that show a UI override this.
        LogHelper.with(this.getClass()).onCreateView();
        return super.onCreateView(inflater, container, savedInstanceState);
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
