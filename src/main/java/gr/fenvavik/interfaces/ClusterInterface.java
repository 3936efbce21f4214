/*
 * Read-only view of a cluster's id, category, stats, digest, media and related articles. The
 * request code posts getCluster_id as cluster_id and uses the digest's id only when getDigest is
 * non-null.
 */
package gr.fenvavik.interfaces;

import gr.fenvavik.models.db.ClusterStats;
import gr.fenvavik.models.db.Digest;
import gr.fenvavik.models.db.Multimedia;
import gr.fenvavik.models.db.RelatedArticle;

import java.util.List;

/**
 * Interface declaring methods for entities that are clusters.
 */
public interface ClusterInterface {

    public String getCluster_id();

    public String getCategory();

    public ClusterStats getStats();

    public Digest getDigest();

    public List<Multimedia> getMultimedia();

    public List<RelatedArticle> getRelated_articles();
}
