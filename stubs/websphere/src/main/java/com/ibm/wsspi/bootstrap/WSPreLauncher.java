// Stand-in for WebSphere.
// Its presence turns the plug-in on; its main starts the stand-in server on an application folder.
package com.ibm.wsspi.bootstrap;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.ibm.ws.classloader.CompoundClassLoader;
import com.ibm.ws.ejbcontainer.jitdeploy.JIT_Stub;
import com.ibm.ws.runtime.component.DeployedModuleImpl;

public class WSPreLauncher {
  /** Loads the folder's classes, gets the stub of each remote interface and starts the module. */
  public static void main(String[] args) throws Exception {
    File app = new File(args[0]);
    CompoundClassLoader loader = new CompoundClassLoader(app);
    List<Class> remotes = new ArrayList<>();
    try (Stream<Path> files = Files.walk(app.toPath())) {
      for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
        String name = app.toPath().relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
        Class c = loader.loadClass(name);
        System.out.println("Loaded " + name);
        if (c.isInterface() && Remote.class.isAssignableFrom(c)) remotes.add(c);
      }
    }
    for (Class c : remotes)
      System.out.println("Got stub " + loader.loadClass(JIT_Stub.getStubClassName(c.getName())).getName());
    DeployedModuleImpl module = new DeployedModuleImpl(app.getName(), new String[] { app.getPath() });
    module.start();
    System.out.println("Module " + module.getModuleName() + " started and " + (module.closed ? "closed" : "left open"));
  }
}
