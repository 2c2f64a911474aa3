// Stand-in for WebSphere.
package com.ibm.ws.ejbcontainer.jitdeploy;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.CtNewMethod;
import javassist.LoaderClassPath;

/** The remote stub of pkg.Name is pkg._Name_Stub. */
public class JIT_Stub {
  public static String getRemoteInterfaceName(String stubName) {
    int start = stubName.lastIndexOf('.') + 1;
    return stubName.substring(0, start) + stubName.substring(start + 1, stubName.length() - "_Stub".length());
  }

  public static String getStubClassName(String interfaceName) {
    int start = interfaceName.lastIndexOf('.') + 1;
    return interfaceName.substring(0, start) + "_" + interfaceName.substring(start) + "_Stub";
  }

  /** A stub that extends javax.rmi.CORBA.Stub; there is no ORB here, so its methods throw. */
  public static byte[] generateStubBytes(Class iface) throws Exception {
    ClassPool cp = new ClassPool(true);
    cp.appendClassPath(new LoaderClassPath(iface.getClassLoader()));
    String name = iface.getName();
    CtClass stub = cp.makeClass(getStubClassName(name), cp.get("javax.rmi.CORBA.Stub"));
    stub.addInterface(cp.get(name));
    stub.addMethod(CtNewMethod.make("public String[] _ids() { return new String[] { \"RMI:" + name + ":0000000000000000\" }; }", stub));
    for (CtMethod m : cp.get(name).getMethods())
      if (m.getDeclaringClass().isInterface())
        stub.addMethod(CtNewMethod.make(m.getReturnType(), m.getName(), m.getParameterTypes(), m.getExceptionTypes(),
            "throw new java.rmi.RemoteException(\"No ORB in the WebSphere stand-in\");", stub));
    return stub.toBytecode();
  }
}
