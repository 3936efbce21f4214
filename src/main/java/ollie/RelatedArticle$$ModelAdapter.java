/*
 * Maps RelatedArticle objects to rows of the related_articles table. load reads the current cursor
 * row into the object's fields and resolves the cluster column to a Cluster via
 * Ollie.getOrFindEntity. save writes the fields under the same column names and passes them to
 * insertOrUpdate. delete removes rows by _id. The schema makes article_id unique and ties each row
 * to a cluster.
 */
package ollie;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gr.fenvavik.models.db.Cluster;
import gr.fenvavik.models.db.RelatedArticle;

import ollie.internal.ModelAdapter;

public final class RelatedArticle$$ModelAdapter extends ModelAdapter<RelatedArticle> {
    @Override
    public final Class<? extends Model> getModelType() {
        return RelatedArticle.class;
    }

    @Override
    public final void load(final RelatedArticle object, final Cursor cursor) {
        object.id = cursor.getLong(cursor.getColumnIndex("_id"));
        object.article_id = cursor.getString(cursor.getColumnIndex("article_id"));
        object.title = cursor.getString(cursor.getColumnIndex("title"));
        // timestamp is read and written as a long integer, which matches the INTEGER column type.
        object.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        object.source = cursor.getString(cursor.getColumnIndex("source"));
        object.url = cursor.getString(cursor.getColumnIndex("url"));
        object.cluster = Ollie.getOrFindEntity(Cluster.class,
            cursor.getLong(cursor.getColumnIndex("cluster")));
    }

    @Override
    public final Long save(final RelatedArticle object, final SQLiteDatabase db) {
        final ContentValues values = new ContentValues();
        values.put("_id", object.id);
        values.put("article_id", object.article_id);
        values.put("title", object.title);
        values.put("timestamp", object.timestamp);
        values.put("source", object.source);
        values.put("url", object.url);
        // If no cluster is attached, SQL NULL is stored instead.
        values.put("cluster", object.cluster == null ? null : object.cluster.id);
        return insertOrUpdate(object, db, values);
    }

    @Override
    public final void delete(final RelatedArticle object, final SQLiteDatabase db) {
        // The table name here must match getTableName and the schema. Otherwise the delete targets
        // a different table.
        db.delete("related_articles", "_id=?", new String[] { object.id.toString() });
    }

    @Override
    public final String getSchema() {
        // UNIQUE ON CONFLICT REPLACE on article_id means that inserting an article_id that already
        // exists deletes the old row first. For example, if _id 5 holds article_id "a1", a new
        // insert with "a1" replaces row 5 with a row that has a new _id.
        return "CREATE TABLE IF NOT EXISTS related_articles (_id INTEGER PRIMARY KEY AUTOINCREMENT, article_id TEXT UNIQUE ON CONFLICT REPLACE, title TEXT, timestamp INTEGER, source TEXT, url TEXT, cluster INTEGER, FOREIGN KEY(cluster) REFERENCES cluster ON DELETE CASCADE)";
    }

    @Override
    public final String getTableName() {
        return "related_articles";
    }
}
