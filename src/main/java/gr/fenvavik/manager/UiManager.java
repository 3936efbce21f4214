/*
 * Chooses time-of-day styling. getInstance reads the current hour and stores a TimeEnum mode in
 * static state, and the instance getters map that stored mode to drawables, colors, alpha values
 * and icons. The notification getters take a TimeEnum argument instead, and a last group maps the
 * integer codes 1, 2 and 3 to colors and strings. getInstance must run before any getter that
 * reads the stored mode, because switching on a null enum throws NullPointerException.
 */
package gr.fenvavik.manager;

import co.syvitro.utils.helper.LogHelper;

import gr.fenvavik.R;
import gr.fenvavik.enumerations.TimeEnum;
import gr.fenvavik.helper.LocalizedStatics;
import gr.fenvavik.models.db.Digest;

import java.util.Calendar;

public class UiManager {

  /**
   * Shared by every caller; it is null until the first getInstance call and is replaced on each
   * later one.
   */
  private static TimeEnum timeEnum;
  private static UiManager instance = null;
  private static int hour;

  public static TimeEnum getMode() {
    return timeEnum;
  }

  public static UiManager getInstance() {
    if (instance == null) {
      instance = new UiManager();
    }
    // Recomputed on every call, not only on first creation, so calling getInstance again picks up
    // a change of hour.
    hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    LogHelper.with(UiManager.class).d("hour", Integer.toString(hour));
    setMode(hour);
    return instance;
  }

  private static void setMode(int hour) {
    // Three half-open ranges bounded by LocalizedStatics hours; any hour outside all three becomes
    // GENERIC.
    if (hour >= LocalizedStatics.HOUR_MORNING && hour < LocalizedStatics.HOUR_MIDDAY) {
      timeEnum = TimeEnum.MORNING;
    } else if (hour >= LocalizedStatics.HOUR_MIDDAY && hour < LocalizedStatics.HOUR_NOON) {
      timeEnum = TimeEnum.MIDDAY;
    } else if (hour >= LocalizedStatics.HOUR_NOON && hour < LocalizedStatics.HOUR_MIDNIGHT) {
      timeEnum = TimeEnum.NOON;
    } else {
      timeEnum = TimeEnum.GENERIC;
    }
    LogHelper.with(UiManager.class).d("mode", timeEnum.toString());
  }

  /**
   * String form of the 1/2/3 codes; GENERIC shares NOON's "3", and a constant that is not listed
   * yields null.
   */
  public static String getModeInt(TimeEnum timeEnum) {
    switch (timeEnum) {
      case MORNING:
        return "1";
      case MIDDAY:
        return "2";
      case NOON:
        return "3";
      case GENERIC:
        return "3";
    }
    return null;
  }

  /**
   * A stored mode that is not listed falls through to the fallback gradient.
   */
  public int getLoadingColorId() {
    switch (timeEnum) {
      case MORNING:
        return R.drawable.gradient_morning;
      case MIDDAY:
        return R.drawable.gradient_midday;
      case NOON:
        return R.drawable.gradient_noon;
      case GENERIC:
        return R.drawable.gradient_white;
    }
    return R.drawable.gradient_fallback;
  }

  /**
   * Switches on the digest's own time code rather than the current mode; codes other than 1, 2 and
   * 3 get the morning icon.
   */
  public int getReadIconId(Digest digest) {
    switch (digest.getDigest_time()) {
      case 1:
        return R.mipmap.ic_read_morning;
      case 2:
        return R.mipmap.ic_read_midday;
      case 3:
        return R.mipmap.ic_read_noon;
    }
    return R.mipmap.ic_read_morning;
  }

  public int getLoadingImageId() {
    switch (timeEnum) {
      case MORNING:
        return R.mipmap.ic_timestamp_morning;
      case MIDDAY:
        return R.mipmap.ic_timestamp_midday;
      case NOON:
        return R.mipmap.ic_timestamp_noon;
      case GENERIC:
        return R.color.white;
    }
    return R.mipmap.ic_timestamp_noon;
  }

