// Stand-in for WebSphere: only the members that the plug-in's processors and their injected source use.
package com.ibm.ejs.container;

/** The state of one call. */
public class EJSDeployedSupport {
}
