// Stand-in for WebSphere.
package org.eclipse.jst.j2ee.ejb;

import java.util.List;

/**
 * Unlike the Eclipse JST interface, which also gives security roles and other entries of the
 * descriptor, this stub keeps only the transactions, permissions and exclude list.
 */
public interface AssemblyDescriptor {
  List getMethodTransactions();
  List getMethodPermissions();
  ExcludeList getExcludeList();
}
