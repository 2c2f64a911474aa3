// Stand-in for WebSphere.
package com.ibm.ejs.container;

public class EJSHome {
  public BeanMetaData beanMetaData;

  /** Makes an instance of the bean class. */
  public SessionBeanO createBeanO() throws Exception {
    return new SessionBeanO(beanMetaData.enterpriseBeanClass.getDeclaredConstructor().newInstance());
  }
}
