/*
 * Maps Cluster objects to the cluster table in the same way as the other model adapters, with two
 * additions. The order field lives in a column named ordering, and the digest field is stored as
 * the row id of a Digest and turned back into an object on load. The schema ties each cluster to a
 * digest row, so deleting that digest removes its clusters when SQLite foreign-key enforcement is
 * on.
 */
package ollie;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gr.fenvavik.models.db.Cluster;
import gr.fenvavik.models.db.Digest;

import ollie.internal.ModelAdapter;

public final class Cluster$$ModelAdapter extends ModelAdapter<Cluster> {
  @Override public final Class<? extends Model> getModelType() {
    return Cluster.class;
  }

  @Override public final void load(Cluster model, Cursor cursor) {
    model.id = (cursor.getLong(cursor.getColumnIndex("_id")));
    model.cluster_id = (cursor.getString(cursor.getColumnIndex("cluster_id")));
    model.categorySlug = (cursor.getString(cursor.getColumnIndex("categorySlug")));
    model.category = (cursor.getString(cursor.getColumnIndex("category")));
    model.url = (cursor.getString(cursor.getColumnIndex("url")));
    model.image = (cursor.getString(cursor.getColumnIndex("image")));
    model.image_name = (cursor.getString(cursor.getColumnIndex("image_name")));
    // ORDER is an SQL keyword, so the field maps to the ordering column, which save also writes.
    model.order = (cursor.getInt(cursor.getColumnIndex("ordering")));
    model.timestamp = (cursor.getLong(cursor.getColumnIndex("timestamp")));
    model.title = (cursor.getString(cursor.getColumnIndex("title")));
    model.read = Ollie.getTypeAdapter(Boolean.class).deserialize(cursor.getInt(cursor.getColumnIndex("read")));
    // The stored digest row id is resolved through getOrFindEntity rather than being read as plain
    // data.
    model.digest = Ollie.getOrFindEntity(Digest.class, cursor.getLong(cursor.getColumnIndex("digest")));
    model.created = (cursor.getLong(cursor.getColumnIndex("created")));
    model.updated = (cursor.getLong(cursor.getColumnIndex("updated")));
  }

  @Override public final Long save(Cluster model, SQLiteDatabase database) {
    ContentValues values = new ContentValues();
    values.put("_id", model.id);
    values.put("cluster_id", model.cluster_id);
    values.put("categorySlug", model.categorySlug);
    values.put("category", model.category);
    values.put("url", model.url);
    values.put("image", model.image);
    values.put("image_name", model.image_name);
    values.put("ordering", model.order);
    values.put("timestamp", model.timestamp);
    values.put("title", model.title);
    values.put("read", (Integer) Ollie.getTypeAdapter(Boolean.class).serialize(model.read));
    // Stores the Digest's _id, not its digest_id; a null digest, or one whose id is still null,
    // writes NULL.
    values.put("digest", model.digest != null ? model.digest.id : null);
    values.put("created", model.created);
    values.put("updated", model.updated);
    return insertOrUpdate(model, database, values);
  }

  @Override public final void delete(Cluster model, SQLiteDatabase database) {
    // With foreign keys enforced, the cluster_stats rows that point at this cluster are removed
    // too, through that table's cascade.
    database.delete("cluster", "_id=?", new String[]{model.id.toString()});
  }

  @Override public final String getSchema() {
    return "CREATE TABLE IF NOT EXISTS cluster (_id INTEGER PRIMARY KEY AUTOINCREMENT, cluster_id TEXT, categorySlug TEXT, category TEXT, url TEXT, image TEXT, image_name TEXT, ordering INTEGER, timestamp INTEGER, title TEXT, read INTEGER, digest INTEGER, created INTEGER, updated INTEGER, FOREIGN KEY(digest) REFERENCES digest ON DELETE CASCADE)";
  }

  @Override public final String getTableName() {
    return "cluster";
  }
}
