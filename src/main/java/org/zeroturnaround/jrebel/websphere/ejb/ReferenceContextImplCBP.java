/*
 * Makes getInjectionTargets(Class) drop any cached entry for a reloadable class before the
 * original body runs, so the targets are computed again.
 */
package org.zeroturnaround.jrebel.websphere.ejb;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.websphere.WebspherePlugin;

/**
 * The injection targets of a reloadable class can change: they are not answered from the
 * per-class cache but computed afresh.
 */
public class ReferenceContextImplCBP extends JavassistClassBytecodeProcessor
{
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass)
    throws Exception
  {
    cp.importPackage("org.zeroturnaround.javarebel");

    try {
      // The removal happens on every call, so two calls for a bean class return different objects.
      // String is not reloadable, keeps its ivInjectionTargetMap entry and returns the same one.
      ctClass.getDeclaredMethod("getInjectionTargets", new CtClass[] { cp.get("java.lang.Class") })
        .insertBefore("if (ReloaderFactory.getInstance().isReloadableClass($1)) ivInjectionTargetMap.remove($1);");
    } catch (NotFoundException e) {
      LoggerFactory.getInstance().productPrefix(WebspherePlugin.PRODUCT_PREFIX).log("ReferenceContextImpl.getInjectionTargets not found, not processed by the WAS-EJB plugin");
    }
  }
}
