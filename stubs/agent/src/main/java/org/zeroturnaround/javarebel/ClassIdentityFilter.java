// Stand-in for the class-reloading agent's SDK: only the members this plug-in calls.
package org.zeroturnaround.javarebel;

public interface ClassIdentityFilter {
  boolean matches(ClassLoader cl, String className);
}
