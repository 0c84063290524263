/*
 * Picks a SAX handler that builds DOM nodes, handing the same arguments to either the JDK-internal
 * or the standalone Xalan factory.
 */
package com.torrazo.ibolt.commons.xml.proprietary;

import com.torrazo.ibolt.commons.util.IBUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;

public class IBDomBuilderFactory {
  /**
   * The flag is read once when the class loads, so changing the system property afterwards has no
   * effect.
   */
  private static boolean sStandard = IBUtils.toBoolean(System.getProperty("com.torrazo.ibolt.commons.xml.prop.standard"),
                                      true);
  
  public static ContentHandler getDOMBuilder(Document document, Node currentNode) {
    if (sStandard) {
      return IBStandardDomBuilderFactory.getDOMBuilder(document, currentNode);
    } else {
      return IBNativeDomBuilderFactory.getDOMBuilder(document, currentNode);
    }
  }
}
