// Stand-in for WebSphere.
package com.ibm.ws.ejbcontainer.jitdeploy;

import java.lang.reflect.Method;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.LoaderClassPath;

import com.ibm.ejs.container.EJSWrapperBase;
import com.ibm.ws.classloader.CompoundClassLoader;

/** Generates the classes of wrappers and proxies and defines them through the application's loader. */
public class JITDeploy {
  public static Class generateEJBWrapper(ClassLoader cl, String className, Class[] interfaces, EJBWrapperType type, Method[] allMethods) throws Exception {
    return define(cl, className, EJSWrapperBase.class, interfaces);
  }

  public static Class generateWSEJBProxy(ClassLoader cl, String className, Class iface, Method[] methods) throws Exception {
    return define(cl, className, Object.class, new Class[] { iface });
  }

  private static Class define(ClassLoader cl, String className, Class superclass, Class[] interfaces) throws Exception {
    ClassPool cp = new ClassPool(true);
    cp.appendClassPath(new LoaderClassPath(cl));
    CtClass c = cp.makeClass(className, cp.get(superclass.getName()));
    for (Class i : interfaces)
      c.addInterface(cp.get(i.getName()));
    return ((CompoundClassLoader) cl).defineApplicationClass(className, c.toBytecode());
  }
}
