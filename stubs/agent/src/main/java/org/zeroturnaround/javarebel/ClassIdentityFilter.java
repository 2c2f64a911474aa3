// Stand-in for the agent's SDK.
package org.zeroturnaround.javarebel;

public interface ClassIdentityFilter {
  boolean matches(ClassLoader cl, String className);
}
