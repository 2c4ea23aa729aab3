package com.tibco.spotfire.metrics.model;

/**
 * Can provide information about a node's direct children, such as the number of direct children and which
 * status that each of these children share.
 *
 */
public interface ChildrenCountable {

  /**
   * Gets the number of red children.
   *
   * @return The red children.
   */
  public int getRedChildren();

  /**
   * Gets the number of yellow children.
   *
   * @return The yellow children.
   */
  public int getYellowChildren();

  /**
   * Gets the number of green children.
   *
   * @return The green children.
   */
  public int getGreenChildren();

  /**
   * Gets the number of gray children.
   *
   * @return The gray children.
   */
  public int getGrayChildren();

  /**
   * Gets the total number of children.
   *
   * @return The total number of children.
   */
  public int getNumberOfChildren();
}
