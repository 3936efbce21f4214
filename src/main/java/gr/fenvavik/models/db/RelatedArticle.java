/*
 * Maps one related article to a row of the related_articles table, linked to its cluster. The
 * timestamp is stored in seconds and handed out in milliseconds. The nested comparator orders
 * articles newest first.
 */
package gr.fenvavik.models.db;

import gr.fenvavik.models.PaloModelOllieSerializable;

import java.util.Comparator;

import ollie.annotation.Column;
import ollie.annotation.ConflictClause;
import ollie.annotation.ForeignKey;
import ollie.annotation.Table;
import ollie.annotation.Unique;

/**
 * An article from another source about the same story as its cluster.
 */
@Table("related_articles")
public class RelatedArticle extends PaloModelOllieSerializable {

  /**
   * Unique with REPLACE: saving an article whose article_id already exists replaces the old row.
   */
  @Column("article_id")
  @Unique(ConflictClause.REPLACE)
  public String article_id;
  @Column("title")
  public String title;
  /**
   * In seconds.
   */
  @Column("timestamp")
  public Long timestamp;
  /**
   * The source's name as served; the getter returns it unchanged.
   */
  @Column("source")
  public String source;
  @Column("url")
  public String url;
  /**
   * Deleting the cluster row deletes its related articles as well.
   */
  @Column("cluster")
  @ForeignKey(onDelete = ForeignKey.ReferentialAction.CASCADE)
  public Cluster cluster;

  public String getArticle_id() {
    return article_id;
  }

  public String getTitle() {
    return title;
  }

  /**
   * @return time in milliseconds, or null if unset
   */
  public Long getTimestamp() {
    // Seconds to milliseconds; for example, 1500 becomes 1500000.
    if (timestamp != null)
      return timestamp * 1000;
    return null;
  }

  public String getSource() {
    return source;
  }

  public String getUrl() {
    return url;
  }

  /**
   * Orders related articles by timestamp, latest first, like Cluster.getRelated_articles.
   */
  public static class RelatedArticleComparator implements Comparator<RelatedArticle> {

    @Override
    public int compare(RelatedArticle left, RelatedArticle right) {
      // A missing timestamp counts as 0, so such articles sort after every article with a positive
      // time.
      long l = left.timestamp != null ? left.timestamp : 0;
      long r = right.timestamp != null ? right.timestamp : 0;
      // Descending order: with l = 20 and r = 10 the result is -1, so the left article comes
      // first. Equal times give 0, so a stable sort keeps their order.
      return l > r ? -1 : (l == r ? 0 : 1);
    }
  }
}
