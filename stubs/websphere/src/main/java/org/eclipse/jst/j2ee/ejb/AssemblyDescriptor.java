// Stand-in for WebSphere: only the members that the plug-in's processors and their injected source use.
package org.eclipse.jst.j2ee.ejb;

import java.util.List;

public interface AssemblyDescriptor {
  List getMethodTransactions();
  List getMethodPermissions();
  ExcludeList getExcludeList();
}
