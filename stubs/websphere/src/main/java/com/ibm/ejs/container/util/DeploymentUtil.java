// Stand-in for WebSphere.
package com.ibm.ejs.container.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeploymentUtil {
  /** The methods of the interface and of the business interfaces; either may be null. */
  public static Method[] getMethods(Class iface, Class[] businessInterfaces) {
    List<Method> methods = new ArrayList<>();
    if (iface != null) methods.addAll(Arrays.asList(iface.getMethods()));
    if (businessInterfaces != null)
      for (Class c : businessInterfaces)
        methods.addAll(Arrays.asList(c.getMethods()));
    return methods.toArray(new Method[0]);
  }
}
