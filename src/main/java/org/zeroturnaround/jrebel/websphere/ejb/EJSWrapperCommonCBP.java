/*
 * Adds a static helper that reload-checks each class in an array. The helper is called at the
 * start of every constructor whose fourth parameter is BeanMetaData, covering the remote, local,
 * business remote and business local interfaces. When no constructor fits, only the helper is
 * added and a line is logged.
 */
package org.zeroturnaround.jrebel.websphere.ejb;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtConstructor;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.websphere.WebspherePlugin;

/**
 * Before the wrappers take the bean's method-info arrays, each interface of the bean is checked
 * for a reload, so that the arrays know of its new methods.
 */
public class EJSWrapperCommonCBP extends JavassistClassBytecodeProcessor
{
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass)
    throws Exception
  {
    cp.importPackage("org.zeroturnaround.javarebel");

    // A null array is skipped, while null entries in the array are passed to checkAndReload as
    // they are.
    ctClass.addMethod(CtNewMethod.make(
        "private static void jrCheckAndReload(Class[] classes) {" +
        "  for (int i = 0; classes != null && i < classes.length; i++)" +
        "    ReloaderFactory.getInstance().checkAndReload(classes[i]);" +
        "}", ctClass));
    // The constructor (Class remoteClass, Class localClass, BeanId, BeanMetaData bmd, ...).
    boolean found = false;
    CtConstructor[] constructors = ctClass.getDeclaredConstructors();
    for (int i = 0; i < constructors.length; i++) {
      CtClass[] params = constructors[i].getParameterTypes();
      // Only the fourth parameter's type is compared, so every such overload is rewritten,
      // whatever its other parameters.
      if (params.length >= 4 && "com.ibm.ejs.container.BeanMetaData".equals(params[3].getName())) {
        found = true;
        // insertBeforeBody places the code after the super or this call but before the rest of the
        // body, so the checks finish before the wrapper takes the arrays. $4 is the BeanMetaData.
        constructors[i].insertBeforeBody("{" +
            "  jrCheckAndReload(new Class[] { $4.remoteInterfaceClass, $4.localInterfaceClass });" +
            "  jrCheckAndReload($4.ivBusinessRemoteInterfaceClasses);" +
            "  jrCheckAndReload($4.ivBusinessLocalInterfaceClasses);" +
            "}");
      }
    }
    if (!found)
      LoggerFactory.getInstance().productPrefix(WebspherePlugin.PRODUCT_PREFIX).log("EJSWrapperCommon(Class, Class, BeanId, BeanMetaData) not found, not processed by the WAS-EJB plugin");
  }
}
