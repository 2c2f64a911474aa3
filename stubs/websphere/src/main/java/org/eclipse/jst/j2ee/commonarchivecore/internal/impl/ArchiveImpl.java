// Stand-in for WebSphere: only the members that the plug-in's processors and their injected source use.
package org.eclipse.jst.j2ee.commonarchivecore.internal.impl;

public class ArchiveImpl {
  private final String[] runtimeClassPath;

  public ArchiveImpl(String[] runtimeClassPath) {
    this.runtimeClassPath = runtimeClassPath;
  }

  public String[] getRuntimeClassPath() {
    return runtimeClassPath;
  }
}