  /**
   * Alpha in the 0 to 1 range: 0.08 for morning, 0.06 for midday and 0.2 for everything else.
   */
  public float getLoadingLogoAlpha() {
    switch (timeEnum) {

      case MORNING:
        return 0.08f;
      case MIDDAY:
        return 0.06f;
      case NOON:
        return 0.2f;
      case GENERIC:
        return 0.2f;
    }
    return 0.2f;
  }

  public int getToolbarIconId() {
    switch (timeEnum) {
      case MORNING:
        return R.mipmap.ic_timestamp_morning_sm;
      case MIDDAY:
        return R.mipmap.ic_timestamp_midday_sm;
      case NOON:
        return R.mipmap.ic_timestamp_noon_sm;
      case GENERIC:
        return R.mipmap.ic_timestamp_noon_sm;
    }
    return R.mipmap.ic_timestamp_noon_sm;
  }

  /**
   * Unlike the other mode getters, this one does not list GENERIC, so GENERIC falls through to
   * white.
   */
  public int getColorId() {
    switch (timeEnum) {
      case MORNING:
        return R.color.color_morning;
      case MIDDAY:
        return R.color.color_midday;
      case NOON:
        return R.color.color_noon;
    }
    return R.color.white;
  }

  /**
   * The notification getters use the mode passed in, not the stored one, so they work without
   * getInstance; GENERIC ends on the noon resource in each of them.
   */
  public int getNotificationTitleId(TimeEnum timeEnum) {
    switch (timeEnum) {
      case MORNING:
        return R.string.notification_title_morning;
      case MIDDAY:
        return R.string.notification_title_midday;
      case NOON:
        return R.string.notification_title_noon;
      case GENERIC:
        return R.string.notification_title_noon;
    }
    return R.string.app_name;
  }

  public int getNotificationText(TimeEnum timeEnum) {
    switch (timeEnum) {
      case MORNING:
        return R.string.notification_morning;
      case MIDDAY:
        return R.string.notification_midday;
      case NOON:
        return R.string.notification_noon;
      case GENERIC:
        return R.string.notification_noon;
    }
    return R.string.notification_midday;
  }

  public int getNotificationCollapsedLayout(TimeEnum timeEnum) {
    switch (timeEnum) {
      case MORNING:
        return R.layout.notification_collapsed_morning;
      case MIDDAY:
        return R.layout.notification_collapsed_midday;
      case NOON:
        return R.layout.notification_collapsed_noon;
      case GENERIC:
        return R.layout.notification_collapsed_noon;
    }
    return R.layout.notification_collapsed_midday;
  }

  public int getNotificationImageId(TimeEnum timeEnum) {
    switch (timeEnum) {
      case MORNING:
        return R.mipmap.ic_timestamp_morning;
      case MIDDAY:
        return R.mipmap.ic_timestamp_midday;
      case NOON:
        return R.mipmap.ic_timestamp_noon;
    }
    return R.mipmap.ic_timestamp_noon;
  }

  /**
   * Integer-code lookups use 1, 2 and 3 as getModeInt does, and each has its own fallback for
   * other codes, here colorPrimary.
   */
  public int getColorId(int id) {
    switch (id) {
      case 1:
        return R.color.color_morning;
      case 2:
        return R.color.color_midday;
      case 3:
        return R.color.color_noon;
    }
    return R.color.colorPrimary;
  }

  public int getFillColorId(int id) {
    switch (id) {
      case 1:
        return R.color.color_morning_transparent;
      case 2:
        return R.color.color_midday_transparent;
      case 3:
        return R.color.color_noon_transparent;
    }
    // Other codes fall back to the morning fill.
    return R.color.color_morning_transparent;
  }

  public int getStringTimeId(int time) {
    switch (time) {
      case 1:
        return R.string.digest_completed_morning;
      case 2:
        return R.string.digest_completed_midday;
      case 3:
        return R.string.digest_completed_noon;
    }
    // Other codes get the empty string resource.
    return R.string.empty;
  }
}
