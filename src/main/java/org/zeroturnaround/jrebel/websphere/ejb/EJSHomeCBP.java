/*
 * Puts a reload check of the bean class, read from the home's beanMetaData field, at the start of
 * every createBeanO overload.
 */
package org.zeroturnaround.jrebel.websphere.ejb;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.websphere.WebspherePlugin;

/**
 * Before createBeanO makes a bean instance, the bean class is checked for a reload.
 */
public class EJSHomeCBP extends JavassistClassBytecodeProcessor
{
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass)
    throws Exception
  {
    cp.importPackage("org.zeroturnaround.javarebel");

    CtMethod[] methods = ctClass.getDeclaredMethods("createBeanO");
    // Every overload gets the same check, so the class is checked whichever createBeanO runs.
    for (int i = 0; i < methods.length; i++)
      methods[i].insertBefore("ReloaderFactory.getInstance().checkAndReload(beanMetaData.enterpriseBeanClass);");
    // No overloads means nothing was changed, and only the log line records it.
    if (methods.length == 0)
      LoggerFactory.getInstance().productPrefix(WebspherePlugin.PRODUCT_PREFIX).log("EJSHome.createBeanO not found, not processed by the WAS-EJB plugin");
  }
}
