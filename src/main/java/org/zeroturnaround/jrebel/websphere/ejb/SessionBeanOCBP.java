/*
 * Adds a reload check of the requested business interface at the start of
 * getBusinessObject(Class). When that method is absent, it is only logged.
 */
package org.zeroturnaround.jrebel.websphere.ejb;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.websphere.WebspherePlugin;

/**
 * Before getBusinessObject hands out a business object, its interface is checked for a reload.
 */
public class SessionBeanOCBP extends JavassistClassBytecodeProcessor
{
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass)
    throws Exception
  {
    cp.importPackage("org.zeroturnaround.javarebel");

    try {
      // $1 is the interface asked for. Its reload check finishes before the original body chooses
      // the object.
      ctClass.getDeclaredMethod("getBusinessObject", new CtClass[] { cp.get("java.lang.Class") })
        .insertBefore("ReloaderFactory.getInstance().checkAndReload($1);");
    } catch (NotFoundException e) {
      LoggerFactory.getInstance().productPrefix(WebspherePlugin.PRODUCT_PREFIX).log("SessionBeanO.getBusinessObject not found, not processed by the WAS-EJB plugin");
    }
  }
}
