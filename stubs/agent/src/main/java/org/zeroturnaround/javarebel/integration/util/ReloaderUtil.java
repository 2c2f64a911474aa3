// Stand-in for the class-reloading agent's SDK: only the members this plug-in calls.
package org.zeroturnaround.javarebel.integration.util;

import java.util.Collection;
import java.util.LinkedHashSet;

public class ReloaderUtil {
  /** The interface and all the interfaces it extends. */
  public static Collection withParentInterfaces(Class iface) {
    Collection<Class> result = new LinkedHashSet<>();
    result.add(iface);
    for (Class parent : iface.getInterfaces())
      result.addAll(withParentInterfaces(parent));
    return result;
  }
}
