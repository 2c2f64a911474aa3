// Stand-in for the agent's SDK.
package org.zeroturnaround.javarebel;

public class ReloaderFactory {
  private static final Reloader instance = new Reloader();

  public static Reloader getInstance() {
    return instance;
  }
}
