// Stand-in for WebSphere.
package com.ibm.ws.ejbcontainer.runtime;

import com.ibm.ejs.container.BeanMetaData;
import com.ibm.ws.metadata.ejb.EJBMDOrchestrator;

public class AbstractEJBRuntime implements EJBRuntime {
  protected EJBMDOrchestrator ivEJBMDOrchestrator = new EJBMDOrchestrator();

  /** The stand-in's beans need nothing more to start. */
  public void startBean(BeanMetaData bmd) {
  }
}
