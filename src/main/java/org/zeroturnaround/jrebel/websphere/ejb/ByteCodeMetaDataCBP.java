/*
 * Makes getByteCodeMethodMetaData answer null for a method of a reloadable class. When that method
 * is absent, the class is only logged.
 */
package org.zeroturnaround.jrebel.websphere.ejb;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.websphere.WebspherePlugin;

/**
 * The byte code of a reloadable class can change, so no shortcut is taken on it: its methods have
 * no byte code metadata.
 */
public class ByteCodeMetaDataCBP extends JavassistClassBytecodeProcessor
{
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass)
    throws Exception
  {
    cp.importPackage("org.zeroturnaround.javarebel");

    try {
      // $1 is the Method asked about. For a reloadable declaring class the inserted check returns
      // before the original body, while a method such as String.length still gets its usual
      // answer.
      ctClass.getDeclaredMethod("getByteCodeMethodMetaData")
        .insertBefore("if (ReloaderFactory.getInstance().isReloadableClass($1.getDeclaringClass())) return null;");
    } catch (NotFoundException e) {
      LoggerFactory.getInstance().productPrefix(WebspherePlugin.PRODUCT_PREFIX).log("ByteCodeMetaData.getByteCodeMethodMetaData not found, not processed by the WAS-EJB plugin");
    }
  }
}
