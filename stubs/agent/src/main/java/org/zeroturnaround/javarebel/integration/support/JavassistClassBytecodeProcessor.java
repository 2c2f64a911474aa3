// Stand-in for the agent's SDK.
// Javassist is imported plainly here; the build relocates it to org.zeroturnaround.bundled.javassist.
package org.zeroturnaround.javarebel.integration.support;

import java.io.ByteArrayInputStream;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.LoaderClassPath;
import org.zeroturnaround.javarebel.ClassBytecodeProcessor;
import org.zeroturnaround.javarebel.LoggerFactory;

/** Hands the class to process(ClassPool, ...) in a pool that sees what its loader sees; on failure the bytes stay. */
public abstract class JavassistClassBytecodeProcessor implements ClassBytecodeProcessor {
  public byte[] process(ClassLoader cl, String className, byte[] bytecode) {
    try {
      ClassPool cp = new ClassPool(false);
      cp.appendClassPath(new LoaderClassPath(cl));
      CtClass ctClass = cp.makeClass(new ByteArrayInputStream(bytecode));
      process(cp, cl, ctClass);
      return ctClass.toBytecode();
    } catch (Throwable t) {
      LoggerFactory.getInstance().log("Could not process " + className);
      LoggerFactory.getInstance().errorEcho(t);
      return bytecode;
    }
  }

  public abstract void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception;
}
