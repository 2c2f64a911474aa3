// Stand-in for WebSphere: only the members that the plug-in's processors and their injected source use.
package com.ibm.ejs.container;

import com.ibm.ws.ejbcontainer.jitdeploy.EJBWrapperType;

/** The remote and local wrappers of one bean. */
public class EJSWrapperCommon {
  public EJSWrapperBase remoteWrapper, localWrapper;

  public EJSWrapperCommon(Class remoteClass, Class localClass, Object beanId, BeanMetaData bmd) throws Exception {
    if (remoteClass != null) remoteWrapper = wrapper(remoteClass, bmd, EJBWrapperType.REMOTE, bmd.methodInfos, bmd.methodNames);
    if (localClass != null) localWrapper = wrapper(localClass, bmd, EJBWrapperType.LOCAL, bmd.localMethodInfos, bmd.localMethodNames);
  }

  private static EJSWrapperBase wrapper(Class c, BeanMetaData bmd, EJBWrapperType type, java.lang.reflect.Method[] infos, String[] names) throws Exception {
    EJSWrapperBase wrapper = (EJSWrapperBase) c.getDeclaredConstructor().newInstance();
    wrapper.bmd = bmd;
    wrapper.ivInterface = type;
    wrapper.methodInfos = infos;
    wrapper.methodNames = names;
    return wrapper;
  }
}
