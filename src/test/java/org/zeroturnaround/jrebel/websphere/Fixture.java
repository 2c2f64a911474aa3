/*
 * Helpers shared by both test classes. They build compound loaders over the application directory
 * named by the app property, make Greeter bean metadata, load server releases with one class
 * hidden, mimic an edit and capture printed output.
 */
package org.zeroturnaround.jrebel.websphere;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.zeroturnaround.javarebel.ReloaderFactory;

import com.ibm.ejs.container.BeanMetaData;
import com.ibm.ws.classloader.CompoundClassLoader;
import com.ibm.wsspi.bootstrap.WSPreLauncher;

/** The example application, loaded as WebSphere would, and what the tests observe of it. */
class Fixture {
  /**
   * Read once when the class initializes. Without the app property, new File throws
   * NullPointerException and every test fails.
   */
  static final File APP = new File(System.getProperty("app"));

  static CompoundClassLoader loader() throws Exception {
    // Each call gives a new loader, which lets tests show that registrations are tied to one
    // loader instance.
    return new CompoundClassLoader(APP);
  }

  /** A bean of the example application whose remote interface is Greeter. */
  static BeanMetaData bean() throws Exception {
    CompoundClassLoader loader = loader();
    BeanMetaData bmd = new BeanMetaData();
    bmd.enterpriseBeanClass = loader.loadClass("app.GreeterBean");
    bmd.remoteInterfaceClass = loader.loadClass("app.Greeter");
    return bmd;
  }

  /** A WebSphere release that lacks one class: its classes are loaded apart, and rewritten again. */
  static ClassLoader release(String hidden) {
    // The jar holding WSPreLauncher serves as the release. This loader defines com.ibm classes
    // anew, child first, and takes all others from the parent.
    URL websphere = WSPreLauncher.class.getProtectionDomain().getCodeSource().getLocation();
    return new URLClassLoader(new URL[] { websphere }, Fixture.class.getClassLoader()) {
      protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // The hidden class fails both as a class and as a resource, so it looks absent however it
        // is probed.
        if (name.equals(hidden)) throw new ClassNotFoundException(name);
        if (!name.startsWith("com.ibm.")) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
          Class<?> c = findLoadedClass(name);
          return c != null ? c : findClass(name);
        }
      }

      public URL getResource(String name) {
        return name.equals(hidden.replace('.', '/') + ".class") ? null : super.getResource(name);
      }
    };
  }

  /** Makes the class file newer, as an edit would, and asks the agent to check the class. */
  static void reload(Class c) {
    File file = new File(APP, c.getName().replace('.', '/') + ".class");
    // Moves the timestamp 2000 ms forward so the file looks changed before the check.
    file.setLastModified(file.lastModified() + 2000);
    ReloaderFactory.getInstance().checkAndReload(c);
  }

  interface Call {
    void run() throws Exception;
  }

  /** What the call printed. */
  static String output(Call call) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // With autoflush on, printed text reaches the buffer at once, and the finally restores the
    // original stream even when the call throws.
    System.setOut(new PrintStream(printed, true));
    try {
      call.run();
    } finally {
      System.setOut(out);
    }
    return printed.toString();
  }
}
