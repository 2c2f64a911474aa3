// Stand-in for WebSphere.
package com.ibm.ws.ejbcontainer.jitdeploy;

public enum EJBWrapperType {
  REMOTE, LOCAL, BUSINESS_REMOTE, BUSINESS_LOCAL
}
