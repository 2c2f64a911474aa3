// Stand-in for WebSphere: only the members that the plug-in's processors and their injected source use.
package com.ibm.ws.ejbcontainer.jitdeploy;

public enum EJBWrapperType {
  REMOTE, LOCAL, BUSINESS_REMOTE, BUSINESS_LOCAL
}
