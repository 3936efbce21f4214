/*
 * One chart point: a count at a time stored in seconds.
 */
package gr.fenvavik.models;

public class HotTopicStats extends PaloModelOllieSerializable {

  private Long timestamp;
  private Long count;

  public Long getCount() {
    return count;
  }

  public void setCount(Long count) {
    this.count = count;
  }

  public HotTopicStats(Long timestamp, Long count) {
    super();
    this.timestamp = timestamp;
    this.count = count;
  }

  /**
   * Stored seconds are returned as milliseconds, so 3,600 reads as 3,600,000; setTimestamp expects
   * seconds.
   */
  public Long getTimestamp() {
    return timestamp * 1000;
  }

  public void setTimestamp(Long timestamp) {
    this.timestamp = timestamp;
  }
}
