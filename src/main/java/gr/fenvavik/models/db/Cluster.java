/*
 * Cluster rows belong to a Digest through the "digest" column and carry a title, an image, an
 * order, a read flag and a timestamp in seconds. Related articles, multimedia, summaries and stats
 * are not read from the list fields here; their getters query the child tables for rows whose
 * "cluster" column equals this row's id. setRead writes the flag to the DB at once, getTimestamp
 * turns seconds into milliseconds for formatting, and getStatsString builds a localized line from
 * the stats row.
 */
package gr.fenvavik.models.db;

import android.content.Context;

import gr.fenvavik.R;
import gr.fenvavik.helper.DateHelper;
import gr.fenvavik.helper.UtilitiesHelper;
import gr.fenvavik.interfaces.ClusterInterface;
import gr.fenvavik.models.PaloModelOllieSerializable;

import java.util.ArrayList;
import java.util.List;

import ollie.Ollie;
import ollie.annotation.Column;
import ollie.annotation.ForeignKey;
import ollie.annotation.Table;
import ollie.query.Select;

@Table("cluster")
public class Cluster extends PaloModelOllieSerializable implements ClusterInterface {

  public ArrayList<RelatedArticle> related_articles;
  public ArrayList<Multimedia> multimedia;
  public ClusterStats stats;
  public ArrayList<Summary> summaries;
  @Column("category")
  public String category;
  @Column("cluster_id")
  @ForeignKey(onDelete = ForeignKey.ReferentialAction.CASCADE)
  public String cluster_id;
  @Column("categorySlug")
  public String categorySlug;
  @Column("url")
  public String url;
  /**
   * Stored in the "ordering" column, which Digest.getClusters sorts by.
   */
  @Column("ordering")
  public Integer order;
  @Column("digest")
  @ForeignKey(onDelete = ForeignKey.ReferentialAction.CASCADE)
  public Digest digest;
  @Column("read")
  public Boolean read = false;
  /**
   * Stored in seconds; getTimestamp multiplies it by 1000.
   */
  @Column("timestamp")
  public Long timestamp;
  @Column("title")
  public String title;
  @Column("image")
  public String image;
  @Column("image_name")
  public String image_name;
  @Column("created")
  public Long created;
  @Column("updated")
  public Long updated;
  private Long itemId;

  public Long getItemId() {
    return itemId;
  }

  public void setItemId(Long itemId) {
    this.itemId = itemId;
  }

  @Override
  public String getCluster_id() {
    return cluster_id;
  }

  public void setCluster_id(String cluster_id) {
    this.cluster_id = cluster_id;
  }

  public String getCategorySlug() {
    return categorySlug;
  }

