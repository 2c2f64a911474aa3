/*
 * Registers bytecode processors for WebSphere EJB container, metadata, injection and class loader
 * classes, to support adding new methods to EJB interfaces. The plugin applies only where
 * checkDependencies finds the WebSphere pre-launcher class resource. preinit then pairs each
 * processor with the one fully qualified class name it rewrites. Feature_AddEjb is also read by
 * DeployedModuleImplCBP, which leaves its target class unchanged when the flag is false, and
 * PRODUCT_PREFIX tags that processor's log output.
 */
package org.zeroturnaround.jrebel.websphere;

import org.zeroturnaround.javarebel.ClassResourceSource;
import org.zeroturnaround.javarebel.ConfigurationFactory;
import org.zeroturnaround.javarebel.Integration;
import org.zeroturnaround.javarebel.IntegrationFactory;
import org.zeroturnaround.javarebel.Plugin;
import org.zeroturnaround.jrebel.websphere.ejb.AbstractEJBRuntimeCBP;
import org.zeroturnaround.jrebel.websphere.ejb.ByteCodeMetaDataCBP;
import org.zeroturnaround.jrebel.websphere.ejb.DeployedModuleImplCBP;
import org.zeroturnaround.jrebel.websphere.ejb.EJBContainerImplCBP;
import org.zeroturnaround.jrebel.websphere.ejb.EJBMDOrchestratorCBP;
import org.zeroturnaround.jrebel.websphere.ejb.EJBModuleMetaDataImplCBP;
import org.zeroturnaround.jrebel.websphere.ejb.EJSContainerCBP;
import org.zeroturnaround.jrebel.websphere.ejb.EJSHomeCBP;
import org.zeroturnaround.jrebel.websphere.ejb.EJSWrapperCommonCBP;
import org.zeroturnaround.jrebel.websphere.ejb.EjbCompoundClassLoaderCBP;
import org.zeroturnaround.jrebel.websphere.ejb.JITDeployCBP;
import org.zeroturnaround.jrebel.websphere.ejb.ReferenceContextImplCBP;
import org.zeroturnaround.jrebel.websphere.ejb.SessionBeanOCBP;
import org.zeroturnaround.jrebel.websphere.ejb.WASAnnotationHelperCBP;

public class WebspherePlugin implements Plugin
{
  /**
   * Passed to LoggerFactory productPrefix by the processors, so their log messages share one
   * product tag.
   */
  public static final String PRODUCT_PREFIX = "WebSphere-EJB";

  /**
   * Defaults to enabled: true when the property is unset, otherwise its boolean value, so
   * rebel.feature.websphere.addejb=false turns the feature off. It is evaluated once when the
   * class initialises, so later property changes are not seen.
   */
  public static final boolean Feature_AddEjb =
    ConfigurationFactory.getInstance().getProperty("rebel.feature.websphere.addejb") == null ||
    ConfigurationFactory.getInstance().getBoolean("rebel.feature.websphere.addejb");
  
  public void preinit()
  {
    // Each call below pairs one target class name with the processor that rewrites it, and the
    // names must match the WebSphere classes exactly.
    Integration i = IntegrationFactory.getInstance();
    
    i.addIntegrationProcessor("com.ibm.ws.classloader.CompoundClassLoader", new EjbCompoundClassLoaderCBP());
    
    i.addIntegrationProcessor("com.ibm.ws.ejbcontainer.jitdeploy.JITDeploy", new JITDeployCBP());
    
    i.addIntegrationProcessor("com.ibm.ejs.container.SessionBeanO", new SessionBeanOCBP());
    
    i.addIntegrationProcessor("com.ibm.ejs.container.EJSContainer", new EJSContainerCBP());
    
    i.addIntegrationProcessor("com.ibm.ejs.csi.EJBModuleMetaDataImpl", new EJBModuleMetaDataImplCBP());
    i.addIntegrationProcessor("com.ibm.ejs.container.EJSWrapperCommon", new EJSWrapperCommonCBP());
    i.addIntegrationProcessor("com.ibm.ws.runtime.component.EJBContainerImpl", new EJBContainerImplCBP());
    i.addIntegrationProcessor("com.ibm.ws.ejbcontainer.runtime.AbstractEJBRuntime", new AbstractEJBRuntimeCBP());
    
    i.addIntegrationProcessor("com.ibm.ws.metadata.ejb.EJBMDOrchestrator", new EJBMDOrchestratorCBP());
    
    i.addIntegrationProcessor("com.ibm.ws.metadata.ejb.ByteCodeMetaData", new ByteCodeMetaDataCBP());
    
    i.addIntegrationProcessor("com.ibm.ejs.container.EJSHome", new EJSHomeCBP());
    
    i.addIntegrationProcessor("com.ibm.ws.webcontainer.annotation.WASAnnotationHelper", new WASAnnotationHelperCBP());
    
    i.addIntegrationProcessor("com.ibm.ws.injectionengine.ReferenceContextImpl", new ReferenceContextImplCBP());
    i.addIntegrationProcessor("com.ibm.ws.runtime.component.DeployedModuleImpl", new DeployedModuleImplCBP());
  }

  public boolean checkDependencies(ClassLoader cl, ClassResourceSource crs)
  {
    // The plugin is active only where the WebSphere pre-launcher class resource can be found, and
    // a null lookup disables it.
    return crs.getClassResource("com.ibm.wsspi.bootstrap.WSPreLauncher") != null;
  }

  public String getDescription()
  {
    // Returned as an HTML list item, so it is meant to be embedded inside a list.
    return "<li>Supports adding new methods to EJB interfaces.</li>";
  }

  public String getId()
  {
    return "websphere_plugin";
  }

  public String getName()
  {
    return "Websphere EJB Plugin";
  }

  public String getAuthor()
  {
    // The author, website and version fields are left unset and return null.
    return null;
  }

  public String getWebsite()
  {
    return null;
  }
  
  public String getSupportedVersions()
  {
    return null;
  }
  
  public String getTestedVersions()
  {
    return null;
  }
}
