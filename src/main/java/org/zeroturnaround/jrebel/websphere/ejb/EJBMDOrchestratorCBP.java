/*
 * Rewrites the EJB metadata orchestrator class as it loads so that a bean's method and interceptor
 * metadata can be rebuilt later. Capability flags probed from the class pool choose which variants
 * of the injected Java source get compiled. The added jrReProcessMethodMetadata reads descriptor
 * lists from bmd.wccm, collects interface, home, timer and web service methods, and passes them to
 * the class's own processMethodMetadata. With isWas8 set, it also rebuilds interceptor metadata
 * and injection targets. finishBMDInitWithReferenceContext is then edited so the data that method
 * reads is not cleared.
 */
package org.zeroturnaround.jrebel.websphere.ejb;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.bundled.javassist.expr.ExprEditor;
import org.zeroturnaround.bundled.javassist.expr.FieldAccess;
import org.zeroturnaround.bundled.javassist.expr.MethodCall;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.websphere.WebspherePlugin;
import org.zeroturnaround.jrebel.websphere.WebsphereUtil;

public class EJBMDOrchestratorCBP extends JavassistClassBytecodeProcessor {

  private static final Logger log = LoggerFactory.getInstance().productPrefix(WebspherePlugin.PRODUCT_PREFIX);

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    // Javassist compiles the injected source against these imports, so the short names used below
    // (List, Method, BeanMetaData, Logger, MiscUtil and others) resolve only because this step
    // runs before any make call.
    cp.importPackage("java.util");
    cp.importPackage("java.lang.reflect");
    cp.importPackage("com.ibm.ejs.container");
    cp.importPackage("com.ibm.ejs.container.interceptors");
    cp.importPackage("com.ibm.wsspi.injectionengine");
    cp.importPackage("com.ibm.ws.metadata");
    cp.importPackage("com.ibm.ws.metadata.ejb");
    cp.importPackage("com.ibm.ejs.container.util");
    cp.importPackage("org.zeroturnaround.javarebel");
    cp.importPackage("org.zeroturnaround.javarebel.integration.util");

    // These flags are read once here, and each one selects different source text for the methods
    // added below.
    boolean isWas7 = WebsphereUtil.hasWCCMMetaDataWithEjbJarFile(cp);
    boolean isWas8 = WebsphereUtil.hasEJBRuntime(cp);
    boolean isWas85 = WebsphereUtil.hasByteCodeMetaData(cp);
    boolean isAtLeastWas7 = WebsphereUtil.isAtLeastWas7(cp);


    // jrLogger is referenced from the compiled body of jrReProcessMethodMetadata, so this field
    // must be added before that method is made.
    ctClass.addField(CtField.make("private static final Logger jrLogger = LoggerFactory.getInstance().productPrefix(\"" + WebspherePlugin.PRODUCT_PREFIX + "\");", ctClass));

    // The probe matches on the exact parameter types (BeanMetaData, Class); a NotFoundException is
    // also thrown when either type cannot be found in the pool, and that case leads to the same
    // branch.
    try {
      ctClass.getDeclaredMethod("getInjectionTargets", cp.get(new String[] {
        "com.ibm.ejs.container.BeanMetaData", Class.class.getName() }));
    } catch (NotFoundException e) {
      // With isWas8 set, the injected method calls getInjectionTargets for the bean class and each
      // interceptor class, so it must exist before that source is compiled; this version delegates
      // to bmd.ivReferenceContext.
      if (isWas8) {
        ctClass.addMethod(CtNewMethod
            .make("private InjectionTarget[] getInjectionTargets(BeanMetaData bmd, Class beanClass) {"
                + "  return bmd.ivReferenceContext.getInjectionTargets(beanClass);" + "}", ctClass));
      }
    }

