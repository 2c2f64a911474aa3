// Stand-in for WebSphere.
package com.ibm.wsspi.injectionengine;

import java.lang.reflect.Member;

public class InjectionTarget {
  public final Member member;

  public InjectionTarget(Member member) {
    this.member = member;
  }
}
