// Stand-in for WebSphere.
package com.ibm.ws.classloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.ProtectionDomain;

import com.ibm.ws.ejbcontainer.jitdeploy.JIT_Stub;

/** Loads an application's classes after its parent's; a missing _Stub class is generated. */
public class CompoundClassLoader extends URLClassLoader {
  protected static ProtectionDomain svPD = new ProtectionDomain(null, null);

  public CompoundClassLoader(URL[] urls, ClassLoader parent) {
    super(urls, parent);
  }

  public CompoundClassLoader(File folder) throws MalformedURLException {
    this(new URL[] { folder.toURI().toURL() }, CompoundClassLoader.class.getClassLoader());
  }

  protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
    Class c = findLoadedClass(name);
    if (c == null) {
      try {
        c = getParent().loadClass(name);
      } catch (ClassNotFoundException e) {
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url != null) c = defineApplicationClass(name, read(url, e));
        else if (name.endsWith("_Stub")) c = defineStubClass(name);
        if (c == null) throw e;
      }
    }
    if (resolve) resolveClass(c);
    return c;
  }

  public Class defineApplicationClass(String name, byte[] bytes) {
    return defineClass(name, bytes, 0, bytes.length, svPD);
  }

  /** Null when the stub's remote interface cannot be loaded or the stub not generated. */
  protected Class defineStubClass(String stubName) {
    try {
      byte[] bytes = JIT_Stub.generateStubBytes(loadClass(JIT_Stub.getRemoteInterfaceName(stubName), false));
      return defineClass(stubName, bytes, 0, bytes.length, svPD);
    } catch (Exception e) {
      return null;
    }
  }

  private static byte[] read(URL url, ClassNotFoundException notFound) throws ClassNotFoundException {
    try (InputStream in = url.openStream()) {
      return in.readAllBytes();
    } catch (IOException e) {
      throw notFound;
    }
  }
}
