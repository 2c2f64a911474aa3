// Stand-in for the agent's SDK.
package org.zeroturnaround.javarebel.integration.util;

import java.util.HashMap;
import java.util.Map;

/** Named monitors per thread; a monitor entered twice is active until exited twice. */
public class MonitorUtil {
  private static final ThreadLocal<Map<String, Integer>> entered = ThreadLocal.withInitial(HashMap::new);

  public static void enter(String name) {
    entered.get().merge(name, 1, Integer::sum);
  }

  public static void exit(String name) {
    entered.get().computeIfPresent(name, (k, n) -> n > 1 ? n - 1 : null);
  }

  public static boolean isActive(String name) {
    return entered.get().containsKey(name);
  }
}
