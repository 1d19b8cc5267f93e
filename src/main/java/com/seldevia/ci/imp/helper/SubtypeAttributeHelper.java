/*
 * Lists the attributes a subtype adds beyond a root type and caches them by type name. initialize
 * must run once before any lookup: it records the root name and its attribute count and maps the
 * root to an empty array. Calling it a second time throws.
 */
package com.seldevia.ci.imp.helper;

import com.seldevia.ci.CiRes;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;

import java.util.HashMap;

public class SubtypeAttributeHelper {

  public SubtypeAttributeHelper() {
  }

  public synchronized SubtypeAttrInfo[] getAttributes(IDfType subtype)
      throws DfException {
    // types that aren't subtypes of the root type yield null.
    String subtypeName = subtype.getName();
    SubtypeAttrInfo[] oAttrs = mCache.get(subtypeName);
    if (oAttrs == null) {
      // Results for types that are not subtypes are not cached, so each such call asks the
      // repository again.
      if (!subtype.isSubTypeOf(mRootName)) {
        return (null);
      }
      int numAttrs = subtype.getTypeAttrCount();
      // Attributes after the root's count belong to the subtype; for example, a root with 5 and a
      // subtype with 8 gives indices 5 to 7, an array of 3.
      int arraySize = numAttrs - mStartPos;
      oAttrs = new SubtypeAttrInfo[arraySize];
      for (int i = 0; i < arraySize; i++) {
        IDfAttr attr = subtype.getTypeAttr(i + mStartPos);
        String attrName = attr.getName();
        int attrType = attr.getDataType();
        boolean attrRepeating = attr.isRepeating();
        SubtypeAttrInfo attrInfo = new SubtypeAttrInfo(attrName, attrType,
            attrRepeating);
        oAttrs[i] = attrInfo;
      }
      mCache.put(subtypeName, oAttrs);
    }

    return (oAttrs);
  }

  public boolean isInitialized() {
    return (mInitialized);
  }

  public synchronized void initialize(IDfType rootType) throws DfException {
    if (mInitialized) {
      throw (new RuntimeException(CiRes
          .getString("CI.Error.AlreadyInitialized")));
    }
    mRootName = rootType.getName();
    mCache = new HashMap<String, SubtypeAttrInfo[]>(11);
    SubtypeAttrInfo[] emptyArray = new SubtypeAttrInfo[0];
    mCache.put(mRootName, emptyArray);
    // this is the position to start reading types at.
    mStartPos = rootType.getTypeAttrCount();
    mInitialized = true;
  }

  private HashMap<String, SubtypeAttrInfo[]> mCache = null;

  private String mRootName = null;

  private int mStartPos = 0;

  private boolean mInitialized = false;
}
