// Stand-in for WebSphere: only the members that the plug-in's processors and their injected source use.
package com.ibm.wsspi.injectionengine;

import java.lang.reflect.Member;

public class InjectionTarget {
  public final Member member;

  public InjectionTarget(Member member) {
    this.member = member;
  }
}
