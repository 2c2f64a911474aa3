// Stand-in for the class-reloading agent's SDK: only the members this plug-in calls.
package org.zeroturnaround.javarebel;

import java.net.URL;

public interface ClassResourceSource {
  /** The class file of a dotted class name, or null. */
  URL getClassResource(String className);
}
