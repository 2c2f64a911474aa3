// Stand-in for the class-reloading agent: a -javaagent that starts the plug-ins named in jar
// manifests and hands each class being defined to the processors registered for it.
package org.zeroturnaround.javarebel;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.jar.Manifest;

public class Agent {
  static Instrumentation instrumentation;

  public static void premain(String args, Instrumentation inst) throws Exception {
    instrumentation = inst;
    inst.redefineModule(Object.class.getModule(), Set.of(), Map.of(), Map.of("java.lang", Set.of(Agent.class.getModule())), Set.of(), Map.of());
    inst.addTransformer(new ClassFileTransformer() {
      public byte[] transform(ClassLoader cl, String name, Class<?> redefined, ProtectionDomain pd, byte[] bytecode) {
        return cl == null || name == null ? null : IntegrationFactory.getInstance().transform(cl, name.replace('/', '.'), bytecode);
      }
    });
    ClassLoader cl = ClassLoader.getSystemClassLoader();
    for (URL url : Collections.list(cl.getResources("META-INF/MANIFEST.MF"))) {
      String name = new Manifest(url.openStream()).getMainAttributes().getValue("JavaRebel-Plugin");
      if (name == null) continue;
      Plugin plugin = (Plugin) cl.loadClass(name).getDeclaredConstructor().newInstance();
      boolean found = plugin.checkDependencies(cl, className -> cl.getResource(className.replace('.', '/') + ".class"));
      if (found) plugin.preinit();
      LoggerFactory.getInstance().log(plugin.getName() + " (" + plugin.getId() + ") " + (found ? "started: " + plugin.getDescription() : "not started, its dependencies are missing"));
    }
  }
}
