/*
 * Shows, updates and closes one shared loading dialog for the whole app. The dialog is kept in a
 * static field, so showLoadingDialog reuses it if it is already open. notifyLoading later either
 * closes it or turns it into an error state with a retry or close button. All dialog work is
 * posted to the activity's UI thread, so these methods can be called from network callbacks.
 */
package gr.fenvavik.dialogs;

import android.app.Activity;

import co.syvitro.utils.helper.LogHelper;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import gr.fenvavik.enumerations.TimeEnum;

public class DialogManager {

    /**
     * The single open dialog, or null. It is cleared here after an auto-dismiss and also by
     * LoadingDialog.dismiss, so the next showLoadingDialog builds a new one.
     */
    public static LoadingDialog mDialog;

    /**
     * A null activity makes this do nothing. When a dialog already exists, finish and mode are
     * ignored and only the message and spinner are refreshed.
     */
    public static void showLoadingDialog(final Activity activity, final String message, final boolean finish, final TimeEnum mode) {
        LogHelper.with(DialogManager.class).e("showLoadingDialog", null);
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDialog != null) {
                        mDialog.setMessage(message);
                        mDialog.startLoading();
                        LogHelper.with(DialogManager.class).d("DialogManager", activity.getClass().getSimpleName() + " update");
                    } else {
                        // The message is set before show, while the dialog's views don't exist
                        // yet. LoadingDialog keeps it and applies it once the window is attached;
                        // startLoading runs after show because show builds the progress view.
                        mDialog = new LoadingDialog(activity, finish, mode);

                        mDialog.setMessage(message);
                        mDialog.show();
                        mDialog.startLoading();
                        LogHelper.with(DialogManager.class).d("DialogManager", activity.getClass().getSimpleName() + " new");
                    }
                }
            });
        }
    }

    /**
     * With no dialog open nothing happens. With autoDismiss the dialog closes whether or not the
     * call succeeded. With neither autoDismiss nor failure, for example a success that should stay
     * on screen, the dialog is left unchanged.
     */
    public static void notifyLoading(final Activity activity, final boolean success, final String message, final boolean autoDismiss, final VolleyError error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    if (autoDismiss) {
                        LogHelper.with(DialogManager.class).d("DialogManager", activity.getClass().getSimpleName() + " dismiss");
                        mDialog.stopLoading(success, autoDismiss);
                        mDialog = null;
                    } else if (!success) {
                        mDialog.stopLoading(success, autoDismiss);
                        mDialog.setMessage(message);
                        // Network, timeout and no-connection errors get a refresh button that
                        // restarts from the splash screen. Any other error, or a null error, gets
                        // only a close button.
                        if (error != null && (error instanceof NetworkError || error instanceof TimeoutError || error instanceof NoConnectionError)) {
                            mDialog.showRefreshButton();
                        } else {
                            mDialog.showDismissButton();
                        }
                    }
                }
            }
        });
    }

    public static void setMessage(String message) {
        if (mDialog != null) {
            mDialog.setMessage(message);
        }
    }
}
