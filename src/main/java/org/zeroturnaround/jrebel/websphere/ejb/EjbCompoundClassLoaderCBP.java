/*
 * Rewrites an EJB class loader so that the remote stub classes it generates are tracked and
 * regenerated when their remote interfaces change, and so that application classes it defines
 * become reloadable. The loader is made to act as its own identity filter, reload check listener
 * and class event listener. Its constructors register it with the reloading framework. Stubs are
 * recorded when defineStubClass returns them inside loadClass, and five added collections link
 * stub names, interfaces, parent interfaces and stub classes. beforeCheck uses these links to
 * reload a stub's interfaces first, and onClassEvent uses them to regenerate stubs when an
 * interface changes.
 */
package org.zeroturnaround.jrebel.websphere.ejb;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtConstructor;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.bundled.javassist.expr.ExprEditor;
import org.zeroturnaround.bundled.javassist.expr.MethodCall;
import org.zeroturnaround.javarebel.ClassEventListener;
import org.zeroturnaround.javarebel.ClassIdentityFilter;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.ReloadCheckListener;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;
import org.zeroturnaround.javarebel.integration.util.ReloaderUtil;
import org.zeroturnaround.jrebel.websphere.Ejb2RemoteStubProcessor;
import org.zeroturnaround.jrebel.websphere.WebspherePlugin;
import org.zeroturnaround.jrebel.websphere.WebsphereUtil;

public class EjbCompoundClassLoaderCBP extends JavassistClassBytecodeProcessor {

  /**
   * These names are spliced into every generated method, so each field declaration and each
   * reference in the injected source must use the same constant.
   */
  private final static String fieldStubNameToInterfaceMap = "__stubNameToInterfaceMap";
  private final static String fieldInterfaceToParentInterfacesMap = "__interfaceToParentInterfacesMap";
  private final static String fieldInterfaceToStubClassMap = "__interfaceToStubClassMap";
  private final static String fieldParentInterfaceToInterfacesMap = "__parentInterfaceToInterfacesMap";
  private final static String fieldRedefiningInterfaceSet = "__redefiningInterface";


  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    // When the check reports no orchestrator, the loader is left entirely unchanged.
    if (WebsphereUtil.hasNoEJBOrchestrator(cl)) {
      LoggerFactory.getInstance().productPrefix(WebspherePlugin.PRODUCT_PREFIX).log("EJB orchestrator not present, looks like there is no EJB integration for this version of WAS.");
      return;
    }

    // The injected source below uses short names such as WeakReference, Map and ReloaderFactory,
    // which resolve only through these imports.
    cp.importPackage("java.lang.ref");
    cp.importPackage("java.util");
    cp.importPackage("org.zeroturnaround.javarebel");
    cp.importPackage("org.zeroturnaround.javarebel.integration.util");

    // The methods these interfaces require (matches, beforeCheck, priority, onClassEvent) are
    // added further down in process and implementEventListeners.
    ctClass.addInterface(cp.get(ClassIdentityFilter.class.getName()));
    ctClass.addInterface(cp.get(ReloadCheckListener.class.getName()));
    ctClass.addInterface(cp.get(ClassEventListener.class.getName()));

    // The stub-name map has String keys and stores WeakReference values, while the three
    // Class-keyed maps are WeakHashMaps, so no entry here holds an interface key strongly.
    ctClass.addField(CtField.make("private Map " + fieldStubNameToInterfaceMap + " = new HashMap();", ctClass));
    ctClass.addField(CtField.make("private Map " + fieldInterfaceToParentInterfacesMap + " = new WeakHashMap();", ctClass));
    ctClass.addField(CtField.make("private Map " + fieldInterfaceToStubClassMap + " = new WeakHashMap();", ctClass));
    ctClass.addField(CtField.make("private Map " + fieldParentInterfaceToInterfacesMap + " = new WeakHashMap();", ctClass));
    // This set holds interfaces whose stubs are being redefined, and __redefine uses it to ignore
    // nested requests for the same interface.
    ctClass.addField(CtField.make("private Set " + fieldRedefiningInterfaceSet + " = new HashSet();", ctClass));
    ctClass.addField(CtField.make("private static final Logger __jrLog = LoggerFactory.getInstance().productPrefix(\"" + WebspherePlugin.PRODUCT_PREFIX + "\");", ctClass));

