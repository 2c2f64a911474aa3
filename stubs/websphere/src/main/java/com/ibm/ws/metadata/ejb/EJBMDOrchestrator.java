// Stand-in for WebSphere.
package com.ibm.ws.metadata.ejb;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jst.j2ee.ejb.ExcludeList;

import com.ibm.ejs.container.BeanMetaData;

public class EJBMDOrchestrator {
  protected static final int[] compressBeanTypeMap = { 0, 1, 2, 3, 4, 5, 6, 7 };

  /** The bean's method infos become its interfaces' methods, indexed by method id. */
  protected void processMethodMetadata(BeanMetaData bmd, ByteCodeMetaData byteCodeMetaData, int beanType, List transactionList,
      List securityList, ExcludeList excludeList, List activitySessionList, Method[] localBeanMethods, Method[] remoteBeanMethods,
      Method[] timerMethods, Method[] webserviceMethods, Method[] localHomeMethods, Method[] remoteHomeMethods, Method[] allPublicMethods) {
    bmd.methodInfos = remoteBeanMethods;
    bmd.methodNames = names(remoteBeanMethods);
    bmd.localMethodInfos = localBeanMethods;
    bmd.localMethodNames = names(localBeanMethods);
  }

  private static String[] names(Method[] methods) {
    String[] names = new String[methods.length];
    for (int i = 0; i < methods.length; i++)
      names[i] = methods[i].getName();
    return names;
  }

  protected Map createEJBMethodInfoMap(BeanMetaData bmd, Method[] allPublicMethods) {
    return new HashMap();
  }

  protected void initializeSFSBInitMethodMap(BeanMetaData bmd, Method[] allPublicMethods) {
  }

  protected void flagSFSBRemoveMethods(BeanMetaData bmd, Method[] allPublicMethods, Map methodInfoMap) {
  }

  protected void initializeInterceptorMD(BeanMetaData bmd, Map methodInfoMap) {
  }

  /** Drops what only initialization needs. */
  public void finishBMDInitWithReferenceContext(BeanMetaData bmd) {
    bmd._moduleMetaData.removeEJBInterceptorBindings(bmd.j2eeName);
    removeTemporaryMethodData(bmd);
    bmd.wccm = null;
    bmd.ivCDO = null;
  }

  private void removeTemporaryMethodData(BeanMetaData bmd) {
    bmd.ivTemporaryMethodData = null;
  }
}