    // The transaction, security and exclude lists stay null when the EJB jar or its assembly
    // descriptor is missing. activitySessionList also stays null when the bean uses bean-managed
    // activity sessions, and a missing bmd.wccm throws IllegalStateException. Timer and web
    // service methods come from getTimerMethods when the class declares it, and are otherwise
    // derived from ivTimeoutMethod or svTimedObjectClass. The processMethodMetadata argument list
    // follows the flags. For example, with isWas85 false and isAtLeastWas7 true the call is
    // processMethodMetadata(bmd, compressBeanTypeMap[bmd.type], transactionList, ...,
    // remoteHomeMethods, allPublicMethods). With isWas8 set, the method returns early when
    // ivReferenceContext is null.
    ctClass.addMethod(CtNewMethod
        .make("public void jrReProcessMethodMetadata(com.ibm.ejs.container.BeanMetaData bmd) { "
            + "  List transactionList = null;"
            + "  List securityList = null;"
            + "  org.eclipse.jst.j2ee.ejb.ExcludeList excludeList = null;"
            + "  List activitySessionList = null;"

            + "  if (bmd.wccm == null) {" + "    throw new IllegalStateException(\"bmd.wccm is null\");" + "  }"

            + "  org.eclipse.jst.j2ee.ejb.EJBJar ejbjar = bmd.wccm.ejbjar;" + "  if (ejbjar != null) {"
            + "    org.eclipse.jst.j2ee.ejb.AssemblyDescriptor assemblyDescriptor = ejbjar.getAssemblyDescriptor();"
            + "    if (assemblyDescriptor != null) {" + "      transactionList = assemblyDescriptor.getMethodTransactions();"
            + "      securityList = assemblyDescriptor.getMethodPermissions();"
            + "      excludeList = assemblyDescriptor.getExcludeList();" + "    }" + "  }"

            + "  if (jrLogger.isEnabled()) {" + "    jrLogger.log(\"transactionList: \" + transactionList);"
            + "    jrLogger.log(\"securityList: \" + securityList);"
            + "    jrLogger.log(\"excludeList: \" + excludeList);" + "  }"

            + "  if (!(bmd.usesBeanManagedAS)) {"
            + (isWas8 ? "activitySessionList = bmd.container.getContainerExtensionFactory().getActivitySessionAttributes(bmd);"
                : "activitySessionList = bmd.container.getContainerExtensionFactory().getActivitySessionAttributes("
                + "    bmd.wccm." + (isWas7 ? "ejbJarFile" : "ejbjar") + "," + "    bmd.j2eeName);") + "  }" + "  if (jrLogger.isEnabled()) {"
            + "     jrLogger.log(\"activitySessionList: \" + activitySessionList);" + "  }" +

            "  Method[] localBeanMethods = DeploymentUtil.getMethods(bmd.localInterfaceClass, bmd.ivBusinessLocalInterfaceClasses);" +

            "  Method[] remoteBeanMethods = DeploymentUtil.getMethods(bmd.remoteInterfaceClass, bmd.ivBusinessRemoteInterfaceClasses);" +

            "  Method[] webserviceMethods = DeploymentUtil.getMethods(bmd.webserviceEndpointInterfaceClass, null);" +

            "  Method[] localHomeMethods = DeploymentUtil.getMethods(bmd.localHomeInterfaceClass, null);" +

            "  Method[] remoteHomeMethods = DeploymentUtil.getMethods(bmd.homeInterfaceClass, null);"

            + (hasMethod(ctClass, "getTimerMethods") ?

                "  Method[] timerMethods = getTimerMethods(bmd, bmd.ivCDO);"
                    + "  if ((bmd.ivHasWebServiceEndpoint) && ((bmd.webserviceEndpointInterfaceClass == null) || (bmd.ivCDO.getEntry(ComponentDataObjectFields.WEBSERVICE_ENDPOINT) != null))) {"
                    + "    webserviceMethods = DeploymentUtil.getMethods(bmd.enterpriseBeanClass, null);" + "  }"

                    : "  Method[] timerMethods = null;" + "  if (bmd.ivTimeoutMethod != null) {"
                        + "    timerMethods = new Method[] { bmd.ivTimeoutMethod };" + "  } else if (bmd.isTimedObject) {"
                        + "    timerMethods = DeploymentUtil.getMethods(BeanMetaData.svTimedObjectClass, null);" + "  }"
                        + "  if ((bmd.webserviceEndpointInterfaceClass == null) && (bmd.ivModuleVersion >= 30) && (bmd.type == 2)) {"
                        + "    webserviceMethods = DeploymentUtil.getMethods(bmd.enterpriseBeanClass, null);" + "  }")

            + "  Method[] allPublicMethods = bmd.enterpriseBeanClass.getMethods();" + "  processMethodMetadata(bmd, "
            + (isWas85 ? "new ByteCodeMetaData(bmd.enterpriseBeanClass, allPublicMethods)," : "") + "    compressBeanTypeMap[bmd.type], "
            + "    transactionList, securityList, excludeList, activitySessionList, " + "    localBeanMethods, remoteBeanMethods, " + "    timerMethods, webserviceMethods, "
            + "    localHomeMethods, remoteHomeMethods" + (isAtLeastWas7 ? ", allPublicMethods" : "") + ");"

            + (isWas8 ? "  if (bmd.ivReferenceContext == null) {"
                + "    if (jrLogger.isEnabled()) " + "      jrLogger.log(\"Skip interceptors for \" + MiscUtil.identityToString(bmd) + \" no reference context\");"
                + "    return;" + "  }" + "  Map methodInfoMap = createEJBMethodInfoMap(bmd, allPublicMethods);" +

                "  if ((bmd.type == 4) && (!bmd._moduleMetaData.isEJBDeployed())) {"
                + "    initializeSFSBInitMethodMap(bmd, allPublicMethods);"
                + "    if (bmd.ivModuleVersion >= 30){"
                + "      flagSFSBRemoveMethods(bmd, allPublicMethods, methodInfoMap);"
                +      "  }"
                + "  }" +

                "  initializeInterceptorMD(bmd, methodInfoMap);" +

                "  bmd.ivBeanInjectionTargets = getInjectionTargets(bmd, bmd.enterpriseBeanClass);" +

                "  InterceptorMetaData imd = bmd.ivInterceptorMetaData;" + "  if (imd != null) {"
                + "    Class[] interceptorClasses = imd.ivInterceptorClasses;"
                + "    if ((interceptorClasses != null) && (interceptorClasses.length > 0)) {"
                + "      InjectionTarget[][] interceptorInjectionTargets = new InjectionTarget[interceptorClasses.length][0];"
                + "      for (int i = 0; i < interceptorClasses.length; i++) {" + "        Class oneInterceptorClass = interceptorClasses[i];"
                + "        InjectionTarget[] targets = getInjectionTargets(bmd, oneInterceptorClass);"
                + "        interceptorInjectionTargets[i] = targets;" + "      }" + "      imd.ivInterceptorInjectionTargets = interceptorInjectionTargets;" + "    }" + "  }"
                : "") + "}", ctClass));

