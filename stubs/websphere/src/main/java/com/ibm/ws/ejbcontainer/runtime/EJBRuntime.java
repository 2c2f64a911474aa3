// Stand-in for WebSphere: only the members that the plug-in's processors and their injected source use.
package com.ibm.ws.ejbcontainer.runtime;

/** Present from the releases that have an EJB runtime. */
public interface EJBRuntime {
}
