/*
 * Holds the cluster list of a stream reply; the getter returns the clusters in the order given.
 */
package gr.fenvavik.models;

import java.util.ArrayList;

/**
 * API response holding a stream of news clusters (category stream or hot topic stream).
 */
public class NewsClusters extends PaloModelOllieSerializable {

  /**
   * Null when the reply had no clusters key.
   */
  private ArrayList<NewsCluster> clusters;

  public ArrayList<NewsCluster> getClusters() {
    return clusters;
  }
}