    CtConstructor[] constructors = ctClass.getConstructors();
    for (int i = 0; i < constructors.length; i++) {
      CtConstructor constructor = constructors[i];

      // Only constructors that call super get the registration code, so a constructor that
      // delegates via this(...) does not register the same instance twice. insertAfter runs it
      // after the field initializers have created the maps handed to Ejb2RemoteStubProcessor.
      if (constructor.callsSuper()) {
        constructor
            .insertAfter("{"
                + "  ConfigurationFactory.getInstance().addIncludeManagedFilter(WeakUtil.weak((ClassIdentityFilter)$0));"
                + "  ReloaderFactory.getInstance().addClassReloadListener($0);"
                + "  IntegrationFactory.getInstance().addIntegrationProcessor($0, "
                + "new " + Ejb2RemoteStubProcessor.class.getName() + "($0, " + fieldStubNameToInterfaceMap + "));"
                + "}");
      }

    }

      // The filter accepts only classes requested through this very loader whose names contain
      // "EJS"; any other loader or name returns false.
      ctClass.addMethod(CtNewMethod
              .make("public boolean matches(ClassLoader cl, String className) {" +
                      "  return (" +
                      "    $0.equals(cl)" +
                      "    && (className.indexOf(\"EJS\") != -1)" +
                      "    );" +
                      "}", ctClass));

    // The event listeners read the maps that __register fills, and the loadClass edit calls
    // __register, so that method is added before the edit is compiled.
    findAndRegisterStubClasses(cp, ctClass);

