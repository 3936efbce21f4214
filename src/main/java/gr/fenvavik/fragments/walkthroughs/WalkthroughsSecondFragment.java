/*
 * Second walkthrough page: a fixed title and text, plus three images that fade in one after
 * another each time the page resumes. onResume builds fresh animations in initAnimations, then
 * showIconsLayout starts them, and the shared listener marks each image VISIBLE when its own fade
 * ends. onPause hides the icon row and makes the images INVISIBLE again, so the next resume
 * replays the sequence from the start. If the animations are missing or starting them throws, the
 * images are simply shown without animation.
 */
package gr.fenvavik.fragments.walkthroughs;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.syvitro.fragments.SyvitroSupportFragment;
import co.syvitro.views.SyvitroTextView;

import gr.fenvavik.R;

public class WalkthroughsSecondFragment extends SyvitroSupportFragment {

    private LinearLayout iconsLayout;
    private ImageView imageMorning;
    private ImageView imageNoon;
    private ImageView imageAfternoon;
    private SyvitroTextView title;
    private SyvitroTextView text;

    private Animation fadeInMorning;
    private Animation fadeInNoon;
    private Animation fadeInAfternoon;

    private Handler handler;
    /**
     * Finds the image by comparing the finished animation with the three current fields; an
     * animation object left from an earlier resume matches none of them and changes nothing.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation.equals(fadeInMorning)) {
                // hideIconsLayout left the image INVISIBLE, so it is made VISIBLE here to keep it
                // shown once its fade has finished.
                imageMorning.setVisibility(View.VISIBLE);
            } else if (animation.equals(fadeInNoon)) {
                imageNoon.setVisibility(View.VISIBLE);
            } else if (animation.equals(fadeInAfternoon)) {
                imageAfternoon.setVisibility(View.VISIBLE);
            }
        }
    };

    public static WalkthroughsSecondFragment newInstance() {
        WalkthroughsSecondFragment fragment = new WalkthroughsSecondFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public WalkthroughsSecondFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fresh animations are built before showIconsLayout starts them. A failure here leaves
        // showIconsLayout to show the images without animation if any of them is null.
        initAnimations();
        showIconsLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resetting on pause is what lets the next onResume replay the fades from hidden images.
        hideIconsLayout();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so title and text are already bound.
        setData();
    }

    private void setData() {
        String titleText = getLifecycleActivity().getString(R.string.walktrhoughs_second_title);
        String textText = getLifecycleActivity().getString(R.string.walktrhoughs_second);
        title.setText(titleText);
        text.setText(textText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_walkthroughs_second, null);

        title = view.findViewById(R.id.txtv_info_title);
        text = view.findViewById(R.id.txtv_info);
        imageMorning = view.findViewById(R.id.imgv_walkthrough_morning);
        imageNoon = view.findViewById(R.id.imgv_walkthrough_noon);
        imageAfternoon = view.findViewById(R.id.imgv_walkthrough_afternoon);
        iconsLayout = view.findViewById(R.id.linlay_icons);

        return view;
    }

    private void hideIconsLayout() {
        // The row is GONE and takes no space, while the images are INVISIBLE and keep their place
        // inside it for the next showing.
        iconsLayout.setVisibility(View.GONE);
        imageMorning.setVisibility(View.INVISIBLE);
        imageNoon.setVisibility(View.INVISIBLE);
        imageAfternoon.setVisibility(View.INVISIBLE);
    }

    private void showIconsLayout() {
        iconsLayout.setVisibility(View.VISIBLE);
        try {
            // All three must be present to animate; otherwise the else branch shows the images at
            // once.
            if (fadeInMorning != null && fadeInNoon != null && fadeInAfternoon != null) {

                // Stops any fade still running from an earlier showing before the new ones start.
                imageMorning.clearAnimation();
                imageNoon.clearAnimation();
                imageAfternoon.clearAnimation();

                imageMorning.startAnimation(fadeInMorning);
                imageNoon.startAnimation(fadeInNoon);
                imageAfternoon.startAnimation(fadeInAfternoon);

            } else {
                imageMorning.setVisibility(View.VISIBLE);
                imageNoon.setVisibility(View.VISIBLE);
                imageAfternoon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            imageMorning.setVisibility(View.VISIBLE);
            imageNoon.setVisibility(View.VISIBLE);
            imageAfternoon.setVisibility(View.VISIBLE);
        }
    }

    private void initAnimations() {
        // Three separate instances are loaded from the same resource, since each needs its own
        // start offset.
        try {
            fadeInMorning = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.fade_in);
            fadeInNoon = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.fade_in);
            fadeInAfternoon = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.fade_in);

            // With the offsets below, morning fades over 0–1000 ms, noon over 1000–2000 ms and
            // afternoon over 2000–3000 ms, so the whole sequence takes 3 seconds.
            fadeInMorning.setDuration(1000);
            fadeInNoon.setDuration(1000);
            fadeInAfternoon.setDuration(1000);
            // Offset the animations so the images appear one by one
            fadeInNoon.setStartOffset(1000);
            fadeInAfternoon.setStartOffset(2000);

            fadeInMorning.setAnimationListener(animationListener);
            fadeInNoon.setAnimationListener(animationListener);
            fadeInAfternoon.setAnimationListener(animationListener);
        } catch (Exception e) {
        }
    }
}
