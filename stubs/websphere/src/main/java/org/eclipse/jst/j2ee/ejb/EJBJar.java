// Stand-in for WebSphere: only the members that the plug-in's processors and their injected source use.
package org.eclipse.jst.j2ee.ejb;

/** The ejb-jar.xml of a module. */
public interface EJBJar {
  AssemblyDescriptor getAssemblyDescriptor();
}