    implementEventListeners(ctClass);
  }

  private void findAndRegisterStubClasses(ClassPool cp, CtClass ctClass) throws CannotCompileException, NotFoundException {
    // __register stores the collection from ReloaderUtil.withParentInterfaces(iface) under iface.
    // It also adds iface to a list kept for each element of that collection, then registers this
    // loader as the reload check listener for the stub. Registering the same interface twice
    // appends it to those lists a second time.
    String methodRegister = "__register";
    ctClass.addMethod(CtNewMethod.make(
        "public void "
            + methodRegister
            + "(Class iface, Class stub) {" +

            "  Collection ifaces = " + ReloaderUtil.class.getName() + ".withParentInterfaces(iface);"
            + "  "
            + fieldStubNameToInterfaceMap
            + ".put(stub.getName(), new WeakReference(iface));"
            + "  "
            + fieldInterfaceToParentInterfacesMap 
            + ".put(iface, ifaces);"
            + "  "
            + fieldInterfaceToStubClassMap
            + ".put(iface, stub);" +

            "  for (Iterator it = ifaces.iterator(); it.hasNext(); ) {" +
            "    Class i = (Class) it.next();" +
            "    Collection list = (Collection) "
            + fieldParentInterfaceToInterfacesMap
            + ".get(i);" +
            "    if (list == null) {" +
            "       list = new ArrayList();"
            + fieldParentInterfaceToInterfacesMap
            + ".put(i, list);" +

            "    }" +
            "    list.add(iface);" +
            "  }" +

            "  ReloaderFactory.getInstance().addReloadCheckListener(stub, this);" +

            "  if (__jrLog.isEnabled()) {" + "    __jrLog.log(\"Websphere-EJB: Registered Stub \" + stub + \" with \" + iface);" + "  }" + "}", ctClass));

    // Only the two-argument loadClass(String, boolean) is instrumented; a missing overload makes
    // process throw.
    CtMethod m = ctClass.getDeclaredMethod("loadClass", cp.get(new String[] { String.class.getName(),
        boolean.class.getName() }));
    m.instrument(new ExprEditor() {
      @Override
      public void edit(MethodCall m) throws CannotCompileException {
        // The original call still runs through $proceed. The remote interface name is read from
        // the call's first argument and loaded through this loader before registering, and a null
        // result skips registration.
        if ("defineStubClass".equals(m.getMethodName())) {
          m.replace("{"
              + "  Class result = $proceed($$);"
              + "  if (result != null) {"

              + "    String ifaceName = com.ibm.ws.ejbcontainer.jitdeploy.JIT_Stub.getRemoteInterfaceName($1);"

              + "    Class iface = loadClass(ifaceName, true);"
              + methodRegister
              + "(iface, result);"
              + "  }"
              + "  $_ = result;"
              + "}");
        }
      }
    });

    // Wrap defineApplicationClass so that classes are defined as reloadable
    CtMethod origMethod = ctClass.getDeclaredMethod("defineApplicationClass");
    // The untouched original is kept as __defineApplicationClass so the new body can still fall
    // back to it.
    CtMethod copyMethod = CtNewMethod.copy(origMethod, "__" + origMethod.getName(), ctClass, null);
    ctClass.addMethod(copyMethod);

    // When the monitor named "noreload-" plus the first argument is active, the original
    // definition is used. Otherwise the class is defined through defineReloadableClass with the
    // first two arguments and svPD. Ejb2RemoteStubProcessor is disabled for that call and
    // re-enabled in finally even if it throws.
    origMethod.setBody("{"
        + "  if (MonitorUtil.isActive(\"noreload-\"+$1)) {"
        + "    return __" + origMethod.getName() + "($$);"
        + "  }"

        + "  " + Ejb2RemoteStubProcessor.class.getName() + ".disable();"
        + "  try {"
        + "    return IntegrationFactory.getInstance().defineReloadableClass($0, $1, $2, svPD);"
        + "  }" + "  finally {" + "    " + Ejb2RemoteStubProcessor.class.getName() + ".enable();" + "  }" + "}");
  }

  /**
   * The methods added here use the maps filled by __register, and they make up the listener side
   * of the interfaces added in process.
   */
  private void implementEventListeners(CtClass ctClass) throws CannotCompileException {
    // When a registered stub is about to be checked, each interface in its stored collection is
    // checked and reloaded first; names that were never registered, or whose interface has been
    // collected, do nothing.
    ctClass.addMethod(CtNewMethod.make("public void beforeCheck(ClassLoader cl, String className) {" +
        "  Reference ref = (Reference) " + fieldStubNameToInterfaceMap + ".get(className);" +
        "  if (ref != null) {" +
        "    Class iface = (Class) ref.get();" +
        "    if (iface != null) {" +
        "      Collection ifaces = (Collection) " + fieldInterfaceToParentInterfacesMap + ".get(iface);" +

        "      for (Iterator it = ifaces.iterator(); it.hasNext(); ) {" +
        "        ReloaderFactory.getInstance().checkAndReload((Class) it.next());" +
        "      }" +
        "    }" +
        "  }" +

        "}", ctClass));

    // Stub bytes are regenerated from the current interface. If generation throws, the error is
    // logged and bytecode stays null, so no redefinition is attempted. The interface is removed
    // from the guard set and Ejb2RemoteStubProcessor is re-enabled in finally, including after a
    // failure.
    String methodRedefine = "__redefine";
    ctClass.addMethod(CtNewMethod.make(
        "public void " + methodRedefine + "(Class iface) {" +
            "  if (" + fieldRedefiningInterfaceSet + ".contains(iface)) {" +
            "    return;" +
            "  }" +
            fieldRedefiningInterfaceSet + ".add(iface);" +
            "  try {" +

            "    Class stub = (Class) " + fieldInterfaceToStubClassMap + ".get(iface);" +
            "    String stubName = stub.getName();" +

            "    __jrLog.echoPrefix(\"Regenerating EJB class '\" + stubName + \"'\");" +
            "    byte[] bytecode = null;" +
            "    try {" +
            "      bytecode = com.ibm.ws.ejbcontainer.jitdeploy.JIT_Stub.generateStubBytes(iface);" +
            "    } " +
            "    catch (Throwable t) {" +
            "      __jrLog.echoPrefix(\"Could not regenerate EJB class '\" + stubName + \"'\");" +
            "      __jrLog.errorEcho(t);" +

            "    } " + "    " + Ejb2RemoteStubProcessor.class.getName() + ".disable();" +

            "    try {" +
            "      if (bytecode != null)" +
            "        IntegrationFactory.getInstance().redefineReloadableClass(stub, bytecode);" +
            "    }" +
            "    catch (Throwable t) {" +
            "      __jrLog.echoPrefix(\"Could not redefine EJB class '\" + stubName + \"'\");" +

            "      __jrLog.errorEcho(t);" +
            "    }" +
            "  }" +
            "  finally {" +
            fieldRedefiningInterfaceSet + ".remove(iface);" + "    " + Ejb2RemoteStubProcessor.class.getName() + ".enable();" +
            "  }" +
            "}", ctClass));

    // A fixed priority of 0 is returned for this listener.
    ctClass.addMethod(CtNewMethod.make(
        "public int priority() { return 0; }", ctClass));

    // Every event type is handled the same way. Each interface recorded under the changed class is
    // redefined, and each failure is logged without stopping the rest. A class with no entry in
    // the parent-interface map is ignored.
    ctClass.addMethod(CtNewMethod.make(
        "public void onClassEvent(int eventType, Class klass) {" +
            "  Collection ifaces = (Collection) " + fieldParentInterfaceToInterfacesMap + ".get(klass);" +
            "  if (ifaces != null) {" +
            "    for (Iterator it = ifaces.iterator(); it.hasNext(); ) {" +
            "      Class iface = (Class) it.next();" +
            "      try { " + methodRedefine + "(iface); }" +
            "      catch (Throwable t) {" +
            "        __jrLog.errorEcho(t);" +
            "      }" +
            "    }" +
            "  }" +
            "}", ctClass));
  }
}
