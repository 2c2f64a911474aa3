// Stand-in for the class-reloading agent's SDK: only the members this plug-in calls.
package org.zeroturnaround.javarebel;

public class IntegrationFactory {
  private static final Integration instance = new Integration();

  public static Integration getInstance() {
    return instance;
  }
}
