// Stand-in for WebSphere: only the members that the plug-in's processors and their injected source use.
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
