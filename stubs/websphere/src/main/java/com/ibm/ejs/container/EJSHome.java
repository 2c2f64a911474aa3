// Stand-in for WebSphere: only the members that the plug-in's processors and their injected source use.
package com.ibm.ejs.container;

public class EJSHome {
  public BeanMetaData beanMetaData;

  /** Makes an instance of the bean class. */
  public SessionBeanO createBeanO() throws Exception {
    return new SessionBeanO(beanMetaData.enterpriseBeanClass.getDeclaredConstructor().newInstance());
  }
}
