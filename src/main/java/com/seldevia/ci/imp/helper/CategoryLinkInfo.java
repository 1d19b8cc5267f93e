package com.seldevia.ci.imp.helper;

import com.seldevia.fc.client.IDfSession;

/**
 * A parent-to-child edge between two categories. Neither end is resolved until determineParentId
 * or determineChildId is called.
 */
public class CategoryLinkInfo {

  /**
   * Creates a parent-child link pair
   *
   * @param oParent
   * @param oChild
   */
  public CategoryLinkInfo(CategoryInfo oParent, CategoryInfo oChild) {
    mParent = oParent;
    mChild = oChild;
  }

  /**
   * Returns parent of link
   *
   * @return
   */
  public CategoryInfo getParent() {
    return (mParent);
  }

  /**
   * Returns child of link
   *
   * @return
   */
  public CategoryInfo getChild() {
    return (mChild);
  }

  /**
   * Try to determine ids for parent of link
   *
   * @param oSession
   * @return
   */
  public int determineParentId(IDfSession oSession) {
    // Returns the parent's CategoryInfo status code. This throws NullPointerException if the
    // parent is null, even though toString accepts null ends.
    return (mParent.generateId(oSession));
  }

  /**
   * Try to determine ids for child of link
   *
   * @param oSession
   * @return
   */
  public int determineChildId(IDfSession oSession) {
    return (mChild.generateId(oSession));
  }

  @Override
  public String toString() {
    StringBuffer oStr = new StringBuffer(1024);
    oStr.append("Parent: ");
    oStr.append((mParent == null) ? "null" : mParent.toString());
    oStr.append(" Child: ");
    oStr.append((mChild == null) ? "null" : mChild.toString());
    return (oStr.toString());
  }

  private CategoryInfo mParent;

  private CategoryInfo mChild;

}
