// Stand-in for WebSphere.
package com.ibm.ws.injectionengine;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import com.ibm.wsspi.injectionengine.InjectionTarget;

public class ReferenceContextImpl {
  protected final Map ivInjectionTargetMap = new HashMap();

  /** Each declared field of the class is a target (the stand-in reads no annotations); kept per class. */
  public InjectionTarget[] getInjectionTargets(Class c) {
    InjectionTarget[] targets = (InjectionTarget[]) ivInjectionTargetMap.get(c);
    if (targets == null) {
      Field[] fields = c.getDeclaredFields();
      targets = new InjectionTarget[fields.length];
      for (int i = 0; i < fields.length; i++)
        targets[i] = new InjectionTarget(fields[i]);
      ivInjectionTargetMap.put(c, targets);
    }
    return targets;
  }
}
