/*
 * Holds the category list of the categories reply; the getter returns the list as read.
 */
package gr.fenvavik.models;

import gr.fenvavik.models.db.Category;

import java.util.ArrayList;

/**
 * API response of the categories list.
 */
public class Categories extends PaloModelOllieSerializable {

  /**
   * Null when the reply had no categories key.
   */
  private ArrayList<Category> categories;

  public ArrayList<Category> getCategories() {
    return categories;
  }
}
