/*
 * Parses each Volley JSON reply with Gson according to the RequestType given at construction,
 * writes digests, categories, multimedia and related articles into the Ollie database, and reports
 * the parsed object to a weakly held handler. onResponse sends a null reply to onErrorResponse and
 * otherwise runs one switch branch. Database writes are wrapped in transactions that are ended in
 * finally blocks, with any exception from ending swallowed. Cluster lists are sorted newest first
 * and hot topic lists by numeric rank. digestId is used only when looking up a stored cluster for
 * cluster details and related articles.
 */
package gr.fenvavik.io;

import co.syvitro.utils.helper.LogHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import gr.fenvavik.enumerations.RequestType;
import gr.fenvavik.fragments.news.NewsDetailsFragment;
import gr.fenvavik.models.Categories;
import gr.fenvavik.models.Digests;
import gr.fenvavik.models.HotTopic;
import gr.fenvavik.models.HotTopics;
import gr.fenvavik.models.NewsCluster;
import gr.fenvavik.models.NewsClusters;
import gr.fenvavik.models.RelatedArticles;
import gr.fenvavik.models.Videos;
import gr.fenvavik.models.db.Category;
import gr.fenvavik.models.db.Cluster;
import gr.fenvavik.models.db.Digest;
import gr.fenvavik.models.db.Multimedia;
import gr.fenvavik.models.db.RelatedArticle;
import gr.fenvavik.models.db.Summary;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ollie.Ollie;
import ollie.query.Select;

import org.json.JSONObject;

/**
 * Receiver for volley requests
 */
