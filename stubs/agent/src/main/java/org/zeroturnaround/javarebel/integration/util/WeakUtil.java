// Stand-in for the agent's SDK.
package org.zeroturnaround.javarebel.integration.util;

import java.lang.ref.WeakReference;

import org.zeroturnaround.javarebel.ClassIdentityFilter;

public class WeakUtil {
  /** A filter that holds the given one weakly and matches nothing once it is collected. */
  public static ClassIdentityFilter weak(ClassIdentityFilter filter) {
    WeakReference<ClassIdentityFilter> ref = new WeakReference<>(filter);
    return (cl, className) -> {
      ClassIdentityFilter f = ref.get();
      return f != null && f.matches(cl, className);
    };
  }
}
