// Stand-in for the agent's SDK.
package org.zeroturnaround.javarebel;

import java.net.URL;

public interface ClassResourceSource {
  URL getClassResource(String className);
}
