// Stand-in for the agent's SDK.
package org.zeroturnaround.javarebel;

import java.io.File;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RebelXmlIntegrationFactory {
  private static final RebelXmlIntegrationFactory instance = new RebelXmlIntegrationFactory();

  public static RebelXmlIntegrationFactory getInstance() {
    return instance;
  }

  /** The dir elements of the rebel.xml in a classpath folder; none when it has no rebel.xml. */
  public RebelSource[] getRebelClassPathSources(File entry) throws Exception {
    File xml = new File(entry, "rebel.xml");
    if (!xml.isFile()) return new RebelSource[0];
    NodeList dirs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getElementsByTagName("dir");
    RebelSource[] sources = new RebelSource[dirs.getLength()];
    for (int i = 0; i < sources.length; i++)
      sources[i] = new RebelSource(new File(((Element) dirs.item(i)).getAttribute("name")));
    return sources;
  }
}
