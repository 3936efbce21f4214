/*
 * Decorates a RecyclerView laid out by a LinearLayoutManager. getItemOffsets reserves a gap after
 * each item, or none in overlay mode. onDrawOver then paints a rectangle of the divider's
 * thickness at the end of every attached item except the adapter's last one. Both methods use
 * isLast, so the last item gets neither gap nor divider. All settings are fixed when build is
 * called; the Builder is the only way to create one.
 */
package gr.fenvavik.helpers_new;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView divider of a given thickness and colour after every item but the last. Without
 * overlay the items are set apart by the divider's thickness; with overlay they keep their place
 * and the divider is drawn over the end of each item.
 * <p>
 * {@code new InsetDivider.Builder(context).orientation(VERTICAL).dividerHeight(px).color(c)
 * .overlay(false).build()}
 */
public class InsetDivider extends RecyclerView.ItemDecoration {

    /**
     * Compared against LinearLayoutManager.VERTICAL only; any other value is drawn as horizontal.
     */
    private final int orientation;
    private final int height;
    private final boolean overlay;
    /**
     * One Paint, coloured once in the constructor and reused on every draw pass.
     */
    private final Paint paint = new Paint();

    private InsetDivider(Builder builder) {
        orientation = builder.orientation;
        height = builder.dividerHeight;
        overlay = builder.overlay;
        paint.setColor(builder.color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // In overlay mode the divider lies over the item, so no space is reserved for it.
        if (overlay || isLast(view, parent, state)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            // Vertical lists get the gap under the item, horizontal lists to its right.
            outRect.set(0, 0, 0, height);
        } else {
            outRect.set(0, 0, height, 0);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only children currently attached are drawn; recycled or off-screen items are not
        // visited.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Without overlay, the divider's end is pushed by its thickness so it fills the gap
            // after the item. With overlay it ends on the item's edge and covers it.
            int shift = overlay ? 0 : height;
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Example: bottom 200, margin 0, translation 0 and thickness 2 draw from 200 to
                // 202 without overlay, or from 198 to 200 with it. The translation is included so
                // the divider moves with animated items.
                int bottom = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY()) + shift;
                c.drawRect(child.getLeft(), bottom - height, child.getRight(), bottom, paint);
            } else {
                int right = child.getRight() + params.rightMargin + Math.round(child.getTranslationX()) + shift;
                c.drawRect(right - height, child.getTop(), right, child.getBottom(), paint);
            }
        }
    }

    private static boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        // Uses the adapter position, so the check follows the data rather than the child's index
        // on screen.
        return parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
    }

    public static class Builder {
        /**
         * Until set, the orientation is vertical, and thickness and colour stay 0.
         */
        private int orientation = LinearLayoutManager.VERTICAL;
        private int dividerHeight;
        private int color;
        private boolean overlay;

        public Builder(Context context) {
        }

        /**
         * LinearLayoutManager.VERTICAL (1, a line under each item) or HORIZONTAL (0).
         */
        public Builder orientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        /**
         * Thickness in pixels.
         */
        public Builder dividerHeight(int dividerHeight) {
            this.dividerHeight = dividerHeight;
            return this;
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder overlay(boolean overlay) {
            this.overlay = overlay;
            return this;
        }

        /**
         * The divider copies the values now, so later Builder changes do not affect it.
         */
        public InsetDivider build() {
            return new InsetDivider(this);
        }
    }
}
