/*
 * Holds the endpoint addresses as string constants that the request code passes to the requests it
 * builds. All of them share one base path and differ only in the trailing path segments.
 */
package gr.fenvavik.helper.io;

/**
 * Class declaring urls.
 */
public class Urls {

    public static final String CATEGORIES_LIST = "https://pro.news.example/devpro/grapi/web/greece/api/categories";
    public static final String DIGESTS_LIST = "https://pro.news.example/devpro/grapi/web/greece/api/digests";
    public static final String DIGEST_CLUSTER_LIST = "https://pro.news.example/devpro/grapi/web/greece/api/digest";
    public static final String RELATED_ARTICLES = "https://pro.news.example/devpro/grapi/web/greece/api/cluster/related";
    /**
     * RELATED_ARTICLES extends this path with a further segment, and the request code posts a
     * cluster_id parameter to both.
     */
    public static final String CLUSTER_DETAILS = "https://pro.news.example/devpro/grapi/web/greece/api/cluster";
    public static final String CATEGORY_CLUSTERS_LIST = "https://pro.news.example/devpro/grapi/web/greece/api/clusters";
    /**
     * Sits under the HOT_TOPICS path; the request code posts an optional hot_topic_id to it.
     */
    public static final String HOT_TOPIC_CLUSTERS = "https://pro.news.example/devpro/grapi/web/greece/api/hottopics/clusters";
    public static final String VIDEOS_LIST = "https://pro.news.example/devpro/grapi/web/greece/api/videos";
    public static final String AUTHENTICATION = "https://pro.news.example/devpro/grapi/web/greece/api/oauth/token";
    public static final String HOT_TOPICS = "https://pro.news.example/devpro/grapi/web/greece/api/hottopics";
}
