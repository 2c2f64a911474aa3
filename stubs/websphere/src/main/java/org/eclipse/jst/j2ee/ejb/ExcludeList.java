// Stand-in for WebSphere.
package org.eclipse.jst.j2ee.ejb;

/**
 * Empty in this stub, unlike the Eclipse JST interface, which gives the excluded method elements
 * and their descriptions.
 */
public interface ExcludeList {
}
