/*
 * An immutable pair of a yyyyMMdd day and the position found on that day; both are boxed Integers,
 * so the constructor also accepts null.
 */
package com.evvofen.v.appposition.model;

/**
 * One stored position of a keyword; the date is an int of the form yyyyMMdd.
 */
public class Statistic {

  private Integer date;
  private Integer position;

  public Statistic(Integer date, Integer position) {
    this.date = date;
    this.position = position;
  }

  public Integer getDate() { return this.date; }
  public Integer getPosition() { return this.position; }
}
