/*
 * Immutable description of one type attribute: its name, its data type code and whether it is
 * repeating.
 */
package com.seldevia.ci.imp.helper;

public class SubtypeAttrInfo {

  public SubtypeAttrInfo(String strName, int iType, boolean fRepeating) {
    mName = strName;
    mType = iType;
    mRepeating = fRepeating;
  }

  private SubtypeAttrInfo() {
    // private
  }

  public String getName() {
    return (mName);
  }

  public int getType() {
    return (mType);
  }

  public boolean isRepeating() {
    return (mRepeating);
  }

  private String mName;

  private int mType;

  private boolean mRepeating;
}
