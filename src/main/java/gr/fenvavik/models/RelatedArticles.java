/*
 * Holds one cluster's related articles together with that cluster's id, so a reply can be matched
 * to the cluster that asked for it.
 */
package gr.fenvavik.models;

import gr.fenvavik.models.db.RelatedArticle;

import java.util.ArrayList;

/**
 * API response holding the related articles of one cluster (keys clusterId and relatedArticles).
 */
public class RelatedArticles extends PaloModelOllieSerializable {

  private String clusterId;
  /**
   * Null when the reply had no relatedArticles key.
   */
  private ArrayList<RelatedArticle> relatedArticles;

  public String getClusterId() {
    return clusterId;
  }

  public ArrayList<RelatedArticle> getRelatedArticles() {
    return relatedArticles;
  }
}
