package gr.fenvavik.models.db;

import gr.fenvavik.models.PaloModelOllieSerializable;

import ollie.annotation.Column;
import ollie.annotation.ForeignKey;
import ollie.annotation.Table;

@Table("cluster_stats")
public class ClusterStats extends PaloModelOllieSerializable {

  @Column("articles")
  public Integer articles;
  @Column("multimedia")
  public Integer multimedia;
  @Column("social")
  public Integer social;
  /**
   * Declared ON DELETE CASCADE, so stats rows are removed with their cluster.
   */
  @Column("cluster")
  @ForeignKey(onDelete = ForeignKey.ReferentialAction.CASCADE)
  public Cluster cluster;

  /**
   * Get the number of articles of a cluster.
   *
   * @return String articles
   */
  public String getArticles() {
    // articles must be set; a null value throws when unboxed. Cluster.getStatsString catches this.
    return Integer.toString(articles);
  }

  public void setArticles(int articles) {
    this.articles = articles;
  }

  /**
   * Get the number of multimedia of a cluster.
   *
   * @return String multimedia
   */
  public String getMultimedia() {
    return Integer.toString(multimedia);
  }

  public void setMultimedia(int multimedia) {
    this.multimedia = multimedia;
  }

  /**
   * Get cluster.
   */
  public Cluster getCluster() {
    return cluster;
  }

  public void setCluster(Cluster cluster) {
    this.cluster = cluster;
  }
}
