// Stand-in for the agent's SDK.
package org.zeroturnaround.javarebel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigurationFactory {
  private static final Configuration instance = new Configuration();

  public static Configuration getInstance() {
    return instance;
  }

  /** Settings come from system properties; the filters say which classes are managed. */
  public static class Configuration {
    public final List<ClassIdentityFilter> includes = new CopyOnWriteArrayList<>();
    public final List<ClassIdentityFilter> excludes = new CopyOnWriteArrayList<>();

    public String getProperty(String name) {
      return System.getProperty(name);
    }

    public boolean getBoolean(String name) {
      return Boolean.parseBoolean(getProperty(name));
    }

    public void addIncludeManagedFilter(ClassIdentityFilter filter) {
      includes.add(filter);
    }

    public void addExcludeManagedFilter(ClassIdentityFilter filter) {
      excludes.add(filter);
    }
  }
}
