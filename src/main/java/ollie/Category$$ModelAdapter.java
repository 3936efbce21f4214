/*
 * Maps Category objects to rows of the category table and back. load copies named columns into
 * fields, save gathers the fields into ContentValues and hands them to insertOrUpdate, and delete
 * removes the row by its _id. The selected flag goes through the registry's Boolean type adapter
 * in both directions.
 */
package ollie;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gr.fenvavik.models.db.Category;

import ollie.internal.ModelAdapter;

public final class Category$$ModelAdapter extends ModelAdapter<Category> {
  @Override public final Class<? extends Model> getModelType() {
    return Category.class;
  }

  @Override public final void load(Category model, Cursor cursor) {
    // Column names here must match getSchema; a name missing from the cursor makes getColumnIndex
    // return -1.
    model.id = (cursor.getLong(cursor.getColumnIndex("_id")));
    model.category_id = (cursor.getInt(cursor.getColumnIndex("category_id")));
    model.title = (cursor.getString(cursor.getColumnIndex("title")));
    model.slug = (cursor.getString(cursor.getColumnIndex("slug")));
    model.image = (cursor.getString(cursor.getColumnIndex("image")));
    model.selected = Ollie.getTypeAdapter(Boolean.class).deserialize(cursor.getInt(cursor.getColumnIndex("selected")));
  }

  @Override public final Long save(Category model, SQLiteDatabase database) {
    ContentValues values = new ContentValues();
    values.put("_id", model.id);
    values.put("category_id", model.category_id);
    values.put("title", model.title);
    values.put("slug", model.slug);
    values.put("image", model.image);
    // The cast requires the Boolean adapter's serialize to return an Integer, matching the INTEGER
    // column.
    values.put("selected", (Integer) Ollie.getTypeAdapter(Boolean.class).serialize(model.selected));
    return insertOrUpdate(model, database, values);
  }

  @Override public final void delete(Category model, SQLiteDatabase database) {
    // Needs a non-null id, or toString throws.
    database.delete("category", "_id=?", new String[]{model.id.toString()});
  }

  @Override public final String getSchema() {
    // IF NOT EXISTS makes this a no-op on an existing table, so editing columns here does not
    // change a table that was already created.
    return "CREATE TABLE IF NOT EXISTS category (_id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER, title TEXT, slug TEXT, image TEXT, selected INTEGER)";
  }

  @Override public final String getTableName() {
    return "category";
  }
}
