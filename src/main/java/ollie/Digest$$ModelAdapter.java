/*
 * Maps Digest objects to the digest table, which is the parent of clusters. Besides the
 * autoincrement _id, each row carries a digest_id that the schema makes unique.
 */
package ollie;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gr.fenvavik.models.db.Digest;

import ollie.internal.ModelAdapter;

public final class Digest$$ModelAdapter extends ModelAdapter<Digest> {
  @Override public final Class<? extends Model> getModelType() {
    return Digest.class;
  }

  @Override public final void load(Digest model, Cursor cursor) {
    model.id = (cursor.getLong(cursor.getColumnIndex("_id")));
    // digest_id and _id are separate values, and cluster rows reference _id, not this one.
    model.digest_id = (cursor.getLong(cursor.getColumnIndex("digest_id")));
    // The date stays as the raw string held in the TEXT column; no parsing happens here.
    model.digest_date = (cursor.getString(cursor.getColumnIndex("digest_date")));
    model.digest_timestamp = (cursor.getLong(cursor.getColumnIndex("digest_timestamp")));
    model.digest_time = (cursor.getInt(cursor.getColumnIndex("digest_time")));
    model.digest_order = (cursor.getInt(cursor.getColumnIndex("digest_order")));
  }

  @Override public final Long save(Digest model, SQLiteDatabase database) {
    ContentValues values = new ContentValues();
    values.put("_id", model.id);
    values.put("digest_id", model.digest_id);
    values.put("digest_date", model.digest_date);
    values.put("digest_timestamp", model.digest_timestamp);
    values.put("digest_time", model.digest_time);
    values.put("digest_order", model.digest_order);
    return insertOrUpdate(model, database, values);
  }

  @Override public final void delete(Digest model, SQLiteDatabase database) {
    database.delete("digest", "_id=?", new String[]{model.id.toString()});
  }

  @Override public final String getSchema() {
    // ON CONFLICT REPLACE means a write that repeats an existing digest_id removes the older row
    // instead of failing, unless the statement names another conflict rule. IF NOT EXISTS leaves
    // an existing table untouched.
    return "CREATE TABLE IF NOT EXISTS digest (_id INTEGER PRIMARY KEY AUTOINCREMENT, digest_id INTEGER UNIQUE ON CONFLICT REPLACE, digest_date TEXT, digest_timestamp INTEGER, digest_time INTEGER, digest_order INTEGER)";
  }

  @Override public final String getTableName() {
    return "digest";
  }
}
