package com.torrazo.ibolt.commons.xml;

import com.torrazo.ibolt.commons.util.IBUtils;

import org.xml.sax.SAXException;

/**
 * Utils methods for schema creation <br>
 * Methods :<br>
 * <ul>
 * <li>{@link #schemaRoot(IBContentHandlerWrapper, boolean, boolean, String, String[])} creates a xsd:schema root element with all schema related
 * default + own attributes.
 * <li>{@link #annotation(IBContentHandlerWrapper, String)} creates an xsd:annotation element.
 * <li>{@link #attribute(IBContentHandlerWrapper, String, String, String, String, String, String, boolean)} creates an xsd:attribute element.
 * <li>{@link #simpleElement(IBContentHandlerWrapper, String, String, String, String, String)} creates a simple xsd:element.
 * <li>{@link #startComplexElement(IBContentHandlerWrapper, String, String, String)} starts creation of a complex xsd:element.
 * <li>{@link #endComplexElement(IBContentHandlerWrapper)} ends creation of a complex xsd:element.
 * <li>{@link #startSimpleContentElement(IBContentHandlerWrapper)} starts creation of a xsd:simpleContent element.
 * <li>{@link #endSimpleContentElement(IBContentHandlerWrapper)} ends creation of a xsd:simpleContent element.
 * <li>{@link #startExtensionElement(IBContentHandlerWrapper, String)} starts creation of a xsd:extension element.
 * <li>{@link #endExtensionElement(IBContentHandlerWrapper)} ends creation of a xsd:extension element.
 * <li>{@link #startSequense(IBContentHandlerWrapper, String, String)} starts creation of a xsd:sequence element.
 * <li>{@link #endSequense(IBContentHandlerWrapper)} ends creation of a xsd:sequence element.
 * </ul>
 *
 */
public class IBSchemaUtils
{
   // prevent construction
   private IBSchemaUtils()
   {}

   /**
    * Leaves out blockDefault, finalDefault, version and id.
    */
   public static void schemaRoot( IBContentHandlerWrapper handler, boolean attributeFormDefault, boolean elementFormDefault, String targetNamespace, String[] namespaces ) throws SAXException
   {
      schemaRoot( handler, attributeFormDefault, elementFormDefault, targetNamespace, namespaces, null, null, null, null );
   }

   /**
    * creates a xsd:schema root element with all schema related default + own namespaces declaration
    *
    * @param namespaces a flat array of String pairs (app defined prefix, namespace uri) defining namespace declaration attributes
    */
   public static void schemaRoot( IBContentHandlerWrapper handler, boolean attributeFormDefault, boolean elementFormDefault, String targetNamespace, String[] namespaces, String blockDefault, String finalDefault, String version, String id ) throws SAXException
   {
      // global defaults
      handler.addAttribute( null, "xmlns:xsd", "xmlns:xsd", "xsd:string", "http://www.w3.org/2001/XMLSchema" );
      // The attributes pile up in the handler until startElement, which attaches them to
      // xsd:schema.
      handler.addAttribute( null, "attributeFormDefault", "attributeFormDefault", "xsd:string", ( attributeFormDefault ? "qualified" : "unqualified" ) );
      handler.addAttribute( null, "elementFormDefault", "elementFormDefault", "xsd:string", ( elementFormDefault ? "qualified" : "unqualified" ) );

      // own globals
      if ( !IBUtils.isEmpty( targetNamespace ) )
      {
         handler.addAttribute( null, "targetNamespace", "targetNamespace", "xsd:string", targetNamespace );
      }

      // namespaces
      if ( !IBUtils.isEmpty( namespaces ) )
      {
         String attrName = null;
         // The namespaces are read in pairs of prefix and uri; if the array has an odd length, the
         // last prefix is ignored. For example, {"a","urn:x","","urn:y"} gives xmlns:a="urn:x" and
         // xmlns="urn:y".
         for ( int i = 0, n = namespaces.length; i + 1 < n; i += 2 )
         {
            attrName = namespaces[i];
            if ( !IBUtils.isEmpty( attrName ) )
            {
               attrName = new StringBuilder( "xmlns:" ).append( attrName ).toString();
            }
            else
            {
               attrName = "xmlns"; // default namespace without qualifier
            }
            handler.addAttribute( null, attrName, attrName, "xsd:string", namespaces[i + 1] );
         }
      }

      // more optional defaults
      if ( !IBUtils.isEmpty( blockDefault ) )
      {
         handler.addAttribute( null, "blockDefault", "blockDefault", "xsd:string", blockDefault );
      }
      if ( !IBUtils.isEmpty( finalDefault ) )
      {
         handler.addAttribute( null, "finalDefault", "finalDefault", "xsd:string", finalDefault );
      }
      if ( !IBUtils.isEmpty( version ) )
      {
         handler.addAttribute( null, "version", "version", "xsd:string", version );
      }
      if ( !IBUtils.isEmpty( id ) )
      {
         handler.addAttribute( null, "id", "id", "xsd:string", id );
      }

      // create schema root
      handler.startElement( "http://www.w3.org/2001/XMLSchema", "schema", "xsd:schema" );
      // The attributes are cleared right after the element starts, so they do not spill into the
      // next element.
      handler.clearAttributes();
   }

