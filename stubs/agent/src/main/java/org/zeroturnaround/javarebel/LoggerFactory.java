// Stand-in for the agent's SDK.
package org.zeroturnaround.javarebel;

public class LoggerFactory {
  private static final Logger instance = new Logger("agent");

  public static Logger getInstance() {
    return instance;
  }
}
