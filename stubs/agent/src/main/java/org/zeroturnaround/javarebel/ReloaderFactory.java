// Stand-in for the class-reloading agent's SDK: only the members this plug-in calls.
package org.zeroturnaround.javarebel;

public class ReloaderFactory {
  private static final Reloader instance = new Reloader();

  public static Reloader getInstance() {
    return instance;
  }
}
