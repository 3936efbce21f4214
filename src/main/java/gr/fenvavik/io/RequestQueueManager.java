/*
 * Keeps two Volley request queues for the app's lifetime. One has a single network thread and a 1
 * MB disk cache; the other comes from Volley's default factory, and both send over OkHttpStack.
 * Every add first empties that queue's cache and then sets a retry policy with the shared timeout,
 * and cancelRequests searches both queues.
 */
package gr.fenvavik.io;

import android.content.Context;

import co.syvitro.utils.helper.Statics;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.Volley;

import gr.fenvavik.helper.io.OkHttpStack;

/**
 * A singleton class to maintain {@link com.android.volley.RequestQueue} instances.
 */
public class RequestQueueManager {
    public static final String TAG = "RequestQueueManager";
    public static RequestQueueManager instance;
    private RequestQueue mSingleRequestQueue;
    private RequestQueue mMultipleRequestQueue;

    private RequestQueueManager(Context context) {
        mSingleRequestQueue = createSingleRequestQueue(context);
        mMultipleRequestQueue = createMultipleRequestQueue(context);
    }

    public static synchronized RequestQueueManager getInstance(Context context) {
        if (null == instance) {
            // The application context keeps the singleton from holding a short-lived Activity
            // passed in.
            instance = new RequestQueueManager(context.getApplicationContext());
        }
        return instance;
    }

    private RequestQueue createSingleRequestQueue(Context context) {
        // Null on construction, so the queue is built once; the check also keeps a later call from
        // replacing a started queue.
        if (mSingleRequestQueue == null) {
            // 1024 * 1024 = 1,048,576 bytes of cache under the app's cache directory.
            DiskBasedCache cache = new DiskBasedCache(context.getCacheDir(), 1024 * 1024);
            BasicNetwork network = new BasicNetwork(new OkHttpStack());
            // A pool size of 1 means one network dispatcher, so requests on this queue run one
            // after another.
            mSingleRequestQueue = new RequestQueue(cache, network, 1);
            // A queue built by hand runs nothing until it is started.
            mSingleRequestQueue.start();
        }
        return mSingleRequestQueue;
    }

    private RequestQueue createMultipleRequestQueue(Context context) {
        if(mMultipleRequestQueue ==null) {
            // newRequestQueue starts the queue itself, with Volley's default number of network
            // threads.
            mMultipleRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new OkHttpStack());
        }
        return mMultipleRequestQueue;
    }

    public <T> void addToSingleRequestQueue(Request<T> request) {
        addToSingleRequestQueue(request, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    public <T> void addToSingleRequestQueue(Request<T> request, int maxRetries, float timeMultiplier) {
        // Empties the disk cache before each add, so no earlier stored response remains to answer
        // this request.
        mSingleRequestQueue.getCache().clear();
        request.setRetryPolicy(
                new DefaultRetryPolicy(Statics.DEFAULT_REQUEST_TIMEOUT,
                        maxRetries,
                        timeMultiplier));
        mSingleRequestQueue.add(request);
    }

    public <T> void addToMultipleRequestQueue(Request<T> request) {
        mMultipleRequestQueue.getCache().clear();
        request.setRetryPolicy(
                new DefaultRetryPolicy(Statics.DEFAULT_REQUEST_TIMEOUT,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mMultipleRequestQueue.add(request);
    }

    /**
     * cancelAll matches tags by equals, so a tag string finds its requests in either queue.
     */
    public void cancelRequests(String tag){
        mSingleRequestQueue.cancelAll(tag);
        mMultipleRequestQueue.cancelAll(tag);
    }
}
