/*
 * Removes the writes to ivInterceptorMap and ivInterceptorBindingMap from
 * freeResourcesAfterAllBeansInitialized, so both fields keep their values. The method's other
 * statements still run. If the method is absent, it is only logged.
 */
package org.zeroturnaround.jrebel.websphere.ejb;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.bundled.javassist.expr.ExprEditor;
import org.zeroturnaround.bundled.javassist.expr.FieldAccess;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.websphere.WebspherePlugin;

/**
 * The module's interceptor maps stay after all beans are initialized: re-processing and beans
 * added later read them.
 */
public class EJBModuleMetaDataImplCBP extends JavassistClassBytecodeProcessor
{
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass)
    throws Exception
  {
    try {
      // instrument visits every field access in the body. Reads, and accesses to other fields, are
      // left untouched.
      ctClass.getDeclaredMethod("freeResourcesAfterAllBeansInitialized").instrument(new ExprEditor() {
          public void edit(FieldAccess f) throws CannotCompileException {
            // An empty replacement drops the assignment, so whatever value the method would store,
            // the field keeps its old one.
            if (f.isWriter() && ("ivInterceptorMap".equals(f.getFieldName()) || "ivInterceptorBindingMap".equals(f.getFieldName())))
              f.replace("");
          }
        });
    } catch (NotFoundException e) {
      LoggerFactory.getInstance().productPrefix(WebspherePlugin.PRODUCT_PREFIX).log("EJBModuleMetaDataImpl.freeResourcesAfterAllBeansInitialized not found, not processed by the WAS-EJB plugin");
    }
  }
}
