// Stand-in for the agent's SDK.
package org.zeroturnaround.javarebel;

public interface ClassEventListener {
  void onClassEvent(int eventType, Class klass);
  int priority();
}
