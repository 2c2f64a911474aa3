// Stand-in for WebSphere.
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
