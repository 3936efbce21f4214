/*
 * Builds one network request per API call and hands it to one of the two queues held by
 * RequestQueueManager. Each method collects parameters into a map and wraps the caller's weakly
 * held ResponseHandlerInterface in a ResponseListener keyed by a RequestType. It then tags the
 * request and enqueues it: cluster calls go to the multi-thread queue, and list and stream calls
 * go to the single-thread one. The tags let cancelRequestWithTag drop pending requests. They are
 * the RequestType name for most calls and the cluster id for getCluster.
 */
package gr.fenvavik.io;

import android.content.Context;

import co.syvitro.utils.helper.LogHelper;

import com.android.volley.Request;

import gr.fenvavik.enumerations.RequestType;
import gr.fenvavik.fragments.news.NewsDetailsFragment;
import gr.fenvavik.helper.io.PaloRequest;
import gr.fenvavik.helper.io.Urls;
import gr.fenvavik.interfaces.ClusterInterface;
import gr.fenvavik.models.db.Digest;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * A singleton class that acts as manager between {@link com.android.volley.Request} and Application's client.
 */
public class RequestManager {

    public static final String TAG = "RequestManager";
    /**
     * Created on the first getInstance call; later calls ignore their Context argument.
     */
    private static RequestManager instance;
    private RequestQueueManager queueManager;

    private RequestManager(Context context) {
        // Shares the RequestQueueManager singleton, so every caller's requests land in the same
        // two queues.
        queueManager = RequestQueueManager.getInstance(context);
    }

    /**
     * synchronized so that threads racing on the first call cannot build two managers.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public void getHotTopics(Context context, WeakReference<ResponseHandlerInterface> weakReference) {
        HashMap<String, String> params = new HashMap<>();

        // The handler reaches ResponseListener only through the weak reference the caller passed
        // in.
        ResponseListener listener = new ResponseListener(RequestType.HOT_TOPICS, weakReference);
        PaloRequest request = new PaloRequest(context, Request.Method.POST, Urls.HOT_TOPICS, params, listener);
        request.setTag(RequestType.HOT_TOPICS.toString());
        queueManager.addToSingleRequestQueue(request);

    }

    public void getRelatedArticles(Context context, WeakReference<ResponseHandlerInterface> weakReference,ClusterInterface cluster) {
        HashMap<String, String> params = new HashMap<>();
        // cluster must be non-null; its id is the only parameter posted.
        params.put("cluster_id",cluster.getCluster_id());
        LogHelper.with(NewsDetailsFragment.class).d("getCluster",cluster.getCluster_id());


        ResponseListener listener;
        // The digest's row id reaches the listener only when the cluster has a digest; otherwise
        // the two-argument listener is used.
        if(cluster.getDigest() != null )
             listener=new ResponseListener(RequestType.RELATED_ARTICLES, weakReference,cluster.getDigest().id);
        else
             listener=new ResponseListener(RequestType.RELATED_ARTICLES, weakReference);

        // Shares the multi-thread queue with getCluster, so related articles and cluster details
        // can be fetched at the same time.
        PaloRequest request = new PaloRequest(context, Request.Method.POST, Urls.RELATED_ARTICLES, params, listener);
        // Tagged by type, so one cancel with this name drops related-article requests for every
        // cluster.
        request.setTag(RequestType.RELATED_ARTICLES.toString());
        queueManager.addToMultipleRequestQueue(request);

    }

    public void getCluster(Context context, WeakReference<ResponseHandlerInterface> weakReference,ClusterInterface cluster) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cluster_id",cluster.getCluster_id());
        LogHelper.with(NewsDetailsFragment.class).d("getCluster",cluster.getCluster_id());


        ResponseListener listener;
        // Same digest rule as getRelatedArticles: the digest's id reaches the listener only when a
        // digest is attached.
        if(cluster.getDigest() != null )
            listener=new ResponseListener(RequestType.CLUSTER_DETAILS, weakReference,cluster.getDigest().id);
        else
            listener=new ResponseListener(RequestType.CLUSTER_DETAILS, weakReference);

        PaloRequest request = new PaloRequest(context, Request.Method.POST, Urls.CLUSTER_DETAILS, params, listener);
        // Tagged by cluster id rather than by type, so cancelling that id drops this cluster's
        // details request, and cancelling by the CLUSTER_DETAILS name does not match it.
        request.setTag(cluster.getCluster_id());
        queueManager.addToMultipleRequestQueue(request);

    }

    public void getDigestsList(Context context, WeakReference<ResponseHandlerInterface> weakReference) {
        LogHelper.with(RequestManager.class).d("getDigestsList",null);
        HashMap<String, String> params = new HashMap<>();
        // Largest stored digest id. When it is null or not positive, digest_id is left out; with
        // 42 the body carries digest_id=42.
        Long max_id = Digest.getMaxId();
        if(max_id !=null && max_id > 0) {
            LogHelper.with(RequestManager.class).e("getDigestsList", Long.toString(max_id));
            params.put("digest_id", Long.toString(max_id));
        }

        PaloRequest request = new PaloRequest(context, Request.Method.POST, Urls.DIGESTS_LIST, params, new ResponseListener(RequestType.DIGESTS_LIST, weakReference));
        request.setTag(RequestType.DIGESTS_LIST.toString());
        // Uses the default retry count and backoff of Volley's DefaultRetryPolicy.
        queueManager.addToSingleRequestQueue(request);
    }

    /**
     * Builds the same request as getDigestsList but enqueues it with its own retry settings.
     */
    public void getDigestFromAlarm(Context context, WeakReference<ResponseHandlerInterface> weakReference) {
        LogHelper.with(RequestManager.class).d("getDigestFromAlarm",null);
        HashMap<String, String> params = new HashMap<>();
        Long max_id = Digest.getMaxId();
        if(max_id!=null && max_id>0) {
            LogHelper.with(RequestManager.class).e("getDigestFromAlarm", Long.toString(max_id));
            params.put("digest_id", Long.toString(max_id));
        }

        PaloRequest request = new PaloRequest(context, Request.Method.POST, Urls.DIGESTS_LIST, params, new ResponseListener(RequestType.DIGESTS_LIST, weakReference));
        request.setTag(RequestType.DIGESTS_LIST.toString());
        // With 2 retries and a 1.5 multiplier, each retry raises the timeout by 1.5 times itself.
        // A starting timeout T gives attempts of T, 2.5T and 6.25T.
        queueManager.addToSingleRequestQueue(request, 2, 1.5F);
    }

