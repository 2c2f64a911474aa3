/*
 * Rewrites the runtime class while it loads. Each instance registers itself as a reload listener
 * from its constructor. startBean records its bean metadata under every class the bean uses. A
 * reload of one of those classes makes the orchestrator field re-process each recorded bean. A
 * class without an orchestrator field or without startBean(BeanMetaData) is only logged.
 */
package org.zeroturnaround.jrebel.websphere.ejb;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtConstructor;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.websphere.WebspherePlugin;

/**
 * The EJB runtime listens for class reloads. startBean remembers the bean metadata under its bean
 * class and its component and business interfaces; when one of them is reloaded, the
 * orchestrator that the runtime holds re-processes the bean's method metadata.
 */
public class AbstractEJBRuntimeCBP extends JavassistClassBytecodeProcessor
{
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass)
    throws Exception
  {
    // These imports let the source strings compiled below use short names for the collection,
    // container and logger types.
    cp.importPackage("java.util");
    cp.importPackage("com.ibm.ejs.container");
    cp.importPackage("org.zeroturnaround.javarebel");

    // The orchestrator field is found by its type, not its name, and that name is then spliced
    // into the generated onClassEvent source. With several such fields, the last one wins.
    String orchestrator = null;
    CtField[] fields = ctClass.getDeclaredFields();
    for (int i = 0; i < fields.length; i++)
      if ("com.ibm.ws.metadata.ejb.EJBMDOrchestrator".equals(fields[i].getType().getName()))
        orchestrator = fields[i].getName();
    CtMethod startBean = null;
    try {
      startBean = ctClass.getDeclaredMethod("startBean", new CtClass[] { cp.get("com.ibm.ejs.container.BeanMetaData") });
    } catch (NotFoundException e) {}
    if (orchestrator == null || startBean == null) {
      LoggerFactory.getInstance().productPrefix(WebspherePlugin.PRODUCT_PREFIX).log(ctClass.getName() + " has no orchestrator or startBean, not processed by the WAS-EJB plugin");
      return;
    }

    ctClass.addInterface(cp.get("org.zeroturnaround.javarebel.ClassEventListener"));
    // Maps each Class to the Set of bean metadata started with it. One bean can sit under several
    // classes, and one class under several beans.
    ctClass.addField(CtField.make("private final Map jrBeans = new HashMap();", ctClass));
    ctClass.addField(CtField.make("private static final Logger jrLogger = LoggerFactory.getInstance().productPrefix(\"" + WebspherePlugin.PRODUCT_PREFIX + "\");", ctClass));
    // Null arrays and null entries are skipped, because a bean may lack some interfaces. The Set
    // keeps a bean only once, even if startBean sees it again.
    ctClass.addMethod(CtNewMethod.make(
        "private synchronized void jrRemember(BeanMetaData bmd, Class[] classes) {" +
        "  for (int i = 0; classes != null && i < classes.length; i++) {" +
        "    if (classes[i] == null) continue;" +
        "    Set beans = (Set) jrBeans.get(classes[i]);" +
        "    if (beans == null) {" +
        "      beans = new HashSet();" +
        "      jrBeans.put(classes[i], beans);" +
        "    }" +
        "    beans.add(bmd);" +
        "  }" +
        "}", ctClass));
    // Returns a copy as an array, so onClassEvent loops outside the lock while startBean may keep
    // adding. An unknown class gives an empty array, and so no work.
    ctClass.addMethod(CtNewMethod.make(
        "private synchronized Object[] jrBeansOf(Class klass) {" +
        "  Set beans = (Set) jrBeans.get(klass);" +
        "  return beans == null ? new Object[0] : beans.toArray();" +
        "}", ctClass));
    ctClass.addMethod(CtNewMethod.make("public int priority() { return 0; }", ctClass));
    // The orchestrator's jrReProcessMethodMetadata is added by EJBMDOrchestratorCBP, so it is
    // called reflectively. One bean's failure is logged and the others go on.
    ctClass.addMethod(CtNewMethod.make(
        "public void onClassEvent(int eventType, Class klass) {" +
        "  Object[] beans = jrBeansOf(klass);" +
        "  for (int i = 0; i < beans.length; i++) {" +
        "    try {" +
        "      " + orchestrator + ".getClass().getMethod(\"jrReProcessMethodMetadata\", new Class[] { BeanMetaData.class })" +
        "        .invoke(" + orchestrator + ", new Object[] { beans[i] });" +
        "    } catch (Throwable t) {" +
        "      jrLogger.log(\"Could not re-process the method metadata of \" + beans[i]);" +
        "      jrLogger.errorEcho(t);" +
        "    }" +
        "  }" +
        "}", ctClass));

    // Only constructors that call super register the instance, not those that delegate through
    // this(...), so each instance is added once. $0 is the new instance.
    CtConstructor[] constructors = ctClass.getConstructors();
    for (int i = 0; i < constructors.length; i++)
      if (constructors[i].callsSuper())
        constructors[i].insertAfter("ReloaderFactory.getInstance().addClassReloadListener($0);");
    // The code runs before the original body, so a bean is remembered even if startBean then
    // fails. Example: GreeterBean with remote interface Greeter lands under both keys, while null
    // local and business entries add nothing.
    startBean.insertBefore("{" +
        "  jrRemember($1, new Class[] { $1.enterpriseBeanClass, $1.remoteInterfaceClass, $1.localInterfaceClass });" +
        "  jrRemember($1, $1.ivBusinessRemoteInterfaceClasses);" +
        "  jrRemember($1, $1.ivBusinessLocalInterfaceClasses);" +
        "}");
  }
}
