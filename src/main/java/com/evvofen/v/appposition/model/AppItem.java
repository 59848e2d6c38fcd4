/*
 * Holds one stored app: its database id, name, link, writer, image URI and the keywords tracked
 * for it.
 */
package com.evvofen.v.appposition.model;

import java.util.ArrayList;
import java.util.List;

public class AppItem {

  private long id;

  private String name;
  private String link;
  private String writer;
  private String image;

  private List<KeywordItem> keywordItemList;

  public AppItem(long id, String name, String link, String writer, String image) {
    this(name, link, writer, image);
    this.id = id;
  }

  /**
   * Used for apps not stored yet. The id stays 0 until setId, which saveApp calls with the id from
   * insertApp, and the keyword list always starts empty.
   */
  public AppItem(String name, String link, String writer, String image) {
    this.name = name;
    this.link = link;
    this.writer = writer;
    this.image = image;

    this.keywordItemList = new ArrayList<KeywordItem>();
  }

  public long getId() { return this.id; }
  public void setId(long id) { this.id = id; }
  public String getName() { return this.name; }
  public String getLink() { return link; }
  public String getWriter() { return this.writer; }
  public String getImage() { return this.image; }
  /**
   * Returns the live list, so callers fill and clear it in place.
   */
  public List<KeywordItem> getKeywordItemList() { return this.keywordItemList; }

  @Override
  public String toString() {
    return "AppItem{" +
            "id=" + id +
            ", name='" + name + '\'' +
            ", link='" + link + '\'' +
            ", writer='" + writer + '\'' +
            ", image='" + image + '\'' +
            ", keywordItemList=" + keywordItemList +
            '}';
  }
}
