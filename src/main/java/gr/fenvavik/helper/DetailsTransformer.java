/*
 * Animates the pages of a ViewPager as it scrolls. The page entering from the right is held in
 * place by an opposite translation while it fades and grows; every other page is reset to plain
 * values.
 */
package gr.fenvavik.helper;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page transform of the detail pagers: the page leaving to the left slides out normally, while
 * the page coming from the right waits underneath, fading in and growing from 75% to full size.
 * Set with reverse drawing order, so the left page is drawn on top.
 */
public class DetailsTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        // Position 0 is the current page and (0, 1] is the incoming page. Resetting the other
        // pages clears any transform left from when they were incoming.
        if (position <= 0 || position > 1) {
            // The current page, the one leaving to the left and pages further away: untouched.
            page.setAlpha(position < -1 || position > 1 ? 0f : 1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // Counter the slide so the page stays in place, and fade and scale it in.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            // For example, at position 0.5 the scale is 0.75 + 0.25 × 0.5 = 0.875, alpha is 0.5,
            // and the page is shifted back half its width.
            page.setAlpha(1 - position);
            page.setTranslationX(page.getWidth() * -position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
