/*
 * Tests the rewritten container classes with the example Greeter bean. It covers module closing,
 * reflective re-processing of method metadata, re-processing of started beans after a reload with
 * and without EJBRuntime, wrappers meeting new method ids, reload checks before classes are used,
 * and caches bypassed for reloadable classes.
 */
package org.zeroturnaround.jrebel.websphere;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.*;
import java.util.*;
import org.junit.jupiter.api.Test;
import org.zeroturnaround.javarebel.*;
import com.ibm.ejs.container.*;
import com.ibm.ejs.container.interceptors.InterceptorMetaData;
import com.ibm.ejs.csi.EJBModuleMetaDataImpl;
import com.ibm.ws.ejbcontainer.jitdeploy.EJBWrapperType;
import com.ibm.ws.ejbcontainer.runtime.AbstractEJBRuntime;
import com.ibm.ws.injectionengine.ReferenceContextImpl;
import com.ibm.ws.metadata.ejb.*;
import com.ibm.ws.runtime.component.*;
import com.ibm.ws.webcontainer.annotation.WASAnnotationHelper;

class EjbContainerTest {
  /**
   * Starts a module with the given class path and reports whether starting left it closed.
   */
  static boolean closedOnStart(String[] runtimeClassPath) {
    DeployedModuleImpl module = new DeployedModuleImpl("module", runtimeClassPath);
    module.start();
    return module.closed;
  }

  @Test
  void moduleStaysOpenWhileItsClassPathHasRebelSources() throws Exception {
    // A path list that includes the application directory keeps the module open, even next to a
    // path that does not exist. The app subdirectory alone, or a null path with its logged
    // problem, closes it.
    assertFalse(closedOnStart(new String[] { "/none", Fixture.APP.getPath() }));
    assertTrue(closedOnStart(new String[] { Fixture.APP.getPath() + "/app" }));
    String out = Fixture.output(() -> assertTrue(closedOnStart(null)));
    assertTrue(out.contains("Check problem in module"), out);
  }

  /**
   * The method exists only after rewriting, so it is reached reflectively, and its failures arrive
   * wrapped in InvocationTargetException.
   */
  static void reProcess(EJBMDOrchestrator orchestrator, BeanMetaData bmd) throws Exception {
    orchestrator.getClass().getMethod("jrReProcessMethodMetadata", BeanMetaData.class).invoke(orchestrator, bmd);
  }

  @Test
  void methodMetadataIsRebuilt() throws Exception {
    EJBMDOrchestrator orchestrator = new EJBMDOrchestrator();
    BeanMetaData bmd = Fixture.bean();
    bmd.ivReferenceContext = new ReferenceContextImpl();
    InterceptorMetaData imd = bmd.ivInterceptorMetaData = new InterceptorMetaData();
    imd.ivInterceptorClasses = new Class[] { bmd.enterpriseBeanClass };
    // With a reference context, the bean gets two method infos and its injection targets, and the
    // one interceptor class gives one interceptor injection target.
    reProcess(orchestrator, bmd);
    assertEquals(2, bmd.methodInfos.length);
    assertNotNull(bmd.ivBeanInjectionTargets);
    assertEquals(1, imd.ivInterceptorInjectionTargets.length);

    // Without a reference context, re-processing only logs, and the injection targets stay null.
    bmd.ivReferenceContext = null;
    bmd.ivBeanInjectionTargets = null;
    String out = Fixture.output(() -> reProcess(orchestrator, bmd));
    assertTrue(out.contains("no reference context"), out);
    assertNull(bmd.ivBeanInjectionTargets);

    // Initialization keeps wccm, both temporary fields and the module's binding entry. The last
    // step shows that re-processing without wccm fails with IllegalStateException.
    bmd.ivCDO = bmd.ivTemporaryMethodData = bmd.j2eeName = "app#Greeter";
    bmd._moduleMetaData.ivInterceptorBindingMap.put(bmd.j2eeName, imd);
    orchestrator.finishBMDInitWithReferenceContext(bmd);
    assertTrue(bmd.wccm != null && bmd.ivCDO != null && bmd.ivTemporaryMethodData != null);
    assertSame(imd, bmd._moduleMetaData.ivInterceptorBindingMap.get(bmd.j2eeName));

    bmd.wccm = null;
    assertInstanceOf(IllegalStateException.class, assertThrows(InvocationTargetException.class, () -> reProcess(orchestrator, bmd)).getCause());
  }

  @Test
  void reloadReprocessesStartedBeans() throws Exception {
    BeanMetaData bmd = Fixture.bean();
    // startBean on the runtime remembers the bean. Touching Greeter's class file then re-processes
    // it to two method infos, and the container gets no listener here.
    new AbstractEJBRuntime().startBean(bmd);
    Fixture.reload(bmd.remoteInterfaceClass);
    assertEquals(2, bmd.methodInfos.length);
    assertFalse(new EJBContainerImpl() instanceof ClassEventListener);
  }

