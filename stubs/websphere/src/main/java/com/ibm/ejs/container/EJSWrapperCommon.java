// Stand-in for WebSphere.
package com.ibm.ejs.container;

/** The wrappers of one bean; the stand-in makes none. */
public class EJSWrapperCommon {
  public EJSWrapperCommon(Class remoteClass, Class localClass, Object beanId, BeanMetaData bmd) {
  }
}
