// Stand-in for the agent's SDK.
package org.zeroturnaround.javarebel;

public interface ReloadCheckListener {
  void beforeCheck(ClassLoader cl, String className);
}
