/*
 * Maps Multimedia objects to rows of the multimedia SQLite table and back. load copies each column
 * of the cursor's current row into the object, turning the stored cluster id into a Cluster
 * through Ollie.getOrFindEntity. save gathers the same fields into ContentValues and passes them
 * to the inherited insertOrUpdate. delete removes the row with the object's id. getSchema and
 * getTableName give the DDL and table name, and the column names used in load and save must match
 * the ones declared there.
 */
package ollie;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gr.fenvavik.models.db.Cluster;
import gr.fenvavik.models.db.Multimedia;

import ollie.internal.ModelAdapter;

public final class Multimedia$$ModelAdapter extends ModelAdapter<Multimedia> {
    @Override
    public final Class<? extends Model> getModelType() {
        return Multimedia.class;
    }

    @Override
    public final void load(final Multimedia object, final Cursor cursor) {
        // Each column is looked up by name, so a name that is missing from the schema makes
        // getColumnIndex return -1 and the read fails.
        object.id = cursor.getLong(cursor.getColumnIndex("_id"));
        object.url = cursor.getString(cursor.getColumnIndex("url"));
        object.cluster = Ollie.getOrFindEntity(Cluster.class,
                cursor.getLong(cursor.getColumnIndex("cluster")));
        object.thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
        object.type = cursor.getString(cursor.getColumnIndex("type"));
        object.origin = cursor.getString(cursor.getColumnIndex("origin"));
        object.title = cursor.getString(cursor.getColumnIndex("title"));
    }

    @Override
    public final Long save(final Multimedia object, final SQLiteDatabase db) {
        final ContentValues values = new ContentValues();
        values.put("_id", object.id);
        values.put("url", object.url);
        // An unset cluster is written as SQL NULL instead of dereferencing a missing object.
        values.put("cluster", object.cluster == null ? null : object.cluster.id);
        values.put("thumbnail", object.thumbnail);
        values.put("type", object.type);
        values.put("origin", object.origin);
        values.put("title", object.title);
        return insertOrUpdate(object, db, values);
    }

    @Override
    public final void delete(final Multimedia object, final SQLiteDatabase db) {
        // The object's id must already be set, because it is turned into the single bound argument
        // of the WHERE clause.
        db.delete("multimedia", "_id=?", new String[] { object.id.toString() });
    }

    @Override
    public final String getSchema() {
        // With ON DELETE CASCADE, deleting a cluster row also removes its multimedia rows whenever
        // SQLite enforces foreign keys.
        return "CREATE TABLE IF NOT EXISTS multimedia (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, cluster INTEGER, thumbnail TEXT, type TEXT, origin TEXT, title TEXT, FOREIGN KEY(cluster) REFERENCES cluster ON DELETE CASCADE)";
    }

    @Override
    public final String getTableName() {
        return "multimedia";
    }
}
