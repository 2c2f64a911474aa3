// Stand-in for WebSphere: only the members that the plug-in's processors and their injected source use.
package com.ibm.ws.metadata.ejb;

import org.eclipse.jst.j2ee.ejb.EJBJar;

public class WCCMMetaData {
  public EJBJar ejbjar;
}
