// Stand-in for the agent's SDK.
package org.zeroturnaround.javarebel;

public class IntegrationFactory {
  private static final Integration instance = new Integration();

  public static Integration getInstance() {
    return instance;
  }
}
