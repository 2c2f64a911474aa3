// Stand-in for the class-reloading agent's SDK: only the members this plug-in calls.
package org.zeroturnaround.javarebel;

import java.io.File;

/** A folder that rebel.xml names as a source of classes. */
public class RebelSource {
  private final File dir;

  public RebelSource(File dir) {
    this.dir = dir;
  }
}
