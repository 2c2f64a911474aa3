// Stand-in for WebSphere.
package com.ibm.ws.webcontainer.annotation;

public class WASAnnotationHelper {
  /** Injects a web object's references; the stand-in has none to inject. */
  public void inject(Object o) {
  }
}
