// Stand-in for WebSphere: only the members that the plug-in's processors and their injected source use.
package com.ibm.ws.webcontainer.annotation;

public class WASAnnotationHelper {
  /** Injects a web object's references; the stand-in has none to inject. */
  public void inject(Object o) {
  }
}
