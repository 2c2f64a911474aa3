// Stand-in for WebSphere.
package com.ibm.ejs.container;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jst.j2ee.ejb.EJBJar;

/** The stand-in has no activity sessions. */
public class ContainerExtensionFactory {
  public List getActivitySessionAttributes(BeanMetaData bmd) {
    return new ArrayList();
  }

  public List getActivitySessionAttributes(EJBJar ejbJar, String j2eeName) {
    return new ArrayList();
  }
}
