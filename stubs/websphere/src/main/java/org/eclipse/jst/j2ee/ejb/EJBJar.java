// Stand-in for WebSphere.
package org.eclipse.jst.j2ee.ejb;

/** The ejb-jar.xml of a module. */
public interface EJBJar {
  /**
   * The Eclipse JST EJBJar also gives the enterprise beans and other entries of ejb-jar.xml; this
   * stub gives only the assembly descriptor.
   */
  AssemblyDescriptor getAssemblyDescriptor();
}
