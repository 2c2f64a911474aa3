// Stand-in for the agent's SDK.
package org.zeroturnaround.javarebel;

import java.io.File;

/** A folder that rebel.xml names as a source of classes. */
public class RebelSource {
  private final File dir;

  public RebelSource(File dir) {
    this.dir = dir;
  }
}
