package com.seldevia.ci.util;

import java.util.HashMap;
import java.util.Map;

public class CmdLineList {
  private static final char       kcDefaultDelim = ':';
  private Map<String, String>    mParams;
  private final char         mcDelim;

  public static void main(String[] strArgs) {
    CmdLineList oCmdLineList = new CmdLineList(strArgs);

    System.out.println(oCmdLineList);
  }

  /**
   * Constructs a CmdLineList using the default delimeter (kcDefaultDelim =
   * ':')
   * 
   */
  public CmdLineList(String[] strArgs) {
    this(strArgs, kcDefaultDelim);
  }

  /**
   * Constructs a CmdLineList using a otion specified delimeter
   * 
   */
  public CmdLineList(String[] strArgs, char cDelim) {
    mcDelim = cDelim;
    initParams(strArgs);
  }

  /**
   * Parses the String Array that is passed in. It is assumed that delimited
   * string values are: 1. a flag which has no value (e.g. -force) 2. a key-
   * value pair (e.g. -file:myright.txt)
   * 
   */
  private void initParams(String[] strArgs) {
    mParams = new HashMap();

    int iArgsCount = strArgs.length;

    for (int i = 0; i < iArgsCount; i++) {
      String strParam = strArgs[i];

      //Without the delimeter this is a flag, otherwise a k,v pair
      int iDelimPos = strParam.indexOf(mcDelim);
      if (iDelimPos == -1) {
        // A flag maps to the string "true", and repeating the flag only stores "true" again.
        mParams.put(strParam.toUpperCase(), "true");
      } else {
        // Only the first delimiter splits the argument, so "-file:C:\a.txt" gives the key "-FILE"
        // and the value "C:\a.txt"; the leading dash stays in the key.
        String strKey = strParam.substring(0, iDelimPos).toUpperCase();

        //now add the key,value pair as long as the key hasn't already been
        // added.
        if (!mParams.containsKey(strKey)) {
          int iParamLength = strParam.length();
          // A trailing delimiter, as in "-file:", stores an empty value.
          String strValue = strParam.substring(iDelimPos + 1, iParamLength);
          mParams.put(strKey, strValue);
        }
      }
    }
  }

  /**
   * Gets the value associated with the a key. Convience method to enforce the
   * uppercase key strings
   * 
   */
  public String get(String strKey) {
    // Keys are stored uppercase with any dash kept, so get("-force") and get("-FORCE") both match;
    // an absent key returns null.
    return mParams.get(strKey.toUpperCase());
  }

  public String toString() {
    return mParams.toString();
  }
}
