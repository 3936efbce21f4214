/*
 * Base activity that logs each lifecycle callback through LogHelper, tagged with the runtime
 * subclass name, after calling the superclass. It also sets the fade-in and fade-out animation
 * pair on creation and on pause.
 */
package co.syvitro.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import co.syvitro.utils.helper.LogHelper;

import gr.fenvavik.R;

public class SyvitroActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.with(this.getClass()).onCreate();

        // Set after super.onCreate so the fade pair is used for the transition into this activity.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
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
        // Set before super.onPause so the fade pair is chosen while the activity is leaving the
        // screen.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.onPause();
        LogHelper.with(this.getClass()).onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogHelper.with(this.getClass()).onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.with(this.getClass()).onDestroy();
    }
}
