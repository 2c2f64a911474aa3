// Stand-in for WebSphere.
package com.ibm.ws.runtime.component;

import com.ibm.ejs.container.BeanMetaData;
import com.ibm.ws.metadata.ejb.EJBMDOrchestrator;

/** The EJB container of the releases without an EJB runtime. */
public class EJBContainerImpl {
  private EJBMDOrchestrator orchestrator = new EJBMDOrchestrator();

  /** The stand-in's beans need nothing more to start. */
  public void startBean(BeanMetaData bmd) {
  }
}