  public void setCategorySlug(String slug) {
    this.categorySlug = slug;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  @Override
  public Digest getDigest() {
    return digest;
  }

  public void setDigest(Digest digest) {
    this.digest = digest;
  }

  @Override
  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public Boolean isRead() {
    return read;
  }

  /**
   * Update the read property of a cluster and save it to the DB inside a transaction.
   */
  public void setRead(Boolean flag) {
    // The flag is set and saved inside one transaction. If save throws, the transaction ends
    // without being marked successful and the exception is swallowed, so the caller gets no
    // signal, while this object's read field already holds the new value.
    try {
      Ollie.getDatabase().beginTransaction();
      this.read = flag;
      this.save();
      Ollie.getDatabase().setTransactionSuccessful();
    } catch (Exception exc) {
    } finally {
      Ollie.getDatabase().endTransaction();
    }
  }

  public String getImage() {
    return image;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public String getImage_name() {
    return image_name;
  }

  public void setImage_name(String image_name) {
    this.image_name = image_name;
  }

  public Integer getOrder() {
    return order;
  }

  public void setOrder(Integer order) {
    this.order = order;
  }


  /**
   * Get the related articles of a cluster.
   *
   * @return List<RelatedArticle> list of related articles
   */
  @Override
  public List<RelatedArticle> getRelated_articles() {
    // Child rows are matched against this row's id, so they are found only after the cluster has
    // been saved and has an id; the newest come first.
    return Select.from(RelatedArticle.class)
        .where("cluster=?", this.id)
        .orderBy("timestamp DESC")
        .fetch();
  }

  public void setRelated_articles(ArrayList<RelatedArticle> related_articles) {
    this.related_articles = related_articles;
  }

  /**
   * Get the multimedia of a cluster.
   *
   * @return List<Multimedia> list of multimedia
   */
  @Override
  public List<Multimedia> getMultimedia() {
    return Select.from(Multimedia.class)
        .where("cluster=?", this.id)
        .fetch();
  }

  /**
   * Get the images of a cluster.
   *
   * @return List<Multimedia> list of images
   */
  public List<Multimedia> getImages() {
    // Only rows of type "image" are returned, at most 30 of them; getVideos has no such cap.
    return Select.from(Multimedia.class)
        .where("cluster=? AND type=?", this.id, "image")
        .limit("30")
        .fetch();
  }

  /**
   * Get the videos of a cluster.
   *
   * @return List<Multimedia> list of videos
   */
  public List<Multimedia> getVideos() {
    return Select.from(Multimedia.class)
        .where("cluster=? AND type=?", this.id, "video")
        .fetch();
  }

  public void setMultimedia(ArrayList<Multimedia> multimedia) {
    this.multimedia = multimedia;
  }

  /**
   * Get the summary of an article.
   *
   * @return List<Summary> list of summary
   */
  public List<Summary> getSummaries() {
    return Select.from(Summary.class)
        .where("cluster=?", this.id)
        .orderBy("ordering")
        .fetch();
  }

  public void setSummaries(ArrayList<Summary> summaries) {
    this.summaries = summaries;
  }

  /**
   * Get the statistics of an article.
   *
   * @return ClusterStats statistics
   */
  @Override
  public ClusterStats getStats() {
    return Select.from(ClusterStats.class)
        .where("cluster=?", this.id)
        .fetchSingle();
  }

  /**
   * Get a formatted timestamp to show to user.
   */
  public String getFormattedTimestamp() {
    // getTimestamp gives milliseconds, or 0, formatted as an empty string, when none is set.
    return DateHelper.formatClusterTime(getTimestamp());
  }

  /**
   * Get the timestamp of a cluster.
   *
   * @return long time in milliseconds, 0 if not set
   */
  public long getTimestamp() {
    // A stored value of 1500 seconds gives 1500000 ms; null gives 0.
    if (this.timestamp != null)
      return this.timestamp * 1000;
    else
      return 0;
  }

  public void setTimestamp(Long timestamp) {
    this.timestamp = timestamp;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }


  /**
   * Each half runs in its own try, so a null stats row, a null count or a failed lookup drops only
   * that half. Each getStats call runs a new query.
   */
  public String getStatsString(Context context) {
    String value = "";

    try {

      int articlesCount = Integer.parseInt(this.getStats().getArticles());

      // A count of 0 articles adds no text.
      if (articlesCount == 1) {
        value = this.getStats().getArticles() + " " + context.getString(R.string.info_article);
      } else if (articlesCount > 1) {
        value = this.getStats().getArticles() + " " + context.getString(R.string.info_articles);
      }

    } catch (Exception exc) {
    }

    try {

      int multimediaCount = Integer.parseInt(this.getStats().getMultimedia());

      if (multimediaCount > 0) {

        // The separator appears only when article text already exists. Articles 1 and multimedia 3
        // give "1 <info_article> · 3 <multimedia>"; articles 0 and multimedia 2 give just "2
        // <multimedia>".
        if (!UtilitiesHelper.isEmpty(value)) {
          value += " · ";
        }

        value += this.getStats().getMultimedia() + " " + context.getString(R.string.multimedia);
      }

    } catch (Exception exc) {
    }
    return value;
  }

}