    /**
     * Same as getDigestFromAlarm, logging under the same labels, except for the digest_id value.
     */
    public void getDigestFromAlarmDebug(Context context, WeakReference<ResponseHandlerInterface> weakReference) {
        LogHelper.with(RequestManager.class).d("getDigestFromAlarm",null);
        HashMap<String, String> params = new HashMap<>();
        Long max_id = Digest.getMaxId();
        if(max_id!=null && max_id>0) {
            LogHelper.with(RequestManager.class).e("getDigestFromAlarm", Long.toString(max_id));
            params.put("digest_id", Long.toString(max_id));
            // put replaces the value stored just above under the same key, so a max id of 42 sends
            // digest_id=41.
            params.put("digest_id", Long.toString(max_id-1));
        }

        PaloRequest request = new PaloRequest(context, Request.Method.POST, Urls.DIGESTS_LIST, params, new ResponseListener(RequestType.DIGESTS_LIST, weakReference));
        request.setTag(RequestType.DIGESTS_LIST.toString());
        queueManager.addToSingleRequestQueue(request, 2, 1.5F);
    }

    public void getVideosList(Context context, WeakReference<ResponseHandlerInterface> weakReference) {
        LogHelper.with(RequestManager.class).d("getVideosList",null);


        HashMap<String, String> params = new HashMap<>();

        // Sent as GET with an empty parameter map.
        PaloRequest request = new PaloRequest(context, Request.Method.GET, Urls.VIDEOS_LIST, params, new ResponseListener(RequestType.VIDEOS_LIST, weakReference));
        request.setTag(RequestType.VIDEOS_LIST.toString());
        queueManager.addToSingleRequestQueue(request);
    }

    /**
     * Each argument may be null and is then left out; with both null the body is empty.
     */
    public void getNewsStream(Context context, WeakReference<ResponseHandlerInterface> weakReference,String categories,String cluster_id) {
        LogHelper.with(RequestManager.class).d("getNewsStream",null);

        HashMap<String, String> params = new HashMap<>();
        if(categories !=null)
            params.put("categories",categories);

        if(cluster_id !=null)
            params.put("cluster_id",cluster_id);

        PaloRequest request = new PaloRequest(context, Request.Method.POST, Urls.CATEGORY_CLUSTERS_LIST, params, new ResponseListener(RequestType.CATEGORY_CLUSTERS_LIST, weakReference));
        request.setTag(RequestType.CATEGORY_CLUSTERS_LIST.toString());
        queueManager.addToSingleRequestQueue(request);
    }

    public void getHotTopicStream(Context context, WeakReference<ResponseHandlerInterface> weakReference,String categories,String hot_topic_id) {
        LogHelper.with(RequestManager.class).d("getNewsStream",null);

        HashMap<String, String> params = new HashMap<>();

        // Only hot_topic_id is posted, and only when it is non-null; categories is not sent.
        if(hot_topic_id !=null)
            params.put("hot_topic_id",hot_topic_id);

        PaloRequest request = new PaloRequest(context, Request.Method.POST, Urls.HOT_TOPIC_CLUSTERS, params, new ResponseListener(RequestType.HOT_TOPIC_CLUSTERS, weakReference));
        request.setTag(RequestType.HOT_TOPIC_CLUSTERS.toString());
        queueManager.addToSingleRequestQueue(request);
    }


    public void getCategories(Context context, WeakReference<ResponseHandlerInterface> weakReference) {
        LogHelper.with(RequestManager.class).d("getCategories",null);

        HashMap<String, String> params = new HashMap<>();

        // Sent as GET with no parameters.
        PaloRequest request = new PaloRequest(context, Request.Method.GET, Urls.CATEGORIES_LIST, params, new ResponseListener(RequestType.CATEGORIES_LIST, weakReference));
        request.setTag(RequestType.CATEGORIES_LIST.toString());
        queueManager.addToSingleRequestQueue(request);
    }

    /**
     * Cancels in both queues, so it matches any of the tags set above, whether a RequestType name
     * or a cluster id.
     */
    public void cancelRequestWithTag(String tag) {
        queueManager.cancelRequests(tag);
    }
}
