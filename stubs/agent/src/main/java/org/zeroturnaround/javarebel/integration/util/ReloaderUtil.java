// Stand-in for the agent's SDK.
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
