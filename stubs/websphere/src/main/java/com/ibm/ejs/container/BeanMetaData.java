// Stand-in for WebSphere.
package com.ibm.ejs.container;

import java.lang.reflect.Method;

import com.ibm.ejs.container.interceptors.InterceptorMetaData;
import com.ibm.ejs.csi.EJBModuleMetaDataImpl;
import com.ibm.ws.injectionengine.ReferenceContextImpl;
import com.ibm.ws.metadata.ejb.WCCMMetaData;
import com.ibm.wsspi.injectionengine.InjectionTarget;

/** A bean's metadata; its method infos are its interfaces' methods, indexed by method id. */
public class BeanMetaData {
  public static Class svTimedObjectClass;
  public WCCMMetaData wccm = new WCCMMetaData();
  public Object ivCDO;
  public Object ivTemporaryMethodData;
  public String j2eeName;
  public EJSContainer container = new EJSContainer();
  public EJBModuleMetaDataImpl _moduleMetaData = new EJBModuleMetaDataImpl();
  public boolean usesBeanManagedAS, ivHasWebServiceEndpoint, isTimedObject;
  public int type, ivModuleVersion = 30;
  public Class enterpriseBeanClass, remoteInterfaceClass, localInterfaceClass, homeInterfaceClass, localHomeInterfaceClass,
      webserviceEndpointInterfaceClass;
  public Class[] ivBusinessRemoteInterfaceClasses, ivBusinessLocalInterfaceClasses;
  public Method ivTimeoutMethod;
  public Method[] methodInfos, localMethodInfos;
  public String[] methodNames, localMethodNames;
  public ReferenceContextImpl ivReferenceContext;
  public InjectionTarget[] ivBeanInjectionTargets;
  public InterceptorMetaData ivInterceptorMetaData;
}
