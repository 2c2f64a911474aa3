/*
 * Tests how the rewritten class loading treats the example application. It covers which classes
 * the compound loader makes reloadable, how the noreload monitor blocks that, how RMI stubs follow
 * their interfaces, get the selector and are regenerated on reload, and which generated wrappers
 * and proxies are reloadable. Each test builds a fresh loader, and the matches checks show that
 * registrations belong to one loader instance.
 */
package org.zeroturnaround.jrebel.websphere;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import org.junit.jupiter.api.Test;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.javarebel.*;
import org.zeroturnaround.javarebel.integration.util.MonitorUtil;
import com.ibm.ws.classloader.CompoundClassLoader;
import com.ibm.ws.ejbcontainer.jitdeploy.*;

class ClassLoadingTest {
  final Reloader reloader = ReloaderFactory.getInstance();

  /**
   * Counts the filters that claim the class for this loader, so a duplicate registration would
   * show as 2.
   */
  static long matching(List<ClassIdentityFilter> filters, ClassLoader cl, String className) {
    return filters.stream().filter(f -> f.matches(cl, className)).count();
  }

  @Test
  void compoundLoaderDefinesReloadableApplicationClasses() throws Exception {
    CompoundClassLoader loader = Fixture.loader();
    assertTrue(reloader.isReloadableClass(loader.loadClass("app.Greeter")));
    // While this monitor is held, the class loads as not reloadable. The finally releases it so
    // later loads are unaffected.
    MonitorUtil.enter("noreload-app.GreeterBean");
    try {
      assertFalse(reloader.isReloadableClass(loader.loadClass("app.GreeterBean")));
    } finally {
      MonitorUtil.exit("noreload-app.GreeterBean");
    }
    // Registered once, though the constructor used delegates to another.
    assertEquals(1, matching(ConfigurationFactory.getInstance().includes, loader, "app.EJSRemoteGreeter"));
    ClassIdentityFilter filter = (ClassIdentityFilter) loader;
    // The loader's own filter matches neither an application interface nor the wrapper when asked
    // with another loader instance.
    assertFalse(filter.matches(loader, "app.Greeter") || filter.matches(Fixture.loader(), "app.EJSRemoteGreeter"));
  }

  @Test
  void compoundLoaderLeftAsItIsWithoutOrchestrator() throws Exception {
    // With the orchestrator class hidden, the loader is not rewritten: it gains no
    // ClassIdentityFilter and only logs.
    ClassLoader release = Fixture.release("com.ibm.ws.metadata.ejb.EJBMDOrchestrator");
    Class[] loader = new Class[1];
    String out = Fixture.output(() -> loader[0] = release.loadClass("com.ibm.ws.classloader.CompoundClassLoader"));
    assertFalse(ClassIdentityFilter.class.isAssignableFrom(loader[0]));
    assertTrue(out.contains("EJB orchestrator not present"), out);
  }

  @Test
  void stubsFollowTheirInterfaces() throws Exception {
    CompoundClassLoader loader = Fixture.loader();
    loader.loadClass("app._Greeter_Stub");
    loader.loadClass("app._Base_Stub");
    Class base = loader.loadClass("app.Base");
    boolean[] checked = new boolean[1];
    // Checking the Greeter stub reaches the listener on Base, because Greeter extends Base.
    reloader.addReloadCheckListener(base, (cl, name) -> checked[0] = true);
    reloader.checkAndReload(loader.loadClass("app._Greeter_Stub"));
    assertTrue(checked[0]);

    // The JVM refuses the regenerated stub, which lacks the selector: each failure is logged alone.
    String out = Fixture.output(() -> Fixture.reload(base));
    for (String stub : List.of("app._Greeter_Stub", "app._Base_Stub"))
      assertTrue(out.contains("Regenerating EJB class '" + stub + "'") && out.contains("Could not redefine EJB class '" + stub + "'"), out);

    // An unknown stub raises ClassNotFoundException and registers nothing.
    out = Fixture.output(() -> assertThrows(ClassNotFoundException.class, () -> loader.loadClass("app._Missing_Stub")));
    assertFalse(out.contains("Registered Stub"), out);
  }

  @Test
  void stubsGetTheSelector() throws Exception {
    CompoundClassLoader loader = Fixture.loader();
    Class stub = loader.loadClass("app._Greeter_Stub");
    // Calling it needs an ORB, which the stand-in lacks.
    assertEquals(Object.class, stub.getDeclaredMethod("__jr_selector__", int.class, Object[].class).getReturnType());
    // Exactly one exclude filter covers the stub for its loader.
    assertEquals(1, matching(ConfigurationFactory.getInstance().excludes, loader, "app._Greeter_Stub"));
  }

  @Test
  void stubRewriteLeavesOtherClassesAlone() throws Exception {
    CompoundClassLoader loader = Fixture.loader();
    ClassPool cp = ClassPool.getDefault();
    byte[] stub = JIT_Stub.generateStubBytes(loader.loadClass("app.Greeter"));
    byte[] other = cp.makeClass("app.Other_Stub").toBytecode();
    byte[] lone = cp.makeClass("app.Lone_Stub", cp.get("javax.rmi.CORBA.Stub")).toBytecode();
    // The map names a stub to hand back untouched, and here that name is given in slash form.
    Ejb2RemoteStubProcessor processor = new Ejb2RemoteStubProcessor(loader, Map.of("app._Ignored_Stub", ""));

    assertSame(stub, processor.process(loader, "app/_Ignored_Stub", stub));
    // Neither a plain class named like a stub nor a Stub subclass with no interfaces is
    // registered. While the processor is disabled, even a real stub comes back as the same array.
    processor.process(loader, "app.Other_Stub", other);
    processor.process(loader, "app.Lone_Stub", lone);
    Ejb2RemoteStubProcessor.disable();
    try {
      assertSame(stub, processor.process(loader, "app._Greeter_Stub", stub));
    } finally {
      Ejb2RemoteStubProcessor.enable();
    }
    for (String name : List.of("app._Ignored_Stub", "app.Other_Stub", "app.Lone_Stub", "app._Greeter_Stub"))
      assertFalse(processor.matches(loader, name), name);

    // Once enabled again, the real stub is rewritten into a new array and matched only for the
    // loader that processed it.
    assertNotSame(stub, processor.process(loader, "app._Greeter_Stub", stub));
    assertTrue(processor.matches(loader, "app._Greeter_Stub"));
    assertFalse(processor.matches(Fixture.loader(), "app._Greeter_Stub"));
  }

  @Test
  void generatedClassesOfPlainInterfacesAreNotReloadable() throws Exception {
    CompoundClassLoader loader = Fixture.loader();
    Class greeter = loader.loadClass("app.Greeter"), plain = Runnable.class;
    // Wrappers and proxies for Greeter are reloadable and those for Runnable are not. No monitor
    // stays held after generation.
    assertTrue(reloader.isReloadableClass(JITDeploy.generateEJBWrapper(loader, "app.EJSGreeter", new Class[] { greeter }, EJBWrapperType.REMOTE, null)));
    assertTrue(reloader.isReloadableClass(JITDeploy.generateWSEJBProxy(loader, "app.GreeterProxy", greeter, null)));
    assertFalse(reloader.isReloadableClass(JITDeploy.generateEJBWrapper(loader, "app.EJSPlain", new Class[] { plain }, EJBWrapperType.REMOTE, plain.getMethods())));
    assertFalse(reloader.isReloadableClass(JITDeploy.generateWSEJBProxy(loader, "app.PlainProxy", plain, plain.getMethods())));
    assertFalse(MonitorUtil.isActive("noreload-app.PlainProxy"));
  }
}
