/*
 * Test-side helpers that run a news server on the loopback interface, point the app's API base at
 * it through a system property, and drive the Robolectric main looper so the app's network work
 * can finish. boot must run before served, showsServed or anything else that reads server, because
 * those use the shared static server and its requests log. waitFor is the core loop: idle and
 * awaitStarted build on it, and startNext passes what awaitStarted finds to start, which launches
 * the activity the app asked for. screenshot lays out a view if it has no size yet and writes it
 * as a PNG under target/screens.
 */
package gr.fenvavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import gr.fenvavik.stub.NewsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.time.ZoneId;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The device's part in tests and in the start command: runs the stand-in news server, points the
 * app at it, lets the main looper and the clock run while the network answers, starts the
 * activities the app asks for and draws screens to PNG files.
 */
public final class Device {

    /**
     * Static, and boot starts a server only while this is null, so later boot calls reuse the same
     * server and its requests list.
     */
    public static NewsServer server;

    private Device() {
    }

    /** Starts the news server on a free loopback port (once) and points the app at it. */
    public static void boot() throws Exception {
        if (server == null) {
            // Port 0 lets the server take any free port; the real one is read back through port().
            server = NewsServer.start(0);
        }
        // The clock is set again on every boot, so each test sees the system clock in this zone.
        server.clock = Clock.system(ZoneId.of("Europe/Athens"));
        // The app reads its API base from this property; a test that changes it calls boot again
        // to point it back at the server.
        System.setProperty("palo.api.base", "http://127.0.0.1:" + server.port());
    }

    /** What the news server serves now at an endpoint (the list under key), as the app reads it. */
    public static JsonArray served(String endpoint, String key) throws Exception {
        // Builds the URL the app would use: loopback, the server's port, the API prefix, then the
        // endpoint with any query.
        URL url = new URL("http://127.0.0.1:" + server.port() + NewsServer.API + endpoint);
        try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray(key);
        } finally { // leaves the app's own requests alone
            // Logged requests begin with the endpoint path and a space, so the key drops any query
            // and adds the space: "videos?x=1" becomes "videos ". Only the newest matching entry
            // is removed, so this fetch leaves the app's own request counts as they were.
            String name = endpoint.split("\\?")[0] + " ";
            for (int i = server.requests.size() - 1; i >= 0; i--) {
                if (server.requests.get(i).startsWith(name)) {
                    server.requests.remove(i);
                    break;
                }
            }
        }
    }

    /** Whether the view shows the picture the news server served at url, not a fallback of the app's. */
    public static boolean showsServed(ImageView view, String url) {
        Drawable shown = view.getDrawable();
        // True only when the server logged a request for the path from "img/" on, the view holds a
        // bitmap drawable, and Robolectric's description of that bitmap does not mention a
        // resource. url must contain "img/", or substring gets -1 and throws.
        return server.requests.contains(url.substring(url.indexOf("img/"))) && shown instanceof BitmapDrawable
                && !shadowOf(((BitmapDrawable) shown).getBitmap()).getDescription().contains("resource");
    }

    /** Clears the static state the app's singletons (and Picasso's) keep between processes. */
    static void clearSingletons() {
        try {
            // Each class is loaded by name, so a class missing from the classpath ends in an
            // IllegalStateException rather than being skipped.
            for (String name : new String[] {"gr.fenvavik.io.RequestManager", "gr.fenvavik.io.RequestQueueManager",
                    "gr.fenvavik.alarm.PaloAlarmManager", "gr.fenvavik.misc.AdUtils", "gr.fenvavik.manager.UiManager",
                    "gr.fenvavik.dialogs.DialogManager", "gr.fenvavik.activities_new.MainAct2", "com.squareup.picasso.Picasso", "ollie.Ollie"}) {
                for (Field f : Class.forName(name).getDeclaredFields()) {
                    // Only static, non-final fields are reset: references become null and booleans
                    // false, while other primitives such as int counters keep their values.
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                            && (!f.getType().isPrimitive() || f.getType() == boolean.class)) {
                        // Needed because such fields are often private.
                        f.setAccessible(true);
                        f.set(null, f.getType() == boolean.class ? false : null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets time pass on the main looper in small steps until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long maxMillis) {
        // Each round checks the condition, then runs 50 ms of queued main-looper work. maxMillis
        // therefore counts looper time, so 5000 allows at most 100 rounds. A zero or negative
        // maxMillis skips the loop and checks only once.
        for (long spent = 0; spent < maxMillis; spent += 50) {
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The short real sleep gives background threads, such as the app's calls to the
                // server, wall-clock time to post their replies to the looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last check after the final step, so a condition met during the last idle still counts.
        return condition.getAsBoolean();
    }

    public static void idle(long millis) {
        // The condition never holds, so waitFor always uses every round and runs the looper for
        // the whole span.
        waitFor(() -> false, millis);
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        // Each call takes one intent from Robolectric's record of started activities, so any
        // started intent is returned only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        // The intent must name a component, because its class is loaded directly; setup then
        // drives the activity through create, start, resume and visible.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Waits for the app to start an activity of the given class: its intent, or null. */
    public static Intent awaitStarted(Class<?> cls, long maxMillis) {
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            // Drains the started-activity queue every round. Intents for other classes are taken
            // and dropped, so a later call cannot see them.
            while ((i = nextStarted()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, maxMillis);
        return found[0];
    }

    /** Waits for the app to start an activity of the given class and starts it. */
    public static <T extends Activity> ActivityController<T> startNext(Class<T> cls, long maxMillis) throws Exception {
        Intent intent = awaitStarted(cls, maxMillis);
        // Null when no matching activity was started in time; callers assert on it.
        return intent == null ? null : Device.<T>start(intent);
    }

    /** Draws the activity's window to target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        return screenshot(activity.getWindow().getDecorView(), name);
    }

    /** Draws a window's root view (an activity's or a dialog's) to target/screens/NAME.png. */
    public static File screenshot(View root, String name) throws Exception {
        // A view that was never laid out has width 0. It is measured and laid out at 480x800 so
        // the bitmap has a size.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on first use, relative to the working directory of the test run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
