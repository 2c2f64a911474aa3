// Stand-in for WebSphere.
package com.ibm.ws.metadata.ejb;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/** What the bean class's byte code tells of its methods: here, only which they are. */
public class ByteCodeMetaData {
  private final List<Method> methods;

  public ByteCodeMetaData(Class beanClass, Method[] methods) {
    this.methods = Arrays.asList(methods);
  }

  public Method getByteCodeMethodMetaData(Method m) {
    return methods.contains(m) ? m : null;
  }
}
