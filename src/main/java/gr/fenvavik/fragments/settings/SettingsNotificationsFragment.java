/*
 * Lets the user switch the morning, midday and noon digest notifications on and off. Each option
 * is a layout whose children share one selected state that mirrors a boolean in shared
 * preferences. initUi copies the stored flags onto the children, and onClick flips them and writes
 * the new value back. Setup happens in onActivityCreated, after onCreateView has bound the views,
 * and on releases before Lollipop each toggle also cancels and sets again that digest's alarm. The
 * back arrow and the continue image both finish the host activity.
 */
package gr.fenvavik.fragments.settings;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import co.syvitro.fragments.SyvitroSupportFragment;

import com.balysv.materialmenu.MaterialMenuDrawable;

import gr.fenvavik.R;
import gr.fenvavik.alarm.PaloAlarmManager;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.helper.SharedPreferencesHelper;

public class SettingsNotificationsFragment extends SyvitroSupportFragment implements View.OnClickListener {

    private LinearLayout morningLayout;
    private LinearLayout middayLayout;
    private LinearLayout noonLayout;
    private ImageView continueImageView;
    private Toolbar toolbar;
    private MaterialMenuDrawable mmd;

    public static SettingsNotificationsFragment newInstance() {
        SettingsNotificationsFragment fragment = new SettingsNotificationsFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Opts this fragment into options menu callbacks.
        setHasOptionsMenu(true);

        // Views from onCreateView already exist at this point. initUi sets the selection state
        // before setupActionHandling attaches listeners, so no click can arrive before the stored
        // state is shown.
        initToolbar();
        initUi();
        setupActionHandling();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only analytics happens on resume; the toggles are set once in onActivityCreated.
        AnalyticsHelper.logScreenWithExtra(getLifecycleActivity(), "EDIT_NOTIFICATIONS", null);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_settings_notifications, container, false);

        morningLayout = fragmentView.findViewById(R.id.linlay_settings_notifications_morning);
        middayLayout = fragmentView.findViewById(R.id.linlay_settings_notifications_midday);
        noonLayout = fragmentView.findViewById(R.id.linlay_settings_notifications_noon);
        continueImageView = fragmentView.findViewById(R.id.imgv_continue);
        toolbar = fragmentView.findViewById(R.id.toolbar);

        return fragmentView;
    }

    private void initToolbar() {
        mmd = new MaterialMenuDrawable(getLifecycleActivity(), Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        mmd.setIconState(MaterialMenuDrawable.IconState.ARROW);
        mmd.setNeverDrawTouch(true);
        toolbar.setNavigationIcon(mmd);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getLifecycleActivity().finish();
            }
        });
    }

    private void setupActionHandling() {
        morningLayout.setOnClickListener(this);
        middayLayout.setOnClickListener(this);
        noonLayout.setOnClickListener(this);
        continueImageView.setOnClickListener(this);
    }

    private void initUi() {

        // Every child of a row gets the same selected value, so its icon and text show one on or
        // off state. The preference is read again for each child.
        for (int i = 0; i < morningLayout.getChildCount(); i++) {
            morningLayout.getChildAt(i).setSelected(SharedPreferencesHelper.getMorningNotificationStatus(getLifecycleActivity()));
        }

        for (int i = 0; i < middayLayout.getChildCount(); i++) {
            middayLayout.getChildAt(i).setSelected(SharedPreferencesHelper.getMiddayNotificationStatus(getLifecycleActivity()));
        }

        for (int i = 0; i < noonLayout.getChildCount(); i++) {
            noonLayout.getChildAt(i).setSelected(SharedPreferencesHelper.getNoonNotificationStatus(getLifecycleActivity()));
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.linlay_settings_notifications_morning:
                // Each child is toggled in turn: the stored flag becomes the inverse of the
                // child's current selection, and then the child is flipped. For a selected child,
                // the flag is written false and the child is deselected. All children start equal
                // from initUi, so each pass writes the same value, and the last write matches
                // every child.
                LinearLayout checkedLayout = (LinearLayout) v;
                for (int i = 0; i < checkedLayout.getChildCount(); i++) {
                    SharedPreferencesHelper.setMorningNotificationStatus(getLifecycleActivity(), !checkedLayout.getChildAt(i).isSelected());
                    checkedLayout.getChildAt(i).setSelected(!checkedLayout.getChildAt(i).isSelected());
                }
                // Alarms are only rescheduled here before Lollipop
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // Runs after the preference write, so the alarm manager is reset only once the
                    // new on or off value is stored.
                    PaloAlarmManager.getInstance(getLifecycleActivity()).cancelMorningAlarm();
                    PaloAlarmManager.getInstance(getLifecycleActivity()).setMorningAlarm();
                }
                break;
            case R.id.linlay_settings_notifications_midday:
                // Reuses the checkedLayout local declared in the morning case, which is in scope
                // across the whole switch. The steps match the morning case, using the midday flag
                // and alarm.
                checkedLayout = (LinearLayout) v;
                for (int i = 0; i < checkedLayout.getChildCount(); i++) {
                    SharedPreferencesHelper.setMiddayNotificationStatus(getLifecycleActivity(), !checkedLayout.getChildAt(i).isSelected());
                    checkedLayout.getChildAt(i).setSelected(!checkedLayout.getChildAt(i).isSelected());
                }
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    PaloAlarmManager.getInstance(getLifecycleActivity()).cancelMiddayAlarm();
                    PaloAlarmManager.getInstance(getLifecycleActivity()).setMiddayAlarm();
                }
                break;
            case R.id.linlay_settings_notifications_noon:
                // Same toggle and pre-Lollipop alarm reset as above, for the noon flag.
                checkedLayout = (LinearLayout) v;
                for (int i = 0; i < checkedLayout.getChildCount(); i++) {
                    SharedPreferencesHelper.setNoonNotificationStatus(getLifecycleActivity(), !checkedLayout.getChildAt(i).isSelected());
                    checkedLayout.getChildAt(i).setSelected(!checkedLayout.getChildAt(i).isSelected());
                }
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    PaloAlarmManager.getInstance(getLifecycleActivity()).cancelNoonAlarm();
                    PaloAlarmManager.getInstance(getLifecycleActivity()).setNoonAlarm();
                }
                break;
            case R.id.imgv_continue:
                // Continue closes the host activity like the toolbar arrow. Preferences are
                // already saved on each tap, so nothing is written here.
                getLifecycleActivity().finish();
                break;
            default:
                break;
        }

    }
}
