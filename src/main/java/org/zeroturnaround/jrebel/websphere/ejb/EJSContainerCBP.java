/*
 * Adds a bounds check at the start of mapMethodInfo. When the method id lies past the end of the
 * wrapper's methodInfos, the wrapper first takes its bean metadata's current arrays, and only then
 * does the original lookup run.
 */
package org.zeroturnaround.jrebel.websphere.ejb;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.websphere.WebspherePlugin;

/**
 * A method added to an interface has an id past the end of the method infos that the wrapper took
 * when it was made. The wrapper then takes its bean's current arrays first.
 */
public class EJSContainerCBP extends JavassistClassBytecodeProcessor
{
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass)
    throws Exception
  {
    cp.importPackage("com.ibm.ws.ejbcontainer.jitdeploy");

    try {
      // mapMethodInfo(EJSDeployedSupport, EJSWrapperBase wrapper, int methodId, String signature)
      ctClass.getDeclaredMethod("mapMethodInfo").insertBefore(
          "if ($3 >= $2.methodInfos.length) {" +
          "  if ($2.ivInterface == EJBWrapperType.LOCAL || $2.ivInterface == EJBWrapperType.BUSINESS_LOCAL) {" +
          "    $2.methodInfos = $2.bmd.localMethodInfos;" +
          "    $2.methodNames = $2.bmd.localMethodNames;" +
          "  } else {" +
          "    $2.methodInfos = $2.bmd.methodInfos;" +
          "    $2.methodNames = $2.bmd.methodNames;" +
          "  }" +
          "}");
    } catch (NotFoundException e) {
      LoggerFactory.getInstance().productPrefix(WebspherePlugin.PRODUCT_PREFIX).log("EJSContainer.mapMethodInfo not found, not processed by the WAS-EJB plugin");
    }
  }
}