  @Test
  void reloadReprocessesStartedBeansOnReleasesWithoutEJBRuntime() throws Exception {
    // With EJBRuntime hidden, the release's classes are distinct from the test's. The metadata and
    // container are therefore made and called through reflection, and given the example's classes.
    ClassLoader release = Fixture.release("com.ibm.ws.ejbcontainer.runtime.EJBRuntime");
    Class<?> bmdClass = release.loadClass("com.ibm.ejs.container.BeanMetaData");
    Object bmd = bmdClass.getConstructor().newInstance();
    BeanMetaData bean = Fixture.bean();
    bmdClass.getField("enterpriseBeanClass").set(bmd, bean.enterpriseBeanClass);
    bmdClass.getField("remoteInterfaceClass").set(bmd, bean.remoteInterfaceClass);
    Object container = release.loadClass("com.ibm.ws.runtime.component.EJBContainerImpl").getConstructor().newInstance();
    container.getClass().getMethod("startBean", bmdClass).invoke(container, bmd);
    Fixture.reload(bean.enterpriseBeanClass);
    assertEquals(2, ((Method[]) bmdClass.getField("methodInfos").get(bmd)).length);
  }

  @Test
  void newMethodIdsFindTheBeansCurrentMethodInfo() {
    BeanMetaData bmd = new BeanMetaData();
    // Each wrapper starts with one method info, so id 5 is out of range. It is then read from
    // localMethodInfos for the LOCAL types and from methodInfos otherwise, and both arrays have
    // more than five entries.
    bmd.methodInfos = String.class.getMethods();
    bmd.localMethodInfos = Integer.class.getMethods();
    EJSContainer container = new EJSContainer();
    for (EJBWrapperType type : EJBWrapperType.values()) {
      EJSWrapperBase wrapper = new EJSWrapperBase();
      wrapper.bmd = bmd;
      wrapper.ivInterface = type;
      wrapper.methodInfos = new Method[1];
      Method[] current = type.name().endsWith("LOCAL") ? bmd.localMethodInfos : bmd.methodInfos;
      assertSame(current[5], container.mapMethodInfo(new EJSDeployedSupport(), wrapper, 5, "m()"), type.name());
    }
  }

  @Test
  void classesAreCheckedForReloadBeforeUse() throws Exception {
    BeanMetaData bmd = Fixture.bean();
    bmd.ivBusinessLocalInterfaceClasses = new Class[] { bmd.remoteInterfaceClass };
    // With the remote interface moved to the business local list, the checks come in order: the
    // wrapper constructor checks Greeter, createBeanO checks GreeterBean, getBusinessObject checks
    // Greeter, and inject checks the bean's class GreeterBean.
    bmd.remoteInterfaceClass = null;
    List<String> checked = new ArrayList<>();
    for (Class c : List.of(bmd.enterpriseBeanClass, bmd.ivBusinessLocalInterfaceClasses[0]))
      ReloaderFactory.getInstance().addReloadCheckListener(c, (cl, name) -> checked.add(name));
    new EJSWrapperCommon(null, null, null, bmd);
    EJSHome home = new EJSHome();
    home.beanMetaData = bmd;
    Object bean = home.createBeanO().getBusinessObject(bmd.ivBusinessLocalInterfaceClasses[0]);
    new WASAnnotationHelper().inject(bean);
    assertEquals(List.of("app.Greeter", "app.GreeterBean", "app.Greeter", "app.GreeterBean"), checked);
  }

  @Test
  void noCachedAnswersForReloadableClasses() throws Exception {
    Class bean = Fixture.bean().enterpriseBeanClass;
    ReferenceContextImpl context = new ReferenceContextImpl();
    // The reloadable bean class gets fresh injection targets on each call and no byte code
    // metadata. String keeps its cached targets and its usual metadata answer.
    assertNotSame(context.getInjectionTargets(bean), context.getInjectionTargets(bean));
    assertSame(context.getInjectionTargets(String.class), context.getInjectionTargets(String.class));
    Method hello = bean.getMethod("hello", String.class), length = String.class.getMethod("length");
    assertNull(new ByteCodeMetaData(bean, bean.getMethods()).getByteCodeMethodMetaData(hello));
    assertSame(length, new ByteCodeMetaData(String.class, String.class.getMethods()).getByteCodeMethodMetaData(length));
  }

  @Test
  void moduleInterceptorDataIsKept() {
    EJBModuleMetaDataImpl module = new EJBModuleMetaDataImpl();
    // Both interceptor maps must still be set after the free call.
    module.freeResourcesAfterAllBeansInitialized(new BeanMetaData());
    assertTrue(module.ivInterceptorMap != null && module.ivInterceptorBindingMap != null);
  }
}
