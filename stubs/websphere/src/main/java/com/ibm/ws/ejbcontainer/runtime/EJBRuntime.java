// Stand-in for WebSphere.
package com.ibm.ws.ejbcontainer.runtime;

/** Present from the releases that have an EJB runtime. */
public interface EJBRuntime {
}
