/*
 * Response wrapper for hot topics: an error code and a message next to a nested HotTopicLists with
 * separate news and blog lists. getNewsHotTopics and getBlogsHotTopics reach those lists directly.
 */
package gr.fenvavik.models;

import java.util.ArrayList;

public class HotTopics extends PaloModelOllieSerializable {

  private HotTopicLists hotTopics;
  private int error;
  private String message;

  public HotTopics() {
  }

  public HotTopicLists getHotTopics() {
    return hotTopics;
  }

  public void setHotTopics(HotTopicLists hotTopics) {
    this.hotTopics = hotTopics;
  }

  public int getError() {
    return error;
  }

  public void setError(int error) {
    this.error = error;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  /**
   * Throws NullPointerException if hotTopics was never set; the lists themselves may still be
   * null.
   */
  public ArrayList<HotTopic> getNewsHotTopics() {
    return hotTopics.getNews();
  }

  public ArrayList<HotTopic> getBlogsHotTopics() {
    return hotTopics.getBlog();
  }

  /**
   * A non-static inner class, so each instance needs an enclosing HotTopics to be created.
   */
  public class HotTopicLists extends PaloModelOllieSerializable {
    private ArrayList<HotTopic> news;
    private ArrayList<HotTopic> blog;

    public ArrayList<HotTopic> getNews() {
      return news;
    }

    public void setNews(ArrayList<HotTopic> news) {
      this.news = news;
    }

    public ArrayList<HotTopic> getBlog() {
      return blog;
    }

    public void setBlog(ArrayList<HotTopic> blog) {
      this.blog = blog;
    }

    public HotTopicLists() {

    }
  }
}