    // The remaining edit applies only when isWas8 is set; for other cases the reprocessing method
    // has already been added.
    if (!isWas8) {
      log.log("EJBRuntime is not available. Looks like it's WAS 7 or earlier.");
      return;
    }

    // This lookup is by name only and throws NotFoundException out of process if the class does
    // not declare the method.
    CtMethod m = ctClass.getDeclaredMethod("finishBMDInitWithReferenceContext");
    m.instrument(new ExprEditor() {
      @Override
      public void edit(FieldAccess f) throws CannotCompileException {
        // Replacing a write with an empty statement drops the assignment, so wccm and ivCDO keep
        // their earlier values. jrReProcessMethodMetadata reads both, and throws when bmd.wccm is
        // null.
        if ("wccm".equals(f.getFieldName()) || "ivCDO".equals(f.getFieldName())) {
          // Reads of these fields are left unchanged; only assignments are removed.
          if (f.isWriter()) {
            f.replace("");
          }
        }
      }

      @Override
      public void edit(MethodCall m) throws CannotCompileException {
        // The call is removed entirely, so whatever data it would have removed stays in place for
        // later reprocessing.
        if (m.getMethodName().equals("removeTemporaryMethodData")) {
          m.replace("");
        } else if (m.getMethodName().equals("removeEJBInterceptorBindings")) {
          // The call is skipped and its result is replaced with null.
          m.replace("$_ = null;");
        }
      }
    });
  }

  /**
   * The check is by name among declared methods only, so any overload counts as present and
   * inherited methods do not; it decides which timer and web service source variant is compiled.
   */
  public boolean hasMethod(CtClass ctClass, String method) {
    try {
      ctClass.getDeclaredMethod(method);
    } catch (NotFoundException e) {
      return false;
    }
    return true;
  }
}
