/*
 * Category rows hold one category each and keep its selection state in the persisted "selected"
 * flag. The static queries all read the rows whose flag is stored as 1 and turn them into one of
 * three results: a comma-separated text of ids or slugs, a list of slugs, or a count. Callers
 * change the selection through setSelected and the inherited save, and then read it back through
 * these helpers.
 */
package gr.fenvavik.models.db;

import co.syvitro.utils.helper.LogHelper;

import gr.fenvavik.models.PaloModelOllieSerializable;

import java.util.ArrayList;
import java.util.List;

import ollie.annotation.Column;
import ollie.annotation.ForeignKey;
import ollie.annotation.Table;
import ollie.query.Select;

/**
 * Category stored in the local database, with its selection state.
 */

@Table("category")
public class Category extends PaloModelOllieSerializable {

  @Column("category_id")
  @ForeignKey(onDelete = ForeignKey.ReferentialAction.CASCADE)
  public Integer category_id;
  @Column("title")
  public String title;
  @Column("image")
  public String image;
  @Column("slug")
  public String slug;
  @Column("selected")
  public Boolean selected = false;
  private int position;


  public String getSlug() {
    return slug;
  }

  public void setSlug(String slug) {
    this.slug = slug;
  }

  public Integer getCategory_id() {
    return category_id;
  }

  public void setCategory_id(Integer category_id) {
    this.category_id = category_id;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getImage() {
    return image;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public Boolean getSelected() {
    return selected;
  }

  public void setSelected(Boolean selected) {
    this.selected = selected;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public int getPosition() {
    return position;
  }

  /**
   * Get all categories stored in the DB.
   *
   */
  @SuppressWarnings("unchecked")
  public static List<Category> getCategories() {
    return Select.from(Category.class)
        .fetch();
  }

  /**
   * Get a category from DB.
   *
   * @param categoryId Id of the particular category.
   */
  public static Category getCategory(int categoryId) {
    return Select.from(Category.class)
        .where("category_id=?", categoryId)
        .fetchSingle();
  }

  /**
   * Get the ids of the selected categories, comma separated, or null if none is selected.
   */
  @SuppressWarnings("unchecked")
  public static String getSelectedCategories() {
    // Stays null when no row is selected, so callers get null rather than an empty string for
    // "none".
    String selectedCategories = null;
    List<Category> categories = Select.from(Category.class)
        .where("selected=?", 1)
        .fetch();
    if (categories != null && categories.size() > 0) {
      selectedCategories = "";
      // A comma follows every id except the last: selected ids 3, 7 and 9 give "3,7,9", and a
      // single id 5 gives "5".
      for (int i = 0; i < categories.size(); i++) {
        if (i < categories.size() - 1)
          selectedCategories += (categories.get(i)).getCategory_id() + ",";
        else
          selectedCategories += (categories.get(i)).getCategory_id();
      }
    }
    // The joined result is logged at error level before it is returned, including when it is null.
    LogHelper.with(Category.class).e("Categories", selectedCategories);
    return selectedCategories;
  }


  /**
   * Get the slugs of the selected categories, comma separated, or null if none is selected.
   */
  @SuppressWarnings("unchecked")
  public static String getSelectedCategoriesSlugs() {
    String selectedCategories = null;
    List<Category> categories = Select.from(Category.class)
        .where("selected=?", 1)
        .fetch();
    if (categories != null && categories.size() > 0) {
      selectedCategories = "";
      // Slugs are joined the same way as ids, so "news" and "sport" give "news,sport"; a null slug
      // is appended as the text "null" by string concatenation.
      for (int i = 0; i < categories.size(); i++) {
        if (i < categories.size() - 1)
          selectedCategories += categories.get(i).getSlug() + ",";
        else
          selectedCategories += categories.get(i).getSlug();
      }
    }
    LogHelper.with(Category.class).e("Categories", selectedCategories);
    return selectedCategories;
  }


  /**
   * Get the slugs of the selected categories.
   *
   * @return arrayList of category slugs
   */
  @SuppressWarnings("unchecked")
  public static ArrayList<String> getSelectedCategoriesSlugList() {
    // When nothing is selected the result is an empty list, never null.
    ArrayList<String> selectedCategories = new ArrayList<>();
    List<Category> categories = Select.from(Category.class)
        .where("selected=?", 1)
        .fetch();
    if (categories != null && categories.size() > 0) {
      for (Category category : categories) {
        selectedCategories.add(category.getSlug());
      }
    }
    return selectedCategories;
  }

  /**
   * Get count of categories that have been selected.
   */
  @SuppressWarnings("unchecked")
  public static int getSelectedCategoriesCount() {
    List<Category> categories = Select.from(Category.class)
        .where("selected=?", 1)
        .fetch();
    // A null result from the query is counted as 0.
    if (categories != null) {
      return categories.size();
    }
    return 0;
  }

}
