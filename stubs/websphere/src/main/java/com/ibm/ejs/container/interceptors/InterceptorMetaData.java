// Stand-in for WebSphere.
package com.ibm.ejs.container.interceptors;

import com.ibm.wsspi.injectionengine.InjectionTarget;

public class InterceptorMetaData {
  public Class[] ivInterceptorClasses;
  public InjectionTarget[][] ivInterceptorInjectionTargets;
}
