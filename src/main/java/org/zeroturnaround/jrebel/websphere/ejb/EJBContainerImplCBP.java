/*
 * Applies the parent's listener rewriting to the container class, but only on a release that lacks
 * EJBRuntime.
 */
package org.zeroturnaround.jrebel.websphere.ejb;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.jrebel.websphere.WebsphereUtil;

/**
 * On releases without EJBRuntime the container starts the beans, and gets what
 * AbstractEJBRuntimeCBP gives the runtime of later releases.
 */
public class EJBContainerImplCBP extends AbstractEJBRuntimeCBP
{
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass)
    throws Exception
  {
    // With EJBRuntime the runtime re-processes, and the container is left as it is.
    if (WebsphereUtil.hasEJBRuntime(cp)) return;
    // On such releases the container, which starts the beans, gets the map, the listener and the
    // startBean hook.
    super.process(cp, cl, ctClass);
  }
}
