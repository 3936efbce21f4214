/*
 * Names the kinds of content requests the app makes.
 */
package gr.fenvavik.enumerations;

public enum RequestType {
    AUTHENTICATION,
    HOT_TOPICS,
    HOT_TOPIC_CLUSTERS,
    CLUSTER_DETAILS,
    CATEGORY_CLUSTERS_LIST,
    DIGEST_CLUSTER_LIST,
    CATEGORIES_LIST,
    VIDEOS_LIST,
    DIGESTS_LIST,
    RELATED_ARTICLES;
}
