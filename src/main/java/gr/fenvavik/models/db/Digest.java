/*
 * Digest rows group clusters by date and carry a publish timestamp in seconds, which the static
 * helpers compare with the current time divided by 1000. The helpers fetch the digests of a date
 * whose time has already passed, pick the latest digest, report the count and maximum id, and
 * delete digests older than 8 days. For one digest, getClusters loads its clusters through their
 * "digest" column in "ordering" order, and getReadClustersCount counts the read ones among them.
 */
package gr.fenvavik.models.db;

import gr.fenvavik.models.PaloModelOllieSerializable;

import java.util.ArrayList;
import java.util.List;

import ollie.annotation.Column;
import ollie.annotation.ConflictClause;
import ollie.annotation.ForeignKey;
import ollie.annotation.Table;
import ollie.annotation.Unique;
import ollie.query.Delete;
import ollie.query.Select;

@Table("digest")
public class Digest extends PaloModelOllieSerializable {

  /**
   * Unique with a REPLACE conflict clause: saving a digest whose digest_id already exists replaces
   * the existing row rather than failing.
   */
  @Column("digest_id")
  @ForeignKey(onDelete = ForeignKey.ReferentialAction.CASCADE)
  @Unique(ConflictClause.REPLACE)
  public Long digest_id;
  @Column("digest_date")
  public String digest_date;
  @Column("digest_timestamp")
  public Long digest_timestamp;
  @Column("digest_time")
  public Integer digest_time;
  @Column("digest_order")
  public Integer digest_order;

  public ArrayList<Cluster> clusters;

  public Long getDigest_id() {
    return digest_id;
  }

  public void setDigest_id(Long digest_id) {
    this.digest_id = digest_id;
  }

  public String getDigest_date() {
    return digest_date;
  }

  public void setDigest_date(String digest_date) {
    this.digest_date = digest_date;
  }

  public Long getDigest_timestamp() {
    return digest_timestamp;
  }

  public void setDigest_timestamp(Long digest_timestamp) {
    this.digest_timestamp = digest_timestamp;
  }

  public Integer getDigest_time() {
    return digest_time;
  }

  public void setDigest_time(Integer digest_time) {
    this.digest_time = digest_time;
  }

  public Integer getDigest_order() {
    return digest_order;
  }

  public void setDigest_order(Integer digest_order) {
    this.digest_order = digest_order;
  }


  /**
   * Get the clusters of a digest.
   *
   * @return List<Cluster> clusters
   */
  @SuppressWarnings("unchecked")
  public List<Cluster> getClusters() {
    // This row's id is placed into the SQL text, matching clusters whose digest column holds that
    // id.
    return Select.columns("*")
        .from(Cluster.class)
        .where("digest = " + this.id)
        .orderBy("ordering")
        .fetch();
  }

  public void setClusters(ArrayList<Cluster> clusters) {
    this.clusters = clusters;
  }

  /**
   * Get max digest's id.
   *
   * @return Long digest id
   */
  public static Long getMaxId() {
    return Select.columns("MAX(digest_id)")
        .from(Digest.class)
        .fetchValue(Long.class);
  }

  /**
   * Get count of digests.
   *
   * @return Int count
   */
  public static int getCount() {
    return Select.columns("COUNT(*)")
        .from(Digest.class)
        .fetchValue(Integer.class);
  }

  /**
   * Get all digests.
   */
  @SuppressWarnings("unchecked")
  public static List<Digest> selectAll() {
    return Select.from(Digest.class)
        .fetch();
  }

  /**
   * Get all digests for a date.
   */
  @SuppressWarnings("unchecked")
  public static List<Digest> getDigestsForDate(String date) {

    // The time is taken in seconds to match digest_timestamp, so a digest for the date whose
    // timestamp lies later than now is left out.
    long timestamp = System.currentTimeMillis() / 1000;

    return Select.from(Digest.class)
        .where("digest_date = ? AND digest_timestamp <= ?", date, timestamp)
        .orderBy("digest_time DESC")
        .fetch();
  }

  /**
   * Get the latest digest for a time.
   */
  @SuppressWarnings("unchecked")
  public static Digest getLatestDigest(boolean checkTime) {
    Digest digest;
    // When checkTime is false, the newest digest whose timestamp is strictly before now is
    // returned if one exists; otherwise, or when checkTime is true, the row with the largest
    // timestamp overall is used, and among rows sharing it the largest digest_time wins.
    if(!checkTime) {
      long timestamp = System.currentTimeMillis() / 1000;

      digest = Select.from(Digest.class)
          .where("digest_timestamp < ?", timestamp)
          .orderBy("digest_timestamp DESC")
          .fetchSingle();
      if(digest != null)
        return digest;
    }
    digest = Select.from(Digest.class)
        .where("digest_timestamp = (SELECT MAX(digest_timestamp) FROM digest)")
        .orderBy("digest_time DESC")
        .fetchSingle();
    return digest;

  }

  /**
   * Count the clusters of this digest that are marked as read.
   */
  public int getReadClustersCount() {
    int counter = 0;
    for (Cluster item : this.getClusters()) {
      if (item != null && item.isRead())
        counter++;
    }
    return counter;
  }

  /**
   * Delete old digests (older than 8 days).
   */
  public static void deleteOldDigests() {
    // 691200 is 8 × 86400 seconds; with now at 1000000 s the cutoff is 308800, and every digest
    // stamped below it is deleted.
    long timestamp = System.currentTimeMillis() / 1000 - 691200L;
    Delete.from(Digest.class)
        .where("digest_timestamp < ?", timestamp)
        .execute();
  }

}
