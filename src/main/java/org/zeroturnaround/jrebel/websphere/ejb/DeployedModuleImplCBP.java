/*
 * Rewrites DeployedModuleImpl so that, during start, calls named close are skipped when any entry
 * of the module's runtime class path has JRebel class path sources. This keeps the module open so
 * that new beans can still be picked up. When Feature_AddEjb is off, only the package imports are
 * made and the class is left unchanged.
 */
package org.zeroturnaround.jrebel.websphere.ejb;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.bundled.javassist.expr.ExprEditor;
import org.zeroturnaround.bundled.javassist.expr.MethodCall;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.websphere.WebspherePlugin;

public class DeployedModuleImplCBP extends JavassistClassBytecodeProcessor
{
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass)
    throws Exception
  {
    // These imports let the injected source below use short names such as Logger, RebelSource and
    // ArchiveImpl.
    cp.importPackage("org.zeroturnaround.javarebel");
    cp.importPackage("org.zeroturnaround.javarebel.integration.util");
    cp.importPackage("org.eclipse.jst.j2ee.commonarchivecore.internal.impl");
    
    if (!WebspherePlugin.Feature_AddEjb) return;

    // The injected code refers to this logger, so the field must exist before instrument compiles
    // that code.
    ctClass.addField(CtField.make("private static final Logger jrLogger = LoggerFactory.getInstance().productPrefix(\"" + WebspherePlugin.PRODUCT_PREFIX + "\");", ctClass));
    try {
      ctClass.getDeclaredMethod("start").instrument(new ExprEditor() {
          public void edit(MethodCall m) throws CannotCompileException {
            // This matches every call named close inside start, whatever its receiver or
            // arguments. If the class path scan throws, found stays false, and the original close
            // runs through $proceed with its own arguments. Example: with two entries where the
            // second yields one source, found becomes true and close is skipped.
            if (m.getMethodName().equals("close"))
              m.replace(
              "boolean found = false;try {  ArchiveImpl archive = (ArchiveImpl)this.moduleRef.getModuleFile();" +
                "  String[] classpath = archive.getRuntimeClassPath();" +
                "  for (int a = 0; a < classpath.length; a++) {" +
                "    RebelSource[] sources = RebelXmlIntegrationFactory.getInstance().getRebelClassPathSources(new java.io.File(classpath[a]));" +
                "    if (sources != null && sources.length > 0) {" +
                "      found = true;" +
                "      break;" +
                "    }" +
                "  }" +
                "} catch (Exception e) {" +
                "  if (jrLogger.isEnabled())" +
                "    jrLogger.log(\"Check problem in \"+getModuleName()+\" : \"+e.getMessage());" +
                "}" +
                "if (!found) {" +
                "  $_ = $proceed($$);" +
                "} else " +
                "  jrLogger.log(\"Do not close module \"+getModuleName()+\" we might get new beans\");" +
                "");
          }
        });
    } catch (CannotCompileException e) {
      // Only compile failures are caught and logged here; a missing start method raises
      // NotFoundException out of process.
      LoggerFactory.getInstance().productPrefix(WebspherePlugin.PRODUCT_PREFIX).log("DeployedModuleImpl not processed by the WAS-EJB plugin");
    }
  }
}
