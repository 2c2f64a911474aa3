// Stand-in for WebSphere: only the members that the plug-in's processors and their injected source use.
package com.ibm.ws.ejbcontainer.runtime;

import com.ibm.ejs.container.BeanMetaData;
import com.ibm.ws.metadata.ejb.EJBMDOrchestrator;

public class AbstractEJBRuntime implements EJBRuntime {
  protected EJBMDOrchestrator ivEJBMDOrchestrator = new EJBMDOrchestrator();

  /** The stand-in's beans need nothing more to start. */
  public void startBean(BeanMetaData bmd) {
  }
}
