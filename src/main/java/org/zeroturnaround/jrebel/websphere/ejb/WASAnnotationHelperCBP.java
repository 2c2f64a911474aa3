/*
 * Adds a reload check of the target's runtime class at the start of inject(Object). When that
 * method is absent, it is only logged.
 */
package org.zeroturnaround.jrebel.websphere.ejb;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.websphere.WebspherePlugin;

/**
 * Before a web object is injected, its class is checked for a reload.
 */
public class WASAnnotationHelperCBP extends JavassistClassBytecodeProcessor
{
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass)
    throws Exception
  {
    cp.importPackage("org.zeroturnaround.javarebel");

    try {
      // The class comes from $1.getClass(), so a subclass instance checks the subclass. A null
      // target throws NullPointerException before injection starts.
      ctClass.getDeclaredMethod("inject", new CtClass[] { cp.get("java.lang.Object") })
        .insertBefore("ReloaderFactory.getInstance().checkAndReload($1.getClass());");
    } catch (NotFoundException e) {
      LoggerFactory.getInstance().productPrefix(WebspherePlugin.PRODUCT_PREFIX).log("WASAnnotationHelper.inject not found, not processed by the WAS-EJB plugin");
    }
  }
}
