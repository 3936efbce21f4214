/*
 * Model for a news cluster: a story with its summaries, related articles, multimedia, statistics,
 * digest and read flag. Times are stored in seconds and the getters return milliseconds; created
 * and updated give null when unset, while timestamp gives 0. getImages and getVideos filter the
 * multimedia list by type, and getStatsString builds a localized line of article and multimedia
 * counts.
 */
package gr.fenvavik.models;

import android.content.Context;

import gr.fenvavik.R;
import gr.fenvavik.helper.DateHelper;
import gr.fenvavik.helper.UtilitiesHelper;
import gr.fenvavik.interfaces.ClusterInterface;
import gr.fenvavik.models.db.ClusterStats;
import gr.fenvavik.models.db.Digest;
import gr.fenvavik.models.db.Multimedia;
import gr.fenvavik.models.db.RelatedArticle;
import gr.fenvavik.models.db.Summary;

import java.util.ArrayList;

public class NewsCluster extends PaloModelOllieSerializable implements ClusterInterface {


  public String cluster_id;

  /**
   * created, updated and timestamp hold seconds as set; only their getters scale by 1000.
   */
  public Long created;

  public Long updated;

  public String title;

  public String url;

  public ArrayList<Multimedia> multimedia;

  public ArrayList<Summary> summaries;

  public String category;

  public String categorySlug;

  public ArrayList<RelatedArticle> related_articles;

  public Long timestamp;

  public ClusterStats stats;

  /**
   * Defaults to false rather than null for a new instance.
   */
  public Boolean read = false;

  public Digest digest;

  public String image;

  public String image_name;

  public Integer order;

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public ArrayList<Summary> getSummaries() {
    return summaries;
  }

  public void setSummaries(ArrayList<Summary> summaries) {
    this.summaries = summaries;
  }

  public Long getCreated() {
    // The null check comes before unboxing, so an unset value returns null instead of throwing; a
    // stored 5 reads as 5000.
    if (created != null)
      return created * 1000;
    return null;
  }

  public void setCreated(Long created) {
    this.created = created;
  }

  public Long getUpdated() {
    if (updated != null)
      return updated * 1000;
    return null;
  }

  public String getCategorySlug() {
    return categorySlug;
  }

  public void setCategorySlug(String categorySlug) {
    this.categorySlug = categorySlug;
  }

  public void setUpdated(Long updated) {
    this.updated = updated;
  }

  @Override
  public String getCluster_id() {
    return cluster_id;
  }

  public void setCluster_id(String cluster_id) {
    this.cluster_id = cluster_id;
  }

  /**
   * Through getTimestamp, so an unset timestamp gives 0, formatted as an empty string.
   */
  public String getFormattedTimestamp() {
    return DateHelper.formatClusterTime(getTimestamp());
  }

  /***
   *
   * @return timestamp in milliseconds, or 0 if unset
   */
  public long getTimestamp() {
    if (timestamp != null)
      return timestamp * 1000;
    return 0;
  }

  public void setTimestamp(Long timestamp) {
    this.timestamp = timestamp;
  }

  public void setStats(ClusterStats stats) {
    this.stats = stats;
  }

  public Boolean getRead() {
    return read;
  }

  public void setRead(Boolean read) {
    this.read = read;
  }

  @Override
  public Digest getDigest() {
    return digest;
  }

  public void setDigest(Digest digest) {
    this.digest = digest;
  }

  @Override
  public ArrayList<RelatedArticle> getRelated_articles() {
    return related_articles;
  }

  public void setRelated_articles(ArrayList<RelatedArticle> related_articles) {
    this.related_articles = related_articles;
  }

  @Override
  public ArrayList<Multimedia> getMultimedia() {
    return multimedia;
  }

  /**
   * Returns a new list, which is empty when multimedia is null or empty. Matching ignores case, so
   * "Image" counts, but an item with a null type throws NullPointerException.
   */
  public ArrayList<Multimedia> getImages() {
    ArrayList<Multimedia> images_arr = new ArrayList<>();
    if (this.multimedia != null && this.multimedia.size() > 0)
      for (Multimedia m : this.multimedia) {
        if (m.getType().equalsIgnoreCase("image")) {
          images_arr.add(m);
        }
      }
    return images_arr;
  }

  /**
   * Same filter as getImages, matching "video".
   */
  public ArrayList<Multimedia> getVideos() {
    ArrayList<Multimedia> videos_arr = new ArrayList<>();
    if (this.multimedia != null && this.multimedia.size() > 0)
      for (Multimedia m : this.multimedia) {
        if (m.getType().equalsIgnoreCase("video")) {
          videos_arr.add(m);
        }
      }
    return videos_arr;
  }

  public void setMultimedia(ArrayList<Multimedia> multimedia) {
    this.multimedia = multimedia;
  }

  @Override
  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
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

  @Override
  public ClusterStats getStats() {
    return stats;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * An article count of 1 takes the singular string and more than 1 the plural, while 0 adds
   * nothing. A positive multimedia count follows, with " · " only when article text came first.
   * For articles "4" and multimedia "2" the result is "4 <articles> · 2 <multimedia>".
   */
  public String getStatsString(Context context) {
    String info = "";
    try {
      // A null stats object or a count that is not an integer is caught and that part is skipped,
      // so the worst result is an empty string.
      if (Integer.parseInt(getStats().getArticles()) == 1) {
        info += getStats().getArticles() + " " + context.getString(R.string.info_article);
      } else if (Integer.parseInt(getStats().getArticles()) > 1) {
        info += getStats().getArticles() + " " + context.getString(R.string.info_articles);
      }
    } catch (Exception e) {
    }
    try {
      if (Integer.parseInt(getStats().getMultimedia()) > 0) {
        if (!UtilitiesHelper.isEmpty(info)) info += " · ";
        info += getStats().getMultimedia() + " " + context.getString(R.string.multimedia);
      }
    } catch (Exception e) {

    }
    return info;
  }
}
