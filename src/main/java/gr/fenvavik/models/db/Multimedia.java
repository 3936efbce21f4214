/*
 * Maps one image or video of a cluster to a row of the multimedia table. It is also serializable,
 * which lets a list of them travel in an Intent, as the gallery does.
 */
package gr.fenvavik.models.db;

import gr.fenvavik.models.PaloModelOllieSerializable;

import ollie.annotation.Column;
import ollie.annotation.ForeignKey;
import ollie.annotation.Table;

/**
 * An image or video of a cluster; type is "image" or "video".
 */
@Table("multimedia")
public class Multimedia extends PaloModelOllieSerializable {

  /**
   * Fields are public so they can be read and written directly; the getters return them unchanged.
   */
  @Column("url")
  public String url;
  @Column("thumbnail")
  public String thumbnail;
  @Column("type")
  public String type;
  @Column("origin")
  public String origin;
  @Column("title")
  public String title;
  /**
   * Deleting the owning cluster row deletes its multimedia rows too.
   */
  @Column("cluster")
  @ForeignKey(onDelete = ForeignKey.ReferentialAction.CASCADE)
  public Cluster cluster;

  public String getUrl() {
    return url;
  }

  public String getThumbnail() {
    return thumbnail;
  }

  public String getType() {
    return type;
  }

  public String getOrigin() {
    return origin;
  }

  public String getTitle() {
    return title;
  }

  public Cluster getCluster() {
    return cluster;
  }
}
