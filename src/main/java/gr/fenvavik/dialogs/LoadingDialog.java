/*
 * Full-screen loading dialog with a spinner, a message, and close and refresh buttons that are
 * hidden until it is told to show them. Its layout is built in onStart and styled by mode. Click
 * listeners and the stored message are applied in onAttachedToWindow. DialogManager drives it
 * through setMessage, startLoading and stopLoading. Closing it or pressing back can also finish
 * the host activity.
 */
package gr.fenvavik.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;

import co.syvitro.views.ProgressWheel;
import co.syvitro.views.SyvitroTextView;

import gr.fenvavik.R;
import gr.fenvavik.activities.SplashActivity;
import gr.fenvavik.activities_new.MainAct2;
import gr.fenvavik.enumerations.TimeEnum;
import gr.fenvavik.helper.PaloStatics;
import gr.fenvavik.manager.UiManager;

public class LoadingDialog extends Dialog implements View.OnClickListener {

    private ImageView image, logoSemiImageView, closeImageView, refreshImageView;
    private SyvitroTextView titleTextView;
    private View rootView;
    private ProgressWheel progress;
    private String message;
    private TimeEnum mode;
    private Typeface font;
    private Context context;
    /**
     * isLoading is true between startLoading and stopLoading and blocks the back button. finish
     * decides whether the close button sends the user to MainAct2 and ends the host activity.
     */
    private boolean isLoading = false, finish;

    public LoadingDialog(Context context, boolean finish, TimeEnum mode) {
        super(context, R.style.App_Dialog_Loading);
        this.context = context;
        this.mode = mode;
        this.finish = finish;
    }

    @Override
    public void onStart() {
        super.onStart();
        init(mode);
    }

    /**
     * Runs on every onStart, so the content view and view fields are rebuilt each time the dialog
     * starts. startLoading and stopLoading use progress and need this to have run first, which
     * means after show.
     */
    private void init(TimeEnum mode) {
        setContentView(R.layout.layout_dialog_loading);

        rootView = findViewById(R.id.root);
        image = findViewById(R.id.imgv_loading);
        progress = findViewById(R.id.progress_wheel);
        logoSemiImageView = findViewById(R.id.imgv_logo_semi);
        titleTextView = findViewById(R.id.txtv_loading_title);

        // Every mode except GENERIC takes its background, image and logo alpha from UiManager.
        // GENERIC uses a fixed gradient, a faint logo at alpha 0.08 and no image.
        if (mode != TimeEnum.GENERIC) {
            rootView.setBackgroundResource(UiManager.getInstance().getLoadingColorId());
            image.setImageResource(UiManager.getInstance().getLoadingImageId());
            image.setVisibility(View.VISIBLE);
            logoSemiImageView.setAlpha(UiManager.getInstance().getLoadingLogoAlpha());
        } else {
            rootView.setBackgroundResource(R.drawable.gradient_clusters_list);
            logoSemiImageView.setAlpha(0.08f);
            image.setVisibility(View.INVISIBLE);
        }

        hideDismissButton();
        hideRefreshButton();
    }

    public void hideDismissButton() {
        findViewById(R.id.imgv_close).setVisibility(View.INVISIBLE);
    }

    public void hideRefreshButton() {
        findViewById(R.id.imgv_refresh).setVisibility(View.INVISIBLE);
    }

    public void showDismissButton() {
        findViewById(R.id.imgv_close).setVisibility(View.VISIBLE);
    }

    public void showRefreshButton() {
        findViewById(R.id.imgv_refresh).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        closeImageView = findViewById(R.id.imgv_close);
        refreshImageView = findViewById(R.id.imgv_refresh);
        closeImageView.setOnClickListener(this);
        refreshImageView.setOnClickListener(this);

        // Applies a message that setMessage stored before the title view existed.
        if (message != null) {
            titleTextView.setText(message);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgv_close:
                // The Activity check comes before the cast. If the context is not an Activity, or
                // finish is false, close only dismisses the dialog.
                if (context instanceof Activity && finish) {
                    dismiss();
                    MainAct2.show((Activity) context);
                    ((Activity) context).finish();
                } else {
                    dismiss();
                }
                break;
            case R.id.imgv_refresh:

                // Refresh restarts the app through SplashActivity with the refresh action, then
                // finishes the current activity when it can. It does not dismiss the dialog
                // itself.
                Intent intent = new Intent(context, SplashActivity.class);
                intent.setAction(PaloStatics.ACTION_SPLASH_REFRESH);
                context.startActivity(intent);

                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
                break;
        }
    }

    /**
     * The message is always stored, but it is shown now only if init has already found the title
     * view.
     */
    public void setMessage(String message) {
        this.message = message;
        if (titleTextView != null) {
            titleTextView.setText(this.message);
        }
    }

    @Override
    public void dismiss() {
        try {
            // The static reference is cleared before dismissing, so DialogManager stops using this
            // instance even if the dismiss itself fails. Any exception thrown while dismissing is
            // ignored.
            DialogManager.mDialog = null;
            super.dismiss();
        } catch (Exception e) {
        }
    }

    public void startLoading() {
        isLoading = true;
        hideDismissButton();
        hideRefreshButton();
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * success is not used here. Only autoDismiss decides whether the dialog closes after the
     * spinner is hidden.
     */
    public void stopLoading(boolean success, boolean autoDismiss) {
        isLoading = false;
        progress.setVisibility(View.GONE);
        if (autoDismiss) {
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while loading. Otherwise, when a context is set, it finishes the host
        // activity instead of only closing the dialog.
        if (!isLoading) {
            if (context != null) {
                ((Activity) context).finish();
            } else {
                super.onBackPressed();
            }
        }
    }
}