public class ResponseListener implements Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Selects the branch in onResponse and is passed back on every handler call, so one handler
     * can tell its replies apart.
     */
    private RequestType requestType;
    /**
     * Held weakly so a pending request does not keep the receiver alive; once it is collected,
     * results are still parsed and stored but not reported.
     */
    private WeakReference<ResponseHandlerInterface> handler;
    /**
     * Stays null with the two-argument constructor; it is used as the digest value when querying
     * stored clusters.
     */
    private Long digestId;

    /**
     * For request types that never look up a cluster by digest; digestId is left null.
     */
    public ResponseListener(RequestType requestType, WeakReference<ResponseHandlerInterface> handler) {
        super();
        this.requestType = requestType;
        this.handler = handler;
    }

    /**
     * For CLUSTER_DETAILS and RELATED_ARTICLES, whose branches find the stored cluster by its id
     * together with this digest id.
     */
    public ResponseListener(RequestType requestType, WeakReference<ResponseHandlerInterface> handler, Long digestId) {
        super();
        this.requestType = requestType;
        this.handler = handler;
        this.digestId = digestId;
    }

    @Override
    public void onResponse(JSONObject response) {

        Gson gson = new Gson();
        // Logged before the null check; String.valueOf prints "null" for a missing reply.
        LogHelper.with(ResponseListener.class).e("Response: ", String.valueOf(response));

        // Write to SD for debug
        LogHelper.writeToSD(requestType.toString(), response);

        // A null reply reaches the handler as onFailure with a null error.
        if (response == null) {
            onErrorResponse(null);
            return;
        }

        // Resolved once so every branch reports to the same reference, or to none if it has
        // already been cleared.
        ResponseHandlerInterface mHandler = handler.get();

        switch (requestType) {
            case DIGESTS_LIST: {
                Digests digests = null;
                VolleyError failure = null;
                try {
                    digests = gson.fromJson(response.toString(), Digests.class);

                    // When the list is missing or empty, nothing is written and the handler still
                    // gets onSuccess with the parsed object.
                    if (digests != null && digests.getDigests() != null && digests.getDigests().size() > 0) {
                        // Write to DB
                        Ollie.getDatabase().beginTransaction();

                        // Save in db the entire object
                        for (Digest d : digests.getDigests()) {
                            // The digest is saved first so each cluster can point at a stored
                            // digest row.
                            d.save();
                            if (d.clusters != null) {
                                for (Cluster cluster : d.clusters) {
                                    cluster.setDigest(d);
                                    cluster.save();
                                    // Stats are saved after their cluster so they can reference
                                    // the saved cluster row.
                                    cluster.stats.setCluster(cluster);
                                    cluster.stats.save();

                                    // This try covers one cluster's summaries only: if one save
                                    // throws, the rest of that cluster's summaries are skipped and
                                    // the loop moves on.
                                    try {
                                        for (Summary s : cluster.summaries) {
                                            s.cluster = cluster;
                                            s.save();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        for (RelatedArticle a : cluster.related_articles) {
                                            a.cluster = cluster;
                                            // The digest id and a "_" are prepended to the article
                                            // id so the same article under different digests gets
                                            // distinct ids. For example, digest 12 and article "345"
                                            // give "12_345", apart from "123_45" of digest 123 and
                                            // article "45".
                                            a.article_id = Long.toString(d.getDigest_id()) + "_" + a.article_id;
                                            a.save();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }

                        // Reached only if every digest and cluster saved. An exception above skips
                        // this, so ending the transaction discards the writes and the handler gets
                        // onFailure. Failures in summaries or related articles are caught per
                        // cluster and do not undo the digest.
                        Ollie.getDatabase().setTransactionSuccessful();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Wrapping the exception lets the handler get onFailure; the parsed digests
                    // are then not passed on.
                    failure = new VolleyError(e);
                } finally {
                    try {
                        Ollie.getDatabase().endTransaction();
                    } catch (Exception e) {
                    }
                }

                // A failure takes precedence over any parsed data.
                if (mHandler != null && failure != null)
                    mHandler.onFailure(requestType, failure);
                else if (mHandler != null)
                    mHandler.onSuccess(requestType, digests);


                break;
            } // DIGESTS

            case CATEGORIES_LIST: {

                try {
                    // If parsing yields null, the getCategories call below throws and the outer
                    // catch reports onFailure.
                    Categories res = gson.fromJson(response.toString(), Categories.class);

                    // The first transaction inserts new categories and updates existing ones.
                    Ollie.getDatabase().beginTransaction();

                    try {
                        List<Category> categories = res.getCategories();

                        for (int i = 0; i < categories.size(); i++) {

                            Category category = categories.get(i);
                            // Looked up by category id so an existing row is updated in place
                            // rather than stored a second time.
                            Category cat = Category.getCategory(category.getCategory_id());

                            if (cat == null) {
                                category.save();
                            } else {
                                cat.setCategory_id(category.getCategory_id());
                                cat.setImage(category.getImage());
                                cat.setTitle(category.getTitle());
                                cat.save();
                            }


                        }// end for!

                        Ollie.getDatabase().setTransactionSuccessful();
                    } catch (Exception e) {
                        // Rethrown so the finally ends the transaction without marking it
                        // successful, rolling back the writes, and the outer catch reports the
                        // failure.
                        throw e;
                    } finally {
                        endTransaction();
                    }

                    // The removal runs in its own transaction, so the saves above stay committed
                    // even if removal fails.
                    Ollie.getDatabase().beginTransaction();

                    try {
                        // Remove stored categories that are no longer in the response
                        boolean exists = false;
                        // Each stored category is compared with every category in the reply. For
                        // example, stored ids 1, 2 and 3 against reply ids 1 and 3 delete only 2.
                        for (Category category : Category.getCategories()) {

                            for (Category catUp : res.getCategories()) {
                                if (category.getCategory_id().equals(catUp.getCategory_id())) {
                                    exists = true;
                                    break;
                                }
                            }

                            if (!exists)
                                category.delete();

                            // Reset so the next stored category starts as not found.
                            exists = false;
                        }

                        Ollie.getDatabase().setTransactionSuccessful();
                    } catch (Exception e) {
                        throw e;
                    } finally {
                        endTransaction();
                    }
                } catch (Exception e) {
                    // Both transactions are ended by now. A failed save skips the removal.
                    if (mHandler != null)
                        mHandler.onFailure(requestType, new VolleyError(e));
                    // Leaves the switch so the success call below is skipped.
                    break;
                }

            }
            // This sits outside the case block but is still reached only for CATEGORIES_LIST. It
            // reports success with null data once parsing, saving and removal succeeded.
            if (mHandler != null)
                mHandler.onSuccess(requestType, null);
            break;

            case CATEGORY_CLUSTERS_LIST: {
                // These clusters are not stored; they are only sorted and passed on.
                NewsClusters res = gson.fromJson(response.toString(), NewsClusters.class);

                if (res != null && res.getClusters() != null) {
                    // Sorted in place, newest timestamp first.
                    Collections.sort(res.getClusters(), new ClusterComparator());
                }

                if (mHandler != null)
                    mHandler.onSuccess(requestType, res);

                break;
            }

            case CLUSTER_DETAILS: {
                NewsCluster result = null;
                VolleyError failure = null;

                try {
                    // If parsing yields null, the getMultimedia call throws and the handler gets
                    // onFailure.
                    result = gson.fromJson(response.toString(), NewsCluster.class);

                    if (result.getMultimedia() != null && result.getMultimedia().size() > 0) {
                        Ollie.getDatabase().beginTransaction();

                        // The match is on both cluster_id and digest, so the items attach to the
                        // cluster row stored under this listener's digest.
                        Cluster dbCluster = Select.from(Cluster.class).
                                where("cluster_id=? AND digest = ?",
                                        result.getCluster_id(), digestId).fetchSingle();

                        for (Multimedia mm : result.getMultimedia()) {
                            mm.cluster = dbCluster;
                            mm.save();
                        }

                        Ollie.getDatabase().setTransactionSuccessful();
                    }
                    LogHelper.with(NewsDetailsFragment.class).d("CLUSTER_DETAILS", result.getCluster_id());

                } catch (Exception e) {
                    failure = new VolleyError(e);
                } finally {
                    // Called even when no transaction was started because there was no multimedia;
                    // any exception from it is ignored.
                    endTransaction();
                }


                // As for digests, a caught failure takes precedence over the parsed result.
                if (mHandler != null && failure != null)
                    mHandler.onFailure(requestType, failure);
                else if (mHandler != null)
                    mHandler.onSuccess(requestType, result);
                break;
            }

            case RELATED_ARTICLES: {
                RelatedArticles relatedArticles = gson.fromJson(response.toString(), RelatedArticles.class);

                // Nothing is stored unless the reply names a cluster and carries articles. The
                // handler still gets onSuccess with the parsed object.
                if (relatedArticles != null && relatedArticles.getClusterId() != null && relatedArticles.getRelatedArticles() != null) {
                    Cluster cluster = Select.
                            from(Cluster.class).
                            where("cluster_id=? AND digest=?",
                                    relatedArticles.getClusterId(), digestId).fetchSingle();
                    // If no stored cluster matches, the articles are passed on without being
                    // saved.
                    if (cluster != null) {
                        try {
                            Ollie.getDatabase().beginTransaction();

                            LogHelper.with(ResponseListener.class).e("RELATED_ARTICLES", cluster.getCluster_id());

                            for (RelatedArticle article : relatedArticles.getRelatedArticles()) {
                                article.cluster = cluster;
                                // Uses the same digest-id prefix as the digest list, so ids match
                                // the rows saved there. For example, digest 12 and article "345"
                                // give "12_345".
                                article.article_id = Long.toString(cluster.getDigest().getDigest_id()) + "_" + article.article_id;
                                article.save();
                            }
                            Ollie.getDatabase().setTransactionSuccessful();
                        } catch (Exception e) {
                        } finally {
                            // Without setTransactionSuccessful, a failed save rolls back every
                            // article in this batch. The exception is dropped and the handler
                            // still gets onSuccess.
                            endTransaction();
                        }
                    }
                }

                if (mHandler != null)
                    mHandler.onSuccess(requestType, relatedArticles);
                break;
            }
            case VIDEOS_LIST: {
                // Videos are not stored, only parsed and passed on.
                Videos videos = gson.fromJson(response.toString(), Videos.class);
                if (mHandler != null)
                    mHandler.onSuccess(requestType, videos);
                break;
            }
            case HOT_TOPICS: {
                HotTopics topics = null;
                try {
                    topics = gson.fromJson(response.toString(), HotTopics.class);

                    // The hottopics object is parsed on its own and set on the result. A missing
                    // key throws and is caught, and the handler gets onFailure.
                    HotTopics.HotTopicLists hotTopicLists =
                            gson.fromJson(((JSONObject) response.get("hottopics")).toString(), HotTopics.HotTopicLists.class);
                    topics.setHotTopics(hotTopicLists);

                    // Ascending numeric rank, so rank "1" comes first. A rank that is not a number
                    // throws NumberFormatException, which the catch turns into onFailure.
                    Collections.sort(topics.getNewsHotTopics(), new HotTopicsComparator());
                    Collections.sort(topics.getBlogsHotTopics(), new HotTopicsComparator());

                } catch (Exception e) {
                    if (mHandler != null)
                        mHandler.onFailure(requestType, new VolleyError(e));
                    // Leaves the switch so onSuccess is not also called after onFailure.
                    break;
                }

                if (mHandler != null)
                    mHandler.onSuccess(requestType, topics);
                break;
            }
            case HOT_TOPIC_CLUSTERS: {
                // Handled like the category cluster list: sorted newest first and not stored.
                NewsClusters clusters = gson.fromJson(response.toString(), NewsClusters.class);

                if (clusters != null && clusters.getClusters() != null) {
                    Collections.sort(clusters.getClusters(), new ClusterComparator());
                }

                if (mHandler != null)
                    mHandler.onSuccess(requestType, clusters);
                break;
            }

        }
    }

    /**
     * Shared by several branches to end a transaction from a finally block; any exception thrown
     * while ending is discarded.
     */
    private void endTransaction() {
        try {
            Ollie.getDatabase().endTransaction();
        } catch (Exception e) {
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A null error from the null-reply path is not logged but is still forwarded to the
        // handler.
        if (error != null)
            LogHelper.with(RequestManager.class).e("VolleyError: ", error.toString() + " for requestType->" + requestType);

        ResponseHandlerInterface mHandler = handler.get();
        if (mHandler != null)
            mHandler.onFailure(requestType, error);
    }

    /**
     * Orders clusters by descending timestamp. For example, timestamps 100, 300 and 200 sort as
     * 300, 200, 100.
     */
    public class ClusterComparator implements Comparator<NewsCluster> {

        @Override
        public int compare(NewsCluster clusterLeft, NewsCluster clusterRight) {
            if (clusterLeft.getTimestamp() > clusterRight.getTimestamp())
                return -1;
            else if (clusterLeft.getTimestamp() == clusterRight.getTimestamp())
                return 0;
            else
                return 1;
        }
    }

    public class HotTopicsComparator implements Comparator<HotTopic> {
        @Override
        public int compare(HotTopic lhs, HotTopic rhs) {
            // Ranks are parsed on every comparison, so they order numerically: "2", "10" and "1"
            // sort as "1", "2", "10", whereas string order would put "10" before "2".
            return Integer.parseInt(lhs.getRank()) < Integer.parseInt(rhs.getRank()) ? -1 :
                    (Integer.parseInt(lhs.getRank()) == Integer.parseInt(rhs.getRank()) ? 0 : 1);
        }
    }
}