   /**
    * creates an xsd:annotation element.
    *
    * @param handler
    * @param text annotation text
    * @throws SAXException
    */
   public static void annotation( IBContentHandlerWrapper handler, String text ) throws SAXException
   {
      // This assumes no attributes are pending; clearAttributes is not called here.
      handler.startElement( "xsd:annotation" );
      handler.element( "xsd:documentation", text );
      handler.endElement();
   }

   /**
    * creates an xsd:attribute element.
    *
    * @param handler handler to use for element creation
    * @param name the value for the name atribute
    * @param type the value for the type atribute
    * @param use the value for the use atribute
    */
   public static void attribute( IBContentHandlerWrapper handler, String name, String type, String use ) throws SAXException
   {
      attribute( handler, name, type, use, null, null, null, false );
   }

   /**
    * creates an xsd:attribute element.
    *
    * @param handler handler to use for element creation
    * @param name the value for the name atribute
    * @param type the value for the type atribute
    * @param use the value for the use atribute
    * @param ref the value for the ref atribute
    * @param form the value for the form atribute
    * @param def the value for the default atribute
    * @param fixed the value for the fixed atribute
    */
   public static void attribute( IBContentHandlerWrapper handler, String name, String type, String use, String ref, String form, String def, boolean fixed ) throws SAXException
   {
      handler.addAttribute( null, "name", "name", "xsd:string", name );
      // A null or empty type becomes "xsd:string"; name is always written, even when it is null.
      handler.addAttribute( null, "type", "type", "xsd:string", IBUtils.ntz( type, "xsd:string" ) );
      if ( !IBUtils.isEmpty( use ) )
      {
         handler.addAttribute( null, "use", "use", "xsd:string", use );
      }
      if ( !IBUtils.isEmpty( ref ) )
      {
         handler.addAttribute( null, "ref", "ref", "xsd:string", ref );
      }
      if ( !IBUtils.isEmpty( form ) )
      {
         handler.addAttribute( null, "form", "form", "xsd:string", form );
      }
      if ( !IBUtils.isEmpty( def ) )
      {
         handler.addAttribute( null, "default", "default", "xsd:string", def );
      }
      if ( fixed )
      {
         // fixed is written only when it is true, so the value is always "true".
         handler.addAttribute( null, "fixed", "fixed", "xsd:boolean", String.valueOf( fixed ) );
      }

      handler.startElement( "http://www.w3.org/2001/XMLSchema", "attribute", "xsd:attribute" );
      // The attribute element is empty, so it is closed at once; its attributes are cleared after
      // the end event.
      handler.endElement();
      handler.clearAttributes();
   }

   /**
    * creates a simple xsd:element.
    *
    * @param handler handler to use for element creation
    * @param name the value for the name atribute
    * @param type the value for the type atribute, default : "xsd:string"
    * @param defVal the value for the default attribute
    * @param minOccurs the value for the minOccurs attribute
    * @param maxOccurs the value for the maxOccurs attribute
    */
   public static void simpleElement( IBContentHandlerWrapper handler, String name, String type, String defVal, String minOccurs, String maxOccurs ) throws SAXException
   {
      handler.addAttribute( null, "name", "name", "xsd:string", name );
      handler.addAttribute( null, "type", "type", "xsd:string", IBUtils.ntz( type, "xsd:string" ) );
      if ( !IBUtils.isEmpty( defVal ) )
      {
         handler.addAttribute( null, "default", "default", "xsd:string", defVal );
      }
      if ( !IBUtils.isEmpty( minOccurs ) )
      {
         handler.addAttribute( null, "minOccurs", "minOccurs", "xsd:string", minOccurs );
      }
      if ( !IBUtils.isEmpty( maxOccurs ) )
      {
         handler.addAttribute( null, "maxOccurs", "maxOccurs", "xsd:string", maxOccurs );
      }

      handler.startElement( "http://www.w3.org/2001/XMLSchema", "element", "xsd:element" );
      handler.endElement();
      handler.clearAttributes();
   }

