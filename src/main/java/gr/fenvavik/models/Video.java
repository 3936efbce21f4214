/*
 * Holds one entry of the video stream as read from the reply. Its date can also be read in a
 * display form.
 */
package gr.fenvavik.models;

import gr.fenvavik.helper.DateHelper;

/**
 * One video of the video stream. The date comes from the server as a timestamp in seconds.
 */
public class Video extends PaloModelOllieSerializable {

  private String video_id;
  private String title;
  private String link;
  private String image;
  /**
   * Kept as text; getFormattedDate parses it on each call.
   */
  private String date;

  public String getVideo_id() {
    return video_id;
  }

  public String getTitle() {
    return title;
  }

  public String getLink() {
    return link;
  }

  public String getImage() {
    return image;
  }

  public String getDate() {
    return date;
  }

  /**
   * The date as day, month, year and time, for example "05 Mar 2016 | 14:30". A date that is not
   * a number of seconds is returned as it came.
   */
  public String getFormattedDate() {
    try {
      // Surrounding spaces are trimmed and the seconds are multiplied by 1000 to get milliseconds.
      // A null or non-numeric date lands in the catch and is returned unchanged, null included.
      return DateHelper.formatClusterDateTime(Long.parseLong(date.trim()) * 1000, " | ");
    } catch (Exception e) {
      return date;
    }
  }
}
