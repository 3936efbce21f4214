/*
 * Central registry that maps each database model class to the adapter for its table, and each
 * value type to the adapter that converts it for storage. Both maps are filled once in the static
 * initializer and only read after that, so every instance shares the same adapters, and lookups
 * use the exact class as key.
 */
package ollie;

import gr.fenvavik.models.db.Category;
import gr.fenvavik.models.db.Cluster;
import gr.fenvavik.models.db.ClusterStats;
import gr.fenvavik.models.db.Digest;
import gr.fenvavik.models.db.Multimedia;
import gr.fenvavik.models.db.RelatedArticle;
import gr.fenvavik.models.db.Summary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ollie.adapter.BooleanAdapter;
import ollie.adapter.CalendarAdapter;
import ollie.adapter.SqlDateAdapter;
import ollie.adapter.UtilDateAdapter;
import ollie.internal.AdapterHolder;
import ollie.internal.ModelAdapter;

public final class AdapterHolderImpl implements AdapterHolder {
  /**
   * Returned as is by getMigrations; nothing in this class adds to it, so it stays empty.
   */
  private static final List<Migration> MIGRATIONS = new ArrayList<>();

  private static final Map<Class<? extends Model>, ModelAdapter> MODEL_ADAPTERS = new HashMap<>();
  private static final Map<Class, TypeAdapter> TYPE_ADAPTERS = new HashMap<>();

  static {
    MODEL_ADAPTERS.put(Category.class, new Category$$ModelAdapter());
    MODEL_ADAPTERS.put(ClusterStats.class, new ClusterStats$$ModelAdapter());
    MODEL_ADAPTERS.put(Summary.class, new Summary$$ModelAdapter());
    MODEL_ADAPTERS.put(RelatedArticle.class, new RelatedArticle$$ModelAdapter());
    MODEL_ADAPTERS.put(Digest.class, new Digest$$ModelAdapter());
    MODEL_ADAPTERS.put(Multimedia.class, new Multimedia$$ModelAdapter());
    MODEL_ADAPTERS.put(Cluster.class, new Cluster$$ModelAdapter());

    TYPE_ADAPTERS.put(Date.class, new UtilDateAdapter());
    TYPE_ADAPTERS.put(Boolean.class, new BooleanAdapter());
    // java.sql.Date extends java.util.Date but needs its own entry, because lookups match the
    // exact class and never walk the class hierarchy.
    TYPE_ADAPTERS.put(java.sql.Date.class, new SqlDateAdapter());
    TYPE_ADAPTERS.put(Calendar.class, new CalendarAdapter());
  }

  @Override public final List<? extends Migration> getMigrations() {
    return MIGRATIONS;
  }

  /**
   * Returns null for a class with no registered adapter; the raw map value is cast unchecked to
   * the caller's type.
   */
  @Override public final <T extends Model> ModelAdapter<T> getModelAdapter(
      Class<? extends Model> modelClass) {
    return MODEL_ADAPTERS.get(modelClass);
  }

  @Override public final List<? extends ModelAdapter> getModelAdapters() {
    // Builds a fresh list on each call, in HashMap iteration order rather than registration order.
    return new ArrayList<>(MODEL_ADAPTERS.values());
  }

  /**
   * Boolean.class is registered but the primitive boolean.class is not, so asking for the
   * primitive returns null.
   */
  @Override public final <D, S> TypeAdapter<D, S> getTypeAdapter(Class<D> clazz) {
    return TYPE_ADAPTERS.get(clazz);
  }
}
