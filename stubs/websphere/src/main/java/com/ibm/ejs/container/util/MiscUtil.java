// Stand-in for WebSphere.
package com.ibm.ejs.container.util;

public class MiscUtil {
  public static String identityToString(Object o) {
    return o.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(o));
  }
}
