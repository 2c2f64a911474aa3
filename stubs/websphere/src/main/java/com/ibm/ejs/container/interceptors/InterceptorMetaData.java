// Stand-in for WebSphere: only the members that the plug-in's processors and their injected source use.
package com.ibm.ejs.container.interceptors;

import com.ibm.wsspi.injectionengine.InjectionTarget;

public class InterceptorMetaData {
  public Class[] ivInterceptorClasses;
  public InjectionTarget[][] ivInterceptorInjectionTargets;
}
