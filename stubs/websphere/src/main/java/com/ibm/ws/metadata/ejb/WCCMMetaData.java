// Stand-in for WebSphere.
package com.ibm.ws.metadata.ejb;

import org.eclipse.jst.j2ee.ejb.EJBJar;

public class WCCMMetaData {
  public EJBJar ejbjar;
}
