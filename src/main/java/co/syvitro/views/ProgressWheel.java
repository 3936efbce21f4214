/*
 * Adds nothing to the library wheel beyond its constructors; the two-argument form, which layout
 * inflation uses, passes attrs straight to super.
 */
package co.syvitro.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The materialish spinning progress wheel under this package's name, so layouts can refer to it
 * as co.syvitro.views.ProgressWheel.
 */
public class ProgressWheel extends com.pnikosis.materialishprogress.ProgressWheel {

    public ProgressWheel(Context context) {
        super(context);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
