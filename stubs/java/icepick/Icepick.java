package icepick;

import android.os.Bundle;

/**
 * Stand-in for Icepick (not served), which saves fields annotated @State. The app declares no
 * such field, so there is nothing to save or restore.
 */
public class Icepick {

    private Icepick() {
    }

    public static void saveInstanceState(Object target, Bundle state) {
    }

    public static void restoreInstanceState(Object target, Bundle state) {
    }
}
