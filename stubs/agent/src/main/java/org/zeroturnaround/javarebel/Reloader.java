// Stand-in for the agent's SDK.
package org.zeroturnaround.javarebel;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A reloadable class is reloaded when its class file has changed since it was defined or last reloaded. */
public class Reloader {
  private static final int EVENT_RELOADED = 1;
  private final Map<Class, Long> reloadable = Collections.synchronizedMap(new WeakHashMap<>());
  private final Map<Class, List<ReloadCheckListener>> checkListeners = Collections.synchronizedMap(new WeakHashMap<>());
  private final List<ClassEventListener> listeners = new CopyOnWriteArrayList<>();

  void defined(Class c) {
    reloadable.put(c, lastModified(c));
  }

  public boolean isReloadableClass(Class c) {
    return reloadable.containsKey(c);
  }

  public boolean checkAndReload(Class c) {
    if (c == null) return false;
    for (ReloadCheckListener l : checkListeners.getOrDefault(c, List.of()))
      l.beforeCheck(c.getClassLoader(), c.getName());
    Long defined = reloadable.get(c);
    long modified = lastModified(c);
    if (defined == null || modified <= defined) return false;
    // Here a newer class file only updates the stored time and fires the listeners; unlike the
    // real agent's checkAndReload, the class itself is never reloaded.
    reloadable.put(c, modified);
    for (ClassEventListener l : listeners)
      l.onClassEvent(EVENT_RELOADED, c);
    return true;
  }

  public void addClassReloadListener(ClassEventListener listener) {
    listeners.add(listener);
  }

  public void addReloadCheckListener(Class c, ReloadCheckListener listener) {
    checkListeners.computeIfAbsent(c, k -> new CopyOnWriteArrayList<>()).add(listener);
  }

  private static long lastModified(Class c) {
    try {
      return c.getClassLoader().getResource(c.getName().replace('.', '/') + ".class").openConnection().getLastModified();
    } catch (Exception e) {
      return 0;
    }
  }
}
