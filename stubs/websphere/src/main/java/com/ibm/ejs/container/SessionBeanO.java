// Stand-in for WebSphere: only the members that the plug-in's processors and their injected source use.
package com.ibm.ejs.container;

/** A session bean instance. */
public class SessionBeanO {
  private final Object bean;

  public SessionBeanO(Object bean) {
    this.bean = bean;
  }

  public Object getBusinessObject(Class businessInterface) {
    if (!businessInterface.isInstance(bean)) throw new IllegalStateException(businessInterface + " is not a business interface of the bean");
    return bean;
  }
}