   /**
    * starts creation of a complex xsd:element. The caller must close the xsd:element by calling {@link #endComplexElement(IBContentHandlerWrapper)}
    *
    * @param handler handler to use for element creation
    * @param name the value for the name atribute
    * @param minOccurs the value for the minOccurs atribute
    * @param maxOccurs the value for the maxOccurs atribute
    */
   public static void startComplexElement( IBContentHandlerWrapper handler, String name, String minOccurs, String maxOccurs ) throws SAXException
   {
      handler.addAttribute( null, "name", "name", "xsd:string", name );

      if ( !IBUtils.isEmpty( minOccurs ) )
      {
         handler.addAttribute( null, "minOccurs", "minOccurs", "xsd:string", minOccurs );
      }
      if ( !IBUtils.isEmpty( maxOccurs ) )
      {
         handler.addAttribute( null, "maxOccurs", "maxOccurs", "xsd:string", maxOccurs );
      }

      handler.startElement( "http://www.w3.org/2001/XMLSchema", "element", "xsd:element" );
      // The attributes belong to xsd:element only, so they are cleared before xsd:complexType
      // starts.
      handler.clearAttributes();

      // Two elements are left open; endComplexElement closes both, first complexType and then
      // element.
      handler.startElement( "http://www.w3.org/2001/XMLSchema", "complexType", "xsd:complexType" );
   }

   /**
    * creates a complex xsd:element ending element. To be called if and only if {@link #startComplexElement(IBContentHandlerWrapper, String, String, String)}
    * was called before.
    *
    * @param handler handler to use for element creation
    */
   public static void endComplexElement( IBContentHandlerWrapper handler ) throws SAXException
   {
      // The first call closes xsd:complexType, the second closes xsd:element.
      handler.endElement();
      handler.endElement();
   }

   /**
    * creates a xsd:simpleContent element. To be called if and only if {@link #startComplexElement(IBContentHandlerWrapper, String, String, String)} was
    * called before and if we create SimpleContent xsd:element
    *
    * @param handler handler to use for element creation
    */
   public static void startSimpleContentElement( IBContentHandlerWrapper handler ) throws SAXException
   {
      handler.startElement( "http://www.w3.org/2001/XMLSchema", "simpleContent", "xsd:simpleContent" );
   }

   /**
    * ends creation of a xsd:simpleContent element. To be called if and only if {@link #startSimpleContentElement(IBContentHandlerWrapper)} was called
    * before.
    *
    * @param handler handler to use for element creation
    */
   public static void endSimpleContentElement( IBContentHandlerWrapper handler ) throws SAXException
   {
      handler.endElement();
   }

   /**
    * starts creation of a xsd:extension element. To be called if and only if {@link #startSimpleContentElement(IBContentHandlerWrapper)} was called before.
    *
    * @param handler handler to use for element creation
    * @param base the value for the base atribute
    */
   public static void startExtensionElement( IBContentHandlerWrapper handler, String base ) throws SAXException
   {
      // A null base is still written as an attribute.
      handler.addAttribute( null, "base", "base", "xsd:string", base );
      handler.startElement( "http://www.w3.org/2001/XMLSchema", "extension", "xsd:extension" );
      handler.clearAttributes();

   }

   /**
    * ends creation of a xsd:extension element. To be called if and only if {@link #startExtensionElement(IBContentHandlerWrapper, String)} was called before.
    *
    * @param handler handler to use for element creation
    */
   public static void endExtensionElement( IBContentHandlerWrapper handler ) throws SAXException
   {
      handler.endElement();

   }

   /**
    * starts creation of a xsd:sequence element. The caller must close the xsd:sequence by calling {@link #endSequense(IBContentHandlerWrapper)}.
    *
    * @param handler handler to use for element creation
    * @param minOccurs the value for the minOccurs atribute
    * @param maxOccurs the value for the maxOccurs atribute
    */
   public static void startSequense( IBContentHandlerWrapper handler, String minOccurs, String maxOccurs ) throws SAXException
   {
      if ( !IBUtils.isEmpty( minOccurs ) )
      {
         handler.addAttribute( null, "minOccurs", "minOccurs", "xsd:string", minOccurs );
      }
      if ( !IBUtils.isEmpty( maxOccurs ) )
      {
         handler.addAttribute( null, "maxOccurs", "maxOccurs", "xsd:string", maxOccurs );
      }

      handler.startElement( "http://www.w3.org/2001/XMLSchema", "sequence", "xsd:sequence" );
      handler.clearAttributes();
   }

   /**
    * ends creation of a xsd:sequence element. To be called if and only if {@link #startSequense(IBContentHandlerWrapper, String, String)} was called before
    *
    * @param handler handler to use for element creation
    */
   public static void endSequense( IBContentHandlerWrapper handler ) throws SAXException
   {
      handler.endElement();
   }
}
