// Stand-in for the agent's SDK.
package org.zeroturnaround.javarebel;

import java.lang.instrument.ClassDefinition;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Holds the registered processors and defines and redefines reloadable classes. */
public class Integration {
  public final Map<String, List<ClassBytecodeProcessor>> byName = new ConcurrentHashMap<>();
  private final Map<ClassLoader, List<ClassBytecodeProcessor>> byLoader = Collections.synchronizedMap(new WeakHashMap<>());
  private Method defineClass;

  public void addIntegrationProcessor(String className, ClassBytecodeProcessor processor) {
    byName.computeIfAbsent(className, k -> new CopyOnWriteArrayList<>()).add(processor);
  }

  /** The processor gets every class that this loader defines. */
  public void addIntegrationProcessor(ClassLoader cl, ClassBytecodeProcessor processor) {
    byLoader.computeIfAbsent(cl, k -> new CopyOnWriteArrayList<>()).add(processor);
  }

  byte[] transform(ClassLoader cl, String className, byte[] bytecode) {
    List<ClassBytecodeProcessor> processors = new ArrayList<>(byName.getOrDefault(className, List.of()));
    processors.addAll(byLoader.getOrDefault(cl, List.of()));
    byte[] result = bytecode;
    for (ClassBytecodeProcessor p : processors)
      result = p.process(cl, className, result);
    return result;
  }

  public Class defineReloadableClass(ClassLoader cl, String name, byte[] bytecode, ProtectionDomain pd) throws Exception {
    if (defineClass == null) {
      defineClass = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class, ProtectionDomain.class);
      defineClass.setAccessible(true);
    }
    Class c = (Class) defineClass.invoke(cl, name, bytecode, 0, bytecode.length, pd);
    ReloaderFactory.getInstance().defined(c);
    LoggerFactory.getInstance().log("Reloadable class " + name + " defined");
    return c;
  }

  /** The JVM refuses bytes that add or remove members. */
  public void redefineReloadableClass(Class c, byte[] bytecode) throws Exception {
    // This stub only hands the bytes to Instrumentation.redefineClasses, unlike the real agent,
    // which also reloads classes whose methods or fields were added or removed.
    Agent.instrumentation.redefineClasses(new ClassDefinition(c, bytecode));
  }
}
