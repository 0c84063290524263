package com.torrazo.ibolt.commons.xml.proprietary;

import com.torrazo.ibolt.commons.util.IBUtils;

/**
 * Chooses between the JDK-internal serializer and the separately bundled Apache Xalan one, by the
 * same system property as IBDomBuilderFactory.
 */
public class IBXmlSerializerFactory {
  /**
   * Read on each call; when the property is unset, the JDK-internal serializer is used.
   */
  public static IBXmlSerializer getXMLSerializer() {
    // Default true, so an unset property gives IBStandardXmlSerializer and only a false value
    // gives IBNativeXmlSerializer; each call makes a new one.
    if (IBUtils.toBoolean(System.getProperty("com.torrazo.ibolt.commons.xml.prop.standard"), true)) {
      return new IBStandardXmlSerializer();
    } else {
      return new IBNativeXmlSerializer();
    }
  }
}
