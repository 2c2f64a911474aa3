// Stand-in for WebSphere.
package com.ibm.ejs.container;

import java.lang.reflect.Method;

public class EJSContainer {
  private final ContainerExtensionFactory containerExtensionFactory = new ContainerExtensionFactory();

  public ContainerExtensionFactory getContainerExtensionFactory() {
    return containerExtensionFactory;
  }

  /** The method info of a call through the wrapper. */
  public Method mapMethodInfo(EJSDeployedSupport s, EJSWrapperBase wrapper, int methodId, String methodSignature) {
    return wrapper.methodInfos[methodId];
  }
}
