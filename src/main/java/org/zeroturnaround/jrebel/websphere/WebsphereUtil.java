/*
 * Static probes that detect which WebSphere EJB classes and members exist, through a ClassLoader
 * or a Javassist ClassPool, plus a check of whether EJB wrapper types are reloadable. Each probe
 * turns an expected lookup failure into false instead of throwing.
 */
package org.zeroturnaround.jrebel.websphere;

import java.lang.reflect.Method;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.javarebel.ReloaderFactory;

public class WebsphereUtil
{
  public static boolean hasNoEJBOrchestrator(ClassLoader cl) {
    return !hasEJBOrchestrator(cl);
  }
  
  public static boolean hasEJBOrchestrator(ClassLoader cl) {
    try {
      // Only ClassNotFoundException counts as absence; other loading errors propagate to the
      // caller.
      cl.loadClass("com.ibm.ws.metadata.ejb.EJBMDOrchestrator");
      return true;
    } catch (ClassNotFoundException e) {}
    return false;
  }
  
  public static boolean hasWSHandlerResolver(ClassPool cp)
  {
    try
    {
      CtClass cc = cp.get("com.ibm.ws.metadata.ejb.EJBMDOrchestrator");
      // Javassist reports a missing method with NotFoundException, which is caught below, so a
      // missing finishBMDInit gives false. The parameter count then selects the four-argument
      // variant.
      CtMethod mm = cc.getDeclaredMethod("finishBMDInit");
      return (mm != null) && (mm.getParameterTypes().length == 4);
    }
    catch (Exception ei) {}
    return false;
  }
  
  public static boolean hasEJBRuntime(ClassPool cp)
  {
    try
    {
      cp.get("com.ibm.ws.ejbcontainer.runtime.EJBRuntime");
      return true;
    }
    catch (NotFoundException ei) {}
    return false;
  }
  

  public static boolean hasByteCodeMetaData(ClassPool cp)
  {
    try
    {
      cp.get("com.ibm.ws.metadata.ejb.ByteCodeMetaData");
      return true;
    }
    catch (NotFoundException ei) {}
    return false;
  }
  
 
  public static boolean hasWCCMMetaDataWithEjbJarFile(ClassPool cp)
  {
    try {
      CtClass cc = cp.get("com.ibm.ws.metadata.ejb.WCCMMetaData");
      // A missing class and a missing ejbJarFile field both throw NotFoundException, so both give
      // false.
      cc.getField("ejbJarFile");

      return true;
    }
    catch (NotFoundException ei) {}
    return false;
  }
  
  public static boolean isAtLeastWas7(ClassPool cp)
  {
    // True if any one of the three markers is present; the probes run in order and stop at the
    // first hit.
    return 
    hasWCCMMetaDataWithEjbJarFile(cp) || 
    hasEJBRuntime(cp) ||
    hasByteCodeMetaData(cp);
  }
  
  public static boolean isReloadable(Class wrapperInterface, Method[] allMethods)
  {
    return isReloadable(new Class[] { wrapperInterface }, allMethods);
  }
  
  public static boolean isReloadable(Class[] wrapperInterfaces, Method[] allMethods)
  {
    // Null arrays and elements are skipped, interfaces are tried before the methods' declaring
    // classes, and the first reloadable class ends the search. Example: one non-reloadable
    // interface plus a method declared in a reloadable class gives true, and two empty arrays give
    // false.
    if (wrapperInterfaces != null) {
      for (int i = 0; i < wrapperInterfaces.length; i++) {
        if ((wrapperInterfaces[i] != null) && 
          (ReloaderFactory.getInstance().isReloadableClass(wrapperInterfaces[i]))) return true;
      }
    }
    if (allMethods != null) {
      for (int i = 0; i < allMethods.length; i++) {
        if ((allMethods[i] != null) && 
          (ReloaderFactory.getInstance().isReloadableClass(allMethods[i].getDeclaringClass()))) return true;
      }
    }
    return false;
  }
}
