/*
 * Drives the app's digest notification paths with no screen open. Tests store digests, set the
 * device clock and the server clock to a time of today in the app's zone, and then play the
 * system's part themselves. They call app.onCreate, fire scheduled alarms, build services and call
 * onStartJob, then inspect posted notifications, scheduled alarms and recorded server requests.
 * The shared today calendar is changed by every call to at, which clock and stored both use. setUp
 * moves the default zone to the app's and tearDown puts it back.
 */
package gr.fenvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import gr.fenvavik.activities.SplashActivity;
import gr.fenvavik.alarm.CorrectionAlarmReceiver;
import gr.fenvavik.alarm.DigestService;
import gr.fenvavik.alarm.JobSchedulerService;
import gr.fenvavik.alarm.PaloAlarmManager;
import gr.fenvavik.alarm.StickyService;
import gr.fenvavik.enumerations.TimeEnum;
import gr.fenvavik.helper.LocalizedStatics;
import gr.fenvavik.helper.PaloStatics;
import gr.fenvavik.helper.SharedPreferencesHelper;
import gr.fenvavik.helper.UtilitiesHelper;
import gr.fenvavik.models.db.Digest;

import java.time.Clock;
import java.time.Instant;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Digest notifications while nobody has the app open: the system's part (job runs, alarms,
 * broadcasts, service starts) is delivered by hand, against the stand-in news server. The app's
 * classes are instrumented so that their System.currentTimeMillis follows the test's clock; their
 * new Date() still reads the machine's date, so the clock is set to a time of the machine's day.
 */
