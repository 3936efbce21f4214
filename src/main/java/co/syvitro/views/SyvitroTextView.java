/*
 * Chooses one bundled font per instance at construction and applies it through TypefaceHelper.get.
 * The layout's android:fontFamily suffix is checked first, then the boldness of the typeface
 * TextView already resolved from the layout. A later setTypeface call replaces the choice.
 */
package co.syvitro.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import co.syvitro.utils.helper.TypefaceHelper;

/**
 * A TextView drawn in the bundled Roboto fonts. The weight follows android:fontFamily when it
 * names one ("sans-serif-light", "-thin", "-medium"), otherwise bold text gets Roboto-Bold and
 * everything else Roboto-Regular.
 */
public class SyvitroTextView extends TextView {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public SyvitroTextView(Context context) {
        this(context, null);
    }

    public SyvitroTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview, font loading is skipped and the default typeface stays.
        if (isInEditMode()) return;
        String family = attrs == null ? null : attrs.getAttributeValue(ANDROID_NS, "fontFamily");
        Typeface current = getTypeface();
        String font = TypefaceHelper.FONT;
        // Only the suffix is compared, so any family ending in "light" maps the same way; the bold
        // check comes last and applies only when no family suffix matched.
        if (family != null && family.endsWith("light")) {
            font = TypefaceHelper.FONT_LIGHT;
        } else if (family != null && family.endsWith("thin")) {
            font = TypefaceHelper.FONT_THIN;
        } else if (family != null && family.endsWith("medium")) {
            font = TypefaceHelper.FONT_MEDIUM;
        } else if (current != null && current.isBold()) {
            font = TypefaceHelper.FONT_BOLD;
        }
        setTypeface(TypefaceHelper.get(context, font));
    }
}
