// Stand-in for the agent's SDK.
package org.zeroturnaround.javarebel;

/** Prefixed lines on the console. */
public class Logger {
  private final String prefix;

  Logger(String prefix) {
    this.prefix = prefix;
  }

  public Logger productPrefix(String product) {
    return new Logger(product);
  }

  public boolean isEnabled() {
    return true;
  }

  public void log(String message) {
    System.out.println("[" + prefix + "] " + message);
  }

  public void echoPrefix(String message) {
    log(message);
  }

  public void errorEcho(Throwable t) {
    log("Error: " + t);
    t.printStackTrace(System.out);
  }
}