@Config(instrumentedPackages = "gr.fenvavik")
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private Application app;
    private TimeZone deviceZone;
    private Calendar today;

    @Before
    public void setUp() throws Exception {
        Device.boot();
        app = RuntimeEnvironment.getApplication();
        deviceZone = TimeZone.getDefault();
        // With the default zone set to the app's, the SimpleDateFormat in stored and the app's own
        // date handling agree on today's date.
        TimeZone.setDefault(LocalizedStatics.TIMEZONE); // a device in the app's country
        today = Calendar.getInstance(LocalizedStatics.TIMEZONE, LocalizedStatics.LOCALE);
        today.setTime(new Date());
        // Seconds and milliseconds are zeroed, so at() returns whole minutes. For example, at(13,
        // 31) + 30000 is 13:31:30.
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(deviceZone);
    }

    /** Today at HH:MM in the app's time zone, in ms. */
    private long at(int hour, int minute) {
        // This changes the shared calendar. Its date stays the one set in setUp, and only the hour
        // and minute move.
        today.set(Calendar.HOUR_OF_DAY, hour);
        today.set(Calendar.MINUTE, minute);
        return today.getTimeInMillis();
    }

    /** Sets the device's clock, and the news server's, to today at HH:MM. */
    private void clock(int hour, int minute) {
        SystemClock.setCurrentTimeMillis(at(hour, minute));
        // The server's clock is fixed to the same instant, so "out minutes ago" is judged the same
        // way on both sides.
        Device.server.clock = Clock.fixed(Instant.ofEpochMilli(at(hour, minute)), LocalizedStatics.TIMEZONE.toZoneId());
    }

    /** Stores today's digest of a slot (1 morning 08:00, 2 midday 12:00, 3 afternoon 18:00). */
    private void stored(long id, int time) {
        Digest d = new Digest();
        d.digest_id = id;
        // Slot 1 maps to 08:00, 2 to 12:00 and 3 to 18:00, stored in seconds. For example,
        // stored(100, 1) holds today's 08:00 in ms divided by 1000.
        d.digest_timestamp = at(new int[] {8, 12, 18}[time - 1], 0) / 1000;
        d.digest_date = new SimpleDateFormat("yyyy-MM-dd").format(today.getTime());
        d.digest_time = time;
        d.digest_order = time;
        d.save();
    }

    /** The process starts again at HH:MM with this morning's digest stored and notified. */
    private void startProcessAt(int hour, int minute) {
        // The morning digest is marked notified before onCreate runs, so the start has no morning
        // slot left to cover.
        stored(100, 1);
        UtilitiesHelper.set_notified(100L, app);
        clock(hour, minute);
        app.onCreate();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private static Intent intentOf(ScheduledAlarm alarm) {
        // The alarm's PendingIntent keeps the intent it was made from, and the slot name is read
        // from its simple_mode extra.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /** Waits for the one notification, checks its slot's layout and texts and returns it. */
    private Notification notified(int layout, int text) {
        // Waits up to 15 s for a notification and then requires exactly one. Its title and
        // subtitle are read by inflating its collapsed RemoteViews.
        assertTrue(Device.waitFor(() -> !posted().isEmpty(), 15000));
        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals(layout, n.contentView.getLayoutId());
        View v = n.contentView.apply(app, null);
        assertEquals(app.getString(R.string.app_name),
                ((TextView) v.findViewById(R.id.txtv_notification_title)).getText().toString());
        assertEquals(app.getString(text),
                ((TextView) v.findViewById(R.id.txtv_notification_subtitle)).getText().toString());
        return n;
    }

    /**
     * The running digest service. The system holds a running service; so does this field, as the
     * service's request hands its answer on through a weak reference to it.
     */
    private DigestService digestService;

    /** Starts the service the app last asked for, as the system would. */
    private void runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DigestService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1, as for the first start of the service.
        digestService = Robolectric.buildService(DigestService.class, started).create().startCommand(0, 1).get();
    }

    @Test
    public void processStartSchedulesTheJobAndACorrectionAlarmPerSlotNotNotifiedYet() {
        startProcessAt(8, 30);

        JobInfo job = shadowOf((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .getPendingJob(252);
        assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());
        List<String> slots = new ArrayList<>();
        for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
            slots.add(intentOf(a).getStringExtra("simple_mode"));
        }
        // the morning digest is notified already; the midday and afternoon alarms both stay set
        assertEquals(List.of("MIDDAY", "NOON"), slots);
        // The midday correction alarm comes first and is due 30 seconds after 13:31 today.
        assertEquals(at(13, 31) + 30000, alarms().getScheduledAlarms().get(0).triggerAtTime);
    }

    @Test
    public void correctionAlarmPostsItsSlotsNotificationWhoseTapOpensTheSplash() throws Exception {
        startProcessAt(13, 0);
        // 13:32 is past the midday alarm's 13:31:30 trigger.
        clock(13, 32);
        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));

        Notification n = notified(R.layout.notification_collapsed_midday, R.string.notification_midday);
        // Sending the tap intent starts the splash with ACTION_FROM_NOTIFICATION and the slot as a
        // TimeEnum extra.
        n.contentIntent.send();
        Intent tap = Device.nextStarted();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(PaloStatics.ACTION_FROM_NOTIFICATION, tap.getAction());
        assertEquals(TimeEnum.MIDDAY, tap.getSerializableExtra("NOTIFICATION_TYPE"));
    }

    @Test
    public void correctionAlarmOfASlotTurnedOffAfterItWasSetPostsNothing() {
        startProcessAt(12, 5);
        // At 12:05 the second alarm is the afternoon one, whose mode is "NOON".
        ScheduledAlarm afternoon = alarms().getScheduledAlarms().get(1);
        assertEquals("NOON", intentOf(afternoon).getStringExtra("simple_mode"));
        SharedPreferencesHelper.setNoonNotificationStatus(app, false);
        // The slot is turned off, and the process restarts, after the alarm was captured. Firing
        // that captured alarm at 19:32 must then post nothing.
        app.onCreate();
        clock(19, 32);
        alarms().fireAlarm(afternoon);

        Device.idle(1000);
        assertTrue(posted().isEmpty());
    }

    @Test
    public void correctionAlarmOfNoneOfTheFourSlotsPostsNothing() {
        clock(13, 32);
        // "GENERIC" is not the mode of any slot, and the receiver is called directly, with no
        // alarm involved.
        new CorrectionAlarmReceiver().onReceive(app,
                new Intent(app, CorrectionAlarmReceiver.class).putExtra("simple_mode", "GENERIC"));

        Device.idle(1000);
        assertTrue(posted().isEmpty());
    }

    @Test
    public void jobRunInASlotFetchesTheDigestOutMinutesAgoAndNotifiesItOnce() {
        stored(100, 1);
        // Digest 100 is this morning's. At 18:05 the afternoon digest is due.
        clock(18, 5); // the afternoon digest came out at 18:00
        JobSchedulerService job = Robolectric.buildService(JobSchedulerService.class).create().get();
        assertTrue(job.onStartJob(null));

        assertTrue(Device.waitFor(() -> shadowOf(job).getIsJobFinished(), 15000));
        assertTrue(shadowOf(job).getIsRescheduleNeeded());
        // The request carries the highest stored id, 100, and the reply is expected to hold the
        // newer digests.
        assertTrue(Device.server.requests.contains("digests {digest_id=100}"));
        Notification n = notified(R.layout.notification_collapsed_noon, R.string.notification_noon);
        // The highest digest id is recorded as notified. That record is what keeps the second run
        // below from posting again, so the same Notification object stays the only one.
        assertTrue(UtilitiesHelper.digest_has_been_notified(app, Digest.getMaxId()));

        Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(null);
        Device.idle(1000);
        assertSame("not posted again", n, posted().get(0));
    }

    @Test
    public void jobRunOutsideEveryWindowOrInASlotTurnedOffPostsNothing() {
        stored(100, 3);
        // At 10:00 no slot's window is open.
        clock(10, 0);
        JobSchedulerService job = Robolectric.buildService(JobSchedulerService.class).create().get();
        job.onStartJob(null);
        // nothing to fetch: the run is over at once, and the job is to come again
        assertTrue(shadowOf(job).getIsJobFinished());
        assertTrue(shadowOf(job).getIsRescheduleNeeded());
        Device.idle(1000); // the ad id lookup finds none on this host
        SharedPreferencesHelper.setNoonNotificationStatus(app, false);
        // At 19:05 the afternoon window is open but that slot is turned off, so stored digest 100
        // stays unnotified.
        clock(19, 5);
        job.onStartJob(null); // the same service runs the job again

        Device.idle(1000);
        assertTrue(posted().isEmpty());
        assertFalse(UtilitiesHelper.digest_has_been_notified(app, 100));
    }

    @Test
    public void digestAlarmBelowLollipopFetchesThenItsNotificationAlarmPosts() {
        stored(100, 1);
        clock(8, 5);
        // This path fires the morning alarm by hand and runs the DigestService it starts. The
        // fetch sets an ACTION_SHOW_NOTIFICATION alarm, and nothing is posted until that alarm
        // fires and the service runs a second time.
        PaloAlarmManager.getInstance(app).setMorningAlarm();
        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
        Device.idle(100);
        runStartedService();

        // the fetch stores the new digests and sets the notification alarm for the slot
        assertTrue(Device.waitFor(() -> !alarms().getScheduledAlarms().isEmpty(), 15000));
        ScheduledAlarm show = alarms().getScheduledAlarms().get(0);
        assertEquals(PaloStatics.ACTION_SHOW_NOTIFICATION, intentOf(show).getAction());
        // After the fetch, the highest stored id is 104.
        assertEquals(Long.valueOf(104), Digest.getMaxId()); // up to this morning's
        assertTrue(posted().isEmpty());
        alarms().fireAlarm(show);
        Device.idle(100);
        runStartedService();
        notified(R.layout.notification_collapsed_morning, R.string.notification_morning);
    }

    @Test
    public void digestAlarmSetBeforeItsTimeComesTheSameDay() {
        // Set at 07:00, the morning alarm falls due between 07:48 and 07:53 of the same day.
        clock(7, 0); // the morning alarm is due from 07:48 to 07:53
        PaloAlarmManager.getInstance(app).setMorningAlarm();

        long trigger = alarms().getScheduledAlarms().get(0).triggerAtTime;
        assertTrue(trigger >= at(7, 48) && trigger <= at(7, 53));
    }

    @Test
    public void stickyServiceIsStartedAgainAfterItIsDestroyed() {
        PaloAlarmManager.getInstance(app).initStickyService();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(StickyService.class.getName(), started.getComponent().getClassName());
        // The sticky service is destroyed right after its start, and a new start of StickyService
        // is expected within 1500 ms.
        Robolectric.buildService(StickyService.class, started).create().startCommand(0, 1).destroy();

        Device.idle(1500);
        Intent again = shadowOf(app).getNextStartedService();
        assertNotNull(again);
        assertEquals(StickyService.class.getName(), again.getComponent().getClassName());
    }
}
