// Stand-in for the class-reloading agent's SDK: only the members this plug-in calls.
package org.zeroturnaround.javarebel;

public interface ReloadCheckListener {
  /** Called before the class is checked for a reload. */
  void beforeCheck(ClassLoader cl, String className);
}
