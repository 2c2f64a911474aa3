// Stand-in for WebSphere.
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
