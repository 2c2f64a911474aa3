// Stand-in for WebSphere.
package com.ibm.ws.runtime.component;

import org.eclipse.jst.j2ee.commonarchivecore.internal.impl.ArchiveImpl;

public class DeployedModuleImpl {
  protected final ModuleRef moduleRef;
  private final String name;
  public boolean closed;

  public DeployedModuleImpl(String name, String[] runtimeClassPath) {
    this.name = name;
    this.moduleRef = new ModuleRef(new ArchiveImpl(runtimeClassPath));
  }

  public String getModuleName() {
    return name;
  }

  /** Once started, the module closes its archive: no more classes come from it. */
  public void start() {
    close();
  }

  public void close() {
    closed = true;
  }

  public static class ModuleRef {
    private final ArchiveImpl moduleFile;

    ModuleRef(ArchiveImpl moduleFile) {
      this.moduleFile = moduleFile;
    }

    public Object getModuleFile() {
      return moduleFile;
    }
  }
}
