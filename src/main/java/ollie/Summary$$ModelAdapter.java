/*
 * Maps Summary objects to rows of the summary table. load fills the object from the current cursor
 * row and turns the cluster id into a Cluster via Ollie.getOrFindEntity. save writes the same
 * fields under matching column names through insertOrUpdate, and delete removes the row by _id.
 * getSchema declares these columns.
 */
package ollie;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gr.fenvavik.models.db.Cluster;
import gr.fenvavik.models.db.Summary;

import ollie.internal.ModelAdapter;

public final class Summary$$ModelAdapter extends ModelAdapter<Summary> {
    @Override
    public final Class<? extends Model> getModelType() {
        return Summary.class;
    }

    @Override
    public final void load(final Summary object, final Cursor cursor) {
        object.id = cursor.getLong(cursor.getColumnIndex("_id"));
        object.title = cursor.getString(cursor.getColumnIndex("title"));
        // The field order is kept in the column ordering, because ORDER is an SQL keyword and
        // cannot be an unquoted column name. load, save and getSchema must all use "ordering".
        object.order = cursor.getInt(cursor.getColumnIndex("ordering"));
        object.cluster = Ollie.getOrFindEntity(Cluster.class,
                cursor.getLong(cursor.getColumnIndex("cluster")));
    }

    @Override
    public final Long save(final Summary object, final SQLiteDatabase db) {
        final ContentValues values = new ContentValues();
        values.put("_id", object.id);
        values.put("title", object.title);
        values.put("ordering", object.order);
        // A null cluster is stored as SQL NULL, so the foreign key is simply left empty.
        values.put("cluster", object.cluster == null ? null : object.cluster.id);
        return insertOrUpdate(object, db, values);
    }

    @Override
    public final void delete(final Summary object, final SQLiteDatabase db) {
        // object.id must be non-null here, since it is converted to a string for the bound
        // argument.
        db.delete("summary", "_id=?", new String[] { object.id.toString() });
    }

    @Override
    public final String getSchema() {
        // ON DELETE CASCADE removes a cluster's summary rows along with the cluster when foreign
        // keys are enforced.
        return "CREATE TABLE IF NOT EXISTS summary (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, ordering INTEGER, cluster INTEGER, FOREIGN KEY(cluster) REFERENCES cluster ON DELETE CASCADE)";
    }

    @Override
    public final String getTableName() {
        return "summary";
    }
}
