// Stand-in for the class-reloading agent's SDK: only the members this plug-in calls.
package org.zeroturnaround.javarebel;

public interface ClassEventListener {
  void onClassEvent(int eventType, Class klass);
  int priority();
}
