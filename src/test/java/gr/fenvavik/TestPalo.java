/*
 * Clearing must happen before super.onCreate, so Palo's own startup runs with no singletons.
 */
package gr.fenvavik;

/**
 * The app under test: Palo itself, started after the singletons an earlier test's app left in
 * this class loader are cleared (a device starts each process with none).
 */
public class TestPalo extends Palo {

    @Override
    public void onCreate() {
        Device.clearSingletons();
        super.onCreate();
    }
}
