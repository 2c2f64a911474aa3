/*
 * Wraps the two generator methods. When isReloadable says no for the given interfaces and methods,
 * the monitor named "noreload-" plus the generated class name is held for the whole call. A method
 * that is absent is logged, and the other is still rewritten.
 */
package org.zeroturnaround.jrebel.websphere.ejb;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.websphere.WebspherePlugin;

/**
 * A wrapper or proxy of interfaces that are not reloadable is generated with the monitor
 * "noreload-" plus its class name entered, so the compound class loader defines it the ordinary
 * way. The others become reloadable.
 */
public class JITDeployCBP extends JavassistClassBytecodeProcessor
{
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass)
    throws Exception
  {
    cp.importPackage("org.zeroturnaround.javarebel.integration.util");
    cp.importPackage("org.zeroturnaround.jrebel.websphere");

    // The class name is the second parameter of both; then come the interfaces and the methods
    // that decide whether the class may be reloadable.
    String[] methods = { "generateEJBWrapper", "generateWSEJBProxy" };
    // The indexes follow each parameter list. generateEJBWrapper has the interfaces at $3 and the
    // methods at $5; generateWSEJBProxy has the interface at $3 and the methods at $4.
    String[] reloadable = { "WebsphereUtil.isReloadable($3, $5)", "WebsphereUtil.isReloadable($3, $4)" };
    for (int i = 0; i < methods.length; i++) {
      try {
        CtMethod m = ctClass.getDeclaredMethod(methods[i]);
        // Example: a proxy app.PlainProxy for Runnable enters noreload-app.PlainProxy here, while
        // a Greeter wrapper enters no monitor. isReloadable is evaluated again on exit, so enter
        // and exit pair up as long as it answers alike.
        m.insertBefore("if (!" + reloadable[i] + ") MonitorUtil.enter(\"noreload-\" + $2);");
        // The monitor is exited in finally, also when the generation throws.
        m.insertAfter("if (!" + reloadable[i] + ") MonitorUtil.exit(\"noreload-\" + $2);", true);
      } catch (NotFoundException e) {
        LoggerFactory.getInstance().productPrefix(WebspherePlugin.PRODUCT_PREFIX).log("JITDeploy." + methods[i] + " not found, not processed by the WAS-EJB plugin");
      }
    }
  }
}
