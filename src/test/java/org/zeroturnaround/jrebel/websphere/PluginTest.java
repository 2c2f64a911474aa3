package org.zeroturnaround.jrebel.websphere;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.util.*;
import org.junit.jupiter.api.Test;
import org.zeroturnaround.bundled.javassist.*;
import org.zeroturnaround.javarebel.*;

class PluginTest {
  @Test
  void startsOnlyBesideWebSphereAndRegistersTheProcessors() {
    ClassLoader none = ClassLoader.getPlatformClassLoader(), cl = getClass().getClassLoader();
    assertFalse(new WebspherePlugin().checkDependencies(none, name -> none.getResource(name.replace('.', '/') + ".class")));
    assertTrue(new WebspherePlugin().checkDependencies(cl, name -> cl.getResource(name.replace('.', '/') + ".class")));

    // Each WebSphere class of the stand-in under the name of its processor.
    Map<String, List<ClassBytecodeProcessor>> registered = IntegrationFactory.getInstance().byName;
    // The map is the live one of the IntegrationFactory singleton, so this count also takes in any
    // processor registered by name elsewhere in the same JVM.
    assertEquals(14, registered.size());
    // Each key must be a class the test loader can find, and its first processor must be named
    // after it: for the key com.ibm.ejs.container.EJSHome, the substring after the last dot is
    // EJSHome, so the processor's simple name must end in EJSHomeCBP; the key doubles as the
    // failure message.
    registered.forEach((name, processors) -> assertTrue(cl.getResource(name.replace('.', '/') + ".class") != null
        && processors.get(0).getClass().getSimpleName().endsWith(name.substring(name.lastIndexOf('.') + 1) + "CBP"), name));
  }

  /** The example start, in a JVM of its own under the agent. */
  static String example(String... options) throws Exception {
    // The agent jar path comes from the agent system property, which the build must set; the child
    // uses this JVM's Java home and classpath.
    List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-javaagent:" + System.getProperty("agent")));
    // Options go before -cp so that the child JVM takes them as its own settings, such as -D
    // properties, and not as program arguments.
    command.addAll(List.of(options));
    command.addAll(List.of("-cp", System.getProperty("java.class.path"), "com.ibm.wsspi.bootstrap.WSPreLauncher", Fixture.APP.getPath()));
    Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
    // The output, with stderr merged in, is read to its end before waitFor so that the child
    // cannot stall on a full pipe; it is also the failure message when the exit code is not 0.
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(0, p.waitFor(), out);
    return out;
  }

  @Test
  void exampleStart() throws Exception {
    String out = example();
    // Only contains is checked, so the order of these lines does not matter. The first line
    // follows Agent's start message: the [agent] prefix from LoggerFactory, then name, id in
    // parentheses, "started: " and the description. The second comes from
    // Integration.defineReloadableClass.
    for (String line : List.of("[agent] Websphere EJB Plugin (websphere_plugin) started: <li>Supports adding new methods to EJB interfaces.</li>",
        "[agent] Reloadable class app.Greeter defined", "Registered Stub class app._Greeter_Stub with interface app.Greeter",
        "Do not close module example-app we might get new beans", "Module example-app started and left open"))
      assertTrue(out.contains(line), out);
  }

  @Test
  void featureSwitchedOffKeepsTheModuleAsItWas() throws Exception {
    // Configuration reads its settings from system properties, so the -D option passed to the
    // child is what the plug-in sees through it.
    String out = example("-Drebel.feature.websphere.addejb=false");
    assertTrue(out.contains("Module example-app started and closed"), out);
  }

  @Test
  void releaseProbes() throws Exception {
    ClassPool websphere = new ClassPool(true), none = new ClassPool(false), was7 = new ClassPool(false), handler = new ClassPool(false);
    assertTrue(WebsphereUtil.hasEJBRuntime(websphere) && WebsphereUtil.hasByteCodeMetaData(websphere) && WebsphereUtil.isAtLeastWas7(websphere));
    assertFalse(WebsphereUtil.hasWCCMMetaDataWithEjbJarFile(websphere) || WebsphereUtil.hasWSHandlerResolver(websphere));
    assertFalse(WebsphereUtil.hasEJBRuntime(none) || WebsphereUtil.hasByteCodeMetaData(none) || WebsphereUtil.isAtLeastWas7(none));

    // A WCCMMetaData class without an ejbJarFile field does not satisfy the probe; adding that int
    // field does, and that same pool then also counts as at least WAS 7.
    CtClass wccm = was7.makeClass("com.ibm.ws.metadata.ejb.WCCMMetaData");
    assertFalse(WebsphereUtil.hasWCCMMetaDataWithEjbJarFile(was7));
    wccm.addField(CtField.make("int ejbJarFile;", wccm));
    assertTrue(WebsphereUtil.hasWCCMMetaDataWithEjbJarFile(was7) && WebsphereUtil.isAtLeastWas7(was7));

    CtClass orchestrator = handler.makeClass("com.ibm.ws.metadata.ejb.EJBMDOrchestrator");
    // A pool holding only EJBMDOrchestrator with a four-int finishBMDInit method is enough for
    // hasWSHandlerResolver.
    orchestrator.addMethod(CtNewMethod.make("void finishBMDInit(int a, int b, int c, int d) {}", orchestrator));
    assertTrue(WebsphereUtil.hasWSHandlerResolver(handler));

    assertTrue(WebsphereUtil.hasEJBOrchestrator(getClass().getClassLoader()));
    assertTrue(WebsphereUtil.hasNoEJBOrchestrator(ClassLoader.getPlatformClassLoader()));

    Class greeter = Fixture.loader().loadClass("app.Greeter");
    Method[] plain = Runnable.class.getMethods();
    // Greeter counts as reloadable alongside Runnable's methods, while Runnable itself does not.
    // Null entries in the arrays do not stop the check, and null arrays give false.
    assertTrue(WebsphereUtil.isReloadable(greeter, plain));
    assertTrue(WebsphereUtil.isReloadable(new Class[] { null, Runnable.class }, new Method[] { null, greeter.getMethods()[0] }));
    assertFalse(WebsphereUtil.isReloadable(Runnable.class, plain));
    assertFalse(WebsphereUtil.isReloadable((Class[]) null, null));
  }
}
