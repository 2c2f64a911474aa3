// Stand-in for WebSphere.
package com.ibm.ejs.container;

/** The state of one call. */
public class EJSDeployedSupport {
}
