/*
 * Maps ClusterStats objects to the cluster_stats table, which holds article, multimedia and social
 * counts for one cluster. The cluster field is saved as the Cluster row's _id and resolved back to
 * an object on load. The schema cascades deletes from cluster, which itself cascades from digest.
 */
package ollie;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gr.fenvavik.models.db.Cluster;
import gr.fenvavik.models.db.ClusterStats;

import ollie.internal.ModelAdapter;

public final class ClusterStats$$ModelAdapter extends ModelAdapter<ClusterStats> {
  @Override public final Class<? extends Model> getModelType() {
    return ClusterStats.class;
  }

  @Override public final void load(ClusterStats model, Cursor cursor) {
    model.id = (cursor.getLong(cursor.getColumnIndex("_id")));
    model.articles = (cursor.getInt(cursor.getColumnIndex("articles")));
    // Resolves the stored Cluster row id into an object through getOrFindEntity.
    model.cluster = Ollie.getOrFindEntity(Cluster.class, cursor.getLong(cursor.getColumnIndex("cluster")));
    model.multimedia = (cursor.getInt(cursor.getColumnIndex("multimedia")));
    model.social = (cursor.getInt(cursor.getColumnIndex("social")));
  }

  @Override public final Long save(ClusterStats model, SQLiteDatabase database) {
    ContentValues values = new ContentValues();
    values.put("_id", model.id);
    values.put("articles", model.articles);
    // A null cluster, or one not yet saved and still without an id, writes NULL.
    values.put("cluster", model.cluster != null ? model.cluster.id : null);
    values.put("multimedia", model.multimedia);
    values.put("social", model.social);
    return insertOrUpdate(model, database, values);
  }

  @Override public final void delete(ClusterStats model, SQLiteDatabase database) {
    database.delete("cluster_stats", "_id=?", new String[]{model.id.toString()});
  }

  @Override public final String getSchema() {
    // The foreign key targets cluster's primary key, which is the _id written by save, not
    // cluster_id.
    return "CREATE TABLE IF NOT EXISTS cluster_stats (_id INTEGER PRIMARY KEY AUTOINCREMENT, articles INTEGER, cluster INTEGER, multimedia INTEGER, social INTEGER, FOREIGN KEY(cluster) REFERENCES cluster ON DELETE CASCADE)";
  }

  @Override public final String getTableName() {
    return "cluster_stats";
  }
}
