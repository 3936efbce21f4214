/*
 * Maps one summary line of a cluster to a row of the summary table. It keeps its text, its
 * position and its owning cluster.
 */
package gr.fenvavik.models.db;

import gr.fenvavik.models.PaloModelOllieSerializable;

import ollie.annotation.Column;
import ollie.annotation.ForeignKey;
import ollie.annotation.Table;

/**
 * One summary line of a cluster.
 */
@Table("summary")
public class Summary extends PaloModelOllieSerializable {

  /**
   * The line's text, the only value this class exposes through a getter.
   */
  @Column("title")
  public String title;
  /**
   * The Java field is order, but the column is "ordering" (ORDER is a reserved SQL word).
   */
  @Column("ordering")
  public Integer order;
  /**
   * Deleting the cluster row deletes its summary lines as well.
   */
  @Column("cluster")
  @ForeignKey(onDelete = ForeignKey.ReferentialAction.CASCADE)
  public Cluster cluster;

  public String getTitle() {
    return title;
  }
}
