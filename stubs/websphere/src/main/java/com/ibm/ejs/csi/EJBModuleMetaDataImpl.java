// Stand-in for WebSphere.
package com.ibm.ejs.csi;

import java.util.HashMap;
import java.util.Map;

import com.ibm.ejs.container.BeanMetaData;

/** A module's metadata; the interceptor maps are dropped once all its beans are initialized. */
public class EJBModuleMetaDataImpl {
  public Map ivInterceptorMap = new HashMap();
  public Map ivInterceptorBindingMap = new HashMap();

  /** Not deployed with the EJB deploy tool. */
  public boolean isEJBDeployed() {
    return false;
  }

  public Object removeEJBInterceptorBindings(String j2eeName) {
    return ivInterceptorBindingMap.remove(j2eeName);
  }

  public void freeResourcesAfterAllBeansInitialized(BeanMetaData bmd) {
    ivInterceptorMap = null;
    ivInterceptorBindingMap = null;
  }
}
