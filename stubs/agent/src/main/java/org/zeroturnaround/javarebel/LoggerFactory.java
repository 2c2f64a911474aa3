// Stand-in for the class-reloading agent's SDK: only the members this plug-in calls.
package org.zeroturnaround.javarebel;

public class LoggerFactory {
  private static final Logger instance = new Logger("agent");

  public static Logger getInstance() {
    return instance;
  }
}
