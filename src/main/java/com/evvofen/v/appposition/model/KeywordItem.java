/*
 * Holds one keyword with its stored id, its current and previous positions, and its Statistic
 * history.
 */
package com.evvofen.v.appposition.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Both positions stay 0 until their setters run. The statistics list starts empty, and toString
 * leaves it out.
 */
public class KeywordItem {

  private long id;
  private String keyword;

  private int curPosition;
  private int prevPosition;

  private List<Statistic> statistics;

  public KeywordItem(long id, String keyword) {
    this(keyword);
    this.id = id;
  }

  /**
   * Used for keywords not stored yet; the id stays 0 until setId, which addKeyword calls with the
   * id from insertKeyword.
   */
  public KeywordItem(String keyword) {
    this.keyword = keyword;
    statistics = new ArrayList<Statistic>();
  }

  public long getId() {
    return this.id;
  }

  public void setCurPosition(int curPosition) { this.curPosition = curPosition; }
  public void setId(long id) { this.id = id; }

  public String getKeyword() {
    return this.keyword;
  }

  public void setPrevPosition(int prevPosition) { this.prevPosition = prevPosition; }

  public int getCurPosition() { return this.curPosition; }
  public int getPrevPosition() { return this.prevPosition; }
  /**
   * Returns the live list; AppStatKeyFragment clears it before the store appends the loaded
   * history to it.
   */
  public List<Statistic> getStatistics() { return this.statistics; }

  @Override
  public String toString() {
    return "KeywordItem{" +
            "id=" + id +
            ", keyword='" + keyword + '\'' +
            ", curPosition=" + curPosition +
            ", prevPosition=" + prevPosition +
            '}';
  }
}
