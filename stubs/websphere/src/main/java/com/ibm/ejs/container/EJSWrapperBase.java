// Stand-in for WebSphere.
package com.ibm.ejs.container;

import java.lang.reflect.Method;

import com.ibm.ws.ejbcontainer.jitdeploy.EJBWrapperType;

/** A wrapper takes its bean's method-info arrays when it is made. */
public class EJSWrapperBase {
  public BeanMetaData bmd;
  public EJBWrapperType ivInterface;
  public Method[] methodInfos;
  public String[] methodNames;
}
