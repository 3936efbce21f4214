/*
 * Model for one trending topic whose stats map is sparse, keyed by hour-start times in seconds.
 * setData expands it into the dense fullStats series, and getColorId picks the chart color from
 * the last step of that series.
 */
package gr.fenvavik.models;

import gr.fenvavik.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HotTopic extends PaloModelOllieSerializable {

  public Integer hot_topic_id;

  public String title;

  public String rank;

  public Long mentions;

  public Long fromDate;

  public HashMap<Long, Long> stats;

  /**
   * Empty until setData runs; getFullStats returns this live list itself.
   */
  private ArrayList<HotTopicStats> fullStats = new ArrayList<>();
  /**
   * Set by setData, where each pass overwrites it, so only the comparison between the 23rd and
   * 24th hours survives. Counts ending 5 then 3 give true and a red chart, while 3 then 5 or 4
   * then 4 give false and blue.
   */
  private boolean decrease;

  public HotTopic() {
  }

  public ArrayList<HotTopicStats> getFullStats() {
    return fullStats;
  }

  public Integer getHot_topic_id() {
    return hot_topic_id;
  }

  public void setHot_topic_id(Integer hot_topic_id) {
    this.hot_topic_id = hot_topic_id;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getRank() {
    return rank;
  }

  public void setRank(String rank) {
    this.rank = rank;
  }

  public Long getMentions() {
    return mentions;
  }

  public void setMentions(Long mentions) {
    this.mentions = mentions;
  }

  public Long getFromDate() {
    return fromDate;
  }

  public void setFromDate(Long fromDate) {
    this.fromDate = fromDate;
  }

  public HashMap<Long, Long> getStats() {
    return stats;
  }

  public void setStats(HashMap<Long, Long> stats) {
    this.stats = stats;
  }

  /**
   * Appends 24 hourly points starting at fromDate, with keys in seconds stepping by 3,600. Hours
   * missing from stats count as 0. Calling it twice gives 48 entries. It needs fromDate and stats
   * to be non-null.
   */
  public void setData() {
    long d = fromDate;
    long previous_count = 0;
    for (int i = 0; i < 24; i++) {
      long count = 0;
      if (stats.get(d) == null) {
        fullStats.add(new HotTopicStats(d, 0l));
      } else {
        count = stats.get(d);
        fullStats.add(new HotTopicStats(d, count));
      }
      decrease = previous_count > count;
      previous_count = count;
      d += 3600; //one hour step
    }
  }

  public int getColorId() {
    return decrease ? R.color.hot_topics_chart_red : R.color.hot_topics_chart_blue;
  }
}
