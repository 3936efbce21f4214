package gr.fenvavik.models;

import java.util.ArrayList;

/**
 * API response of the videos list.
 */
public class Videos extends PaloModelOllieSerializable {

  /**
   * Null when the reply had no videos key.
   */
  private ArrayList<Video> videos;

  public ArrayList<Video> getVideos() {
    return videos;
  }
}
