package com.torrazo.ibolt.commons.xml;

import com.torrazo.ibolt.commons.exception.IBRTException;
import com.torrazo.ibolt.commons.lang.IBMutableVariant;
import com.torrazo.ibolt.commons.logging.IBLog;
import com.torrazo.ibolt.commons.logging.IBLogger;
import com.torrazo.ibolt.commons.util.IBStringUtils;
import com.torrazo.ibolt.commons.util.IBUtils;
import com.torrazo.ibolt.commons.xml.proprietary.IBDomBuilderFactory;
import com.torrazo.ibolt.commons.xml.proprietary.IBXmlSerializer;
import com.torrazo.ibolt.commons.xml.proprietary.IBXmlSerializerFactory;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Properties;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Static helper methods used to simplify the use of SAX parser.<br>
 * Methods provide validations and abilities not supported in Java's Utils classes.<br>
 * Methods :<br>
 * <ul>
 * <li>{@link #parseXmlSource(DefaultHandler, InputSource, String, Object, boolean, Object[][], Object[][])} parses an XML source according to given parameters.
 * <li>{@link #getSerializerHandler(String, Object)} returns SAX handler that can be used to create XML. The XML will be created according to passed
 * properties.
 * <li>{@link #getDOMBuilderHandler(Document, Node)} returns SAX handler that can be used to create a DOM tree from a SAX events stream.
 * </ul>
 *
 * @see {@link IBXmlUtils}
 */
public class IBSaxUtils
{
   private static IBLog sLog = IBLogger.getLog( IBSaxUtils.class );

   /**
    * parses an XML source according to default parameters
    *
    * @param handler one of DefaultHandler (Document |DTD | Content | Lexical | Entity | Error Handler implementations) used for processing parsed
    *           content
    * @param source InputSource on top of an XML text
    */
   public static void parseXmlSource( DefaultHandler handler, InputSource source )
   {
      // Null validation type, schema, namespace flag, features and properties make the private
      // overload use its defaults: no validation and namespace support off.
      parseXmlSource( handler, source, null, null, null, null, null );
   }

   /**
    * parses an XML source.
    *
    * @param handler one of DefaultHandler (Document |DTD | Content | Lexical | Entity | Error Handler implementations) used for processing parsed
    *           content
    * @param source InputSource on top of an XML text
    * @param validationType one of "schema", "dtd", "src" or "$NONE$" defining whether validation will be DTD, schema or no validation performed
    * @param schema optional String (can be xsd text or URI) | InputStream | InputSource | File | byte[] with schema (XSD) used for validation if neccessary
    */
   public static void parseXmlSource( DefaultHandler handler, InputSource source, String validationType, Object schema )
   {
      // Namespace support is left null, so it is off unless validationType is "schema" or "src",
      // which force it on.
      parseXmlSource( handler, source, validationType, schema, null, null, null );
   }

   /**
    * parses an XML source according to given parameters
    *
    * @param handler one of DefaultHandler (Document |DTD | Content | Lexical | Entity | Error Handler implementations) used for processing parsed
    *           content
    * @param source InputSource on top of an XML text
    * @param validationType one of "schema", "dtd", "src" or "$NONE$" defining whether validation will be DTD, schema or no validation performed
    * @param schema optional String (can be xsd text or URI) | InputStream | InputSource | File | byte[] with schema (XSD) used for validation if neccessary
    * @param nsAware should parser support xml namespaces or not
    * @param features SAXParserFactory features to set defined as an array of a rectangular 2-dim array of key-value pairs where the key is of String
    *           type and defines the name of a feature to be set (the name must be a valid XML schema feature name) and the value of ant type that will
    *           be converted to boolean value. The 2-dim array should be have one dimension that is greater or equal to 2 (ie. have one or more
    *           key-value pairs).<br>
    *           Failure to set a feature is logged and ignored.
    * @param parserProperties SAXParser properties to set defined as an array of a rectangular 2-dim array of key-value pairs where the key is of String
    *           type and defines the name of property to be set (the name must be a valid XML schema property name) and the value of ant type that will
    *           be used as is. The 2-dim array should be have one dimension that is greater or equal to 2 (ie. have one or more key-value pairs).<br>
    *           Failure to set a property is logged and ignored.
    */
   public static void parseXmlSource( DefaultHandler handler, InputSource source, String validationType, Object schema, boolean nsAware, Object[][] features, Object[][] parserProperties )
   {
      // Boxing the flag sends the call to the private overload, where null stands for "not given"
      // and becomes false.
      parseXmlSource( handler, source, validationType, schema, Boolean.valueOf( nsAware ), features, parserProperties );
   }

   /**
    * The order matters: arguments are checked before any parser is built, the schema type is
    * normalized, then validationType is defaulted. The caller's features are applied after the
    * built-in ones, so they can override them. All parser failures come back wrapped in
    * IBRTException.
    */
   private static void parseXmlSource( DefaultHandler handler, InputSource source, String validationType, Object schema, Boolean nsAware, Object[][] features, Object[][] parserProperties )
   {
      /* base parameter validations */
      if ( IBUtils.isEmpty( handler ) )
      {
         throw new IBRTException( -2, "DefaultHandler handler" );
      }

      if ( IBUtils.isEmpty( source ) )
      {
         throw new IBRTException( -2, "InputSource source" );
      }

      // Any schema type other than the four listed is rejected here, except byte[], which is
      // turned into a stream first.
      if ( schema != null && !( schema instanceof String ) && !( schema instanceof InputStream ) && !( schema instanceof InputSource ) && !( schema instanceof File ) )

      {
         if ( schema instanceof byte[] )
         {// convert to stream
            schema = new ByteArrayInputStream( (byte[]) schema );
         }
         else
         {
            throw new IBRTException( -1, "Object schema: String | InputStream | File | byte[]" );
         }
      }

      // An empty validationType passes this check and becomes "$NONE$" below; any other value
      // outside the four names is rejected, whatever its case.
      if ( !IBUtils.isEmpty( validationType ) && !"schema".equalsIgnoreCase( validationType ) && !"dtd".equalsIgnoreCase( validationType ) && !"src".equalsIgnoreCase( validationType ) && !"$NONE$".equalsIgnoreCase( validationType ) )

      {
         throw new IBRTException( -1, "String validationType" );
      }

      validationType = IBUtils.ntz( validationType, "$NONE$" );

      // With "schema" but no schema object, the parser still validates against XML Schema, taking
      // its schema from the document itself, the same as "src".
      if ( IBUtils.isEmpty( schema ) && "schema".equalsIgnoreCase( validationType ) )
      {
         validationType = "src";
      }

      if ( nsAware == null )
      {
         nsAware = Boolean.FALSE;
      }

      /* namespace support is needed for XML Schema usage by definition */
      if ( "schema".equalsIgnoreCase( validationType ) || "src".equalsIgnoreCase( validationType ) )
      {
         nsAware = Boolean.TRUE;
      }

      try
      {
         SAXParserFactory spf = SAXParserFactory.newInstance();
         // Every mode except "$NONE$" turns validation on, including "dtd".
         spf.setValidating( !"$NONE$".equalsIgnoreCase( validationType ) );

         try
         {
            // Parsers that do not know this feature throw; the failure is ignored so parsing still
            // goes ahead on them.
            spf.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
         }
         catch ( Exception ex )
         {/* ignore */}

         // A failure here is ignored too; because both features sit in one try, a failure on the
         // first one skips the second.
         try
         {
            // do not resolve external entities unless re-enabled through the features parameter
            spf.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            spf.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
         }
         catch ( Exception ex )
         {/* ignore */}

         spf.setNamespaceAware( nsAware.booleanValue() );

         /* set features to SAX parser factory */
         if ( features != null )
         {
            // Each row must have at least two cells, or an ArrayIndexOutOfBoundsException ends up
            // wrapped in IBRTException. Rows whose key is not a non-empty String are skipped.
            for ( int i = 0; i < features.length; i++ )
            {

               if ( features[i][0] instanceof String && !IBUtils.isEmpty( (String) features[i][0] ) )
               {
                  try
                  {
                     // This runs after the built-in feature settings, so a caller can turn
                     // external entities back on.
                     spf.setFeature( (String) features[i][0], IBUtils.toBoolean( features[i][1] ) );
                  }
                  catch ( Exception ex )
                  {
                     /* log any problem encountered while attempting to set feature */
                     if ( sLog.isErrorEnabled() )
                     {
                        sLog.error( new StringBuilder( "Failed to set feature '" ).append( (String) features[i][0] ).append( "' ['" ).append( features[i][1] ).append( "']" ).toString(), ex );
                     }
                  }
               }
            }
         }

         SAXParser parser = spf.newSAXParser();
         if ( "schema".equalsIgnoreCase( validationType ) || "src".equalsIgnoreCase( validationType ) )
         {
            // The schemaLanguage property must be set before schemaSource, since JAXP rejects
            // schemaSource when no language is set.
            parser.setProperty( "http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema" );
         }
         // With "src", schemaSource is never set, so the parser relies on schema locations given
         // in the document.
         if ( "schema".equalsIgnoreCase( validationType ) && schema != null )
         {
            parser.setProperty( "http://java.sun.com/xml/jaxp/properties/schemaSource", schema );
         }

         /* set properties to SAX parser */
         if ( parserProperties != null )
         {
            // Like features, each row needs at least two cells; a property that fails is logged
            // and skipped, and the parse still runs.
            for ( int i = 0; i < parserProperties.length; i++ )
            {
               if ( parserProperties[i][0] instanceof String && !IBUtils.isEmpty( (String) parserProperties[i][0] ) )
               {
                  try
                  {
                     parser.setProperty( (String) parserProperties[i][0], parserProperties[i][1] );
                  }
                  catch ( Exception ex )
                  {
                     /* log any problem encountered while attempting to set property */
                     if ( sLog.isErrorEnabled() )
                     {
                        sLog.error( new StringBuilder( "Failed to set property '" ).append( (String) parserProperties[i][0] ).append( "' ['" ).append( parserProperties[i][1] ).append( "']" ).toString(), ex );
                     }
                  }
               }
            }
         }

         // Parse the XML data.
         parser.parse( source, handler );
      }
      catch ( Exception ex )
      {
         throw new IBRTException( ex );
      }
   }

   /**
    * returns SAX handler that can be used to create XML. The XML will be created according to passed properties. Currently supported keys in the
    * properties are:<br>
    * <table border="1">
    * <tr>
    * <td width="23%" align="center"><b>Key</b></td>
    * <td width="77%" align="center"><b>Function</b></td>
    * </tr>
    * <tr>
    * <td width="23%">encoding</td>
    * <td width="77%">Sets target XML ecoding.</td>
    * </tr>
    * <tr>
    * <td width="23%">{http://xml.apache.org/xalan}indent-amount</td>
    * <td width="77%">Sets the indentation level on each output line e.g. for <code>setProperty("{http://xml.apache.org/xalan}indent-amount","2");</code>
    * each consecutive tag will be indented by 2 spaces. Defaults to 2.</td>
    * </tr>
    * </table>
    *
    * @param targetFile the XML file to which the XML will be written using a BUFFERED stream.<br>
    *           It's the client responcibility to create target file path.
    * @param outProps custom properties for output |<code>Properties</code> instance|2-dim array of String key value pairs (eg. {{name,value}, {name,value},...})
    *           where eacj name must be a string with non zero length
    * @return ContentHandler instance to which XML events should be issued to produce XML file
    */
   public static ContentHandler getSerializerHandler( String targetFile, Object outProps ) throws IBRTException
   {
      // An empty path is rejected before any file is created or truncated.
      if ( IBUtils.isEmpty( targetFile ) )
      {
         throw new IBRTException( -2, "String targetFile" );
      }

      try
      {
         // The file stream is handed to the serializer, which holds it; closeSerializerHandler
         // closes it.
         return getSerializerHandler( new BufferedOutputStream( new FileOutputStream( targetFile ) ), outProps );
      }
      catch ( Exception ex )
      {
         if ( IBXsltUtils.sLog.isErrorEnabled() )
         {
            IBXsltUtils.sLog.error( ex );
         }

         throw new IBRTException( ex );
      }
   }

   /**
    * returns SAX handler that can be used to create XML. The XML will be created according to passed properties. Currently supported keys in the
    * properties are:<br>
    * <table border="1">
    * <tr>
    * <td width="23%" align="center"><b>Key</b></td>
    * <td width="77%" align="center"><b>Function</b></td>
    * </tr>
    * <tr>
    * <td width="23%">encoding</td>
    * <td width="77%">Sets target XML ecoding.</td>
    * </tr>
    * <tr>
    * <td width="23%">{http://xml.apache.org/xalan}indent-amount</td>
    * <td width="77%">Sets the indentation level on each output line e.g. for <code>setProperty("{http://xml.apache.org/xalan}indent-amount","2");</code>
    * each consecutive tag will be indented by 2 spaces. Defaults to 2.</td>
    * </tr>
    * </table>
    *
    * @param targetStream the stream to which the XML will be written.
    * @param outProps custom properties for output |<code>Properties</code> instance|2-dim array of String key-value pairs (eg. {{name,value},
    *           {name,value},...}) where each name must be a string with non zero length
    * @return ContentHandler instance to which XML events should be issued to produce XML file
    */
   public static ContentHandler getSerializerHandler( OutputStream targetStream, Object outProps ) throws IBRTException
   {
      // The message names targetFile even though it is the stream that is null.
      if ( targetStream == null )
      {
         throw new IBRTException( -2, "String targetFile" );
      }

      IBXmlSerializer serializerToXML = IBXmlSerializerFactory.getXMLSerializer();

      /* get properties */
      String encoding = null;
      // The output format is set only when outProps is given. The indent default of "2" is applied
      // only when outProps has at least one pair.
      if ( outProps != null )
      {
         Properties props = new Properties();
         String[][] parameters = IBStringUtils.get2DimArrayFromVar( new IBMutableVariant( outProps ) );

         if ( !IBUtils.isEmpty( parameters ) )
         {
            for ( int i = 0; i < parameters.length; i++ )
            {
               props.setProperty( parameters[i][0], parameters[i][1] );
            }

            if ( props.getProperty( "{http://xml.apache.org/xalan}indent-amount" ) == null )
            {
               props.setProperty( "{http://xml.apache.org/xalan}indent-amount", "2" );
            }

            encoding = props.getProperty( "encoding" );
         }
         serializerToXML.setOutputFormat( props );
      }

      // With an encoding, output goes through a Writer in that charset, so the encoding the
      // serializer declares and the bytes it writes agree. Without one, the raw stream is used and
      // the serializer picks its own encoding.
      if ( !IBUtils.isEmpty( encoding ) )
      {
         serializerToXML.setEncoding( encoding );
         BufferedWriter writer = null;

         try
         {
            writer = new BufferedWriter( new OutputStreamWriter( targetStream, encoding ) );
         }
         catch ( UnsupportedEncodingException ex )
         {
            if ( IBXsltUtils.sLog.isErrorEnabled() ) IBXsltUtils.sLog.error( "getSerializerHandler()", ex );
            // An unknown charset name becomes error code -12, and no handler is returned.
            throw new IBRTException( -12, ex );
         }
         serializerToXML.setWriter( writer );
      }
      else
      {
         serializerToXML.setOutputStream( targetStream );
      }

      return serializerToXML;
   }

   /**
    * handler will be closed and all resources released.
    *
    * @param handler to be closed IMPORTANT : as part as streams closing - closes underlying content handler too(if supports closing).
    */
   public static void closeSerializerHandler( ContentHandler handler )
   {
      try
      {
         // A wrapper is unwrapped first, so the serializer that owns the streams is the one
         // closed.
         if ( handler instanceof IBContentHandlerWrapper )
         {
            IBContentHandlerWrapper wrapper = (IBContentHandlerWrapper) handler;
            handler = wrapper.getWrappedHandler();
         }

         if ( handler instanceof IBXmlSerializer )
         {
            IBXmlSerializer serializer = (IBXmlSerializer) handler;

            // The writer is closed before the stream so its buffered characters are flushed. Each
            // close has its own try, so one failure does not stop the others.
            try
            {
               Writer writer = serializer.getWriter();
               if ( writer != null )
               {
                  writer.close();
               }
            }
            catch ( Exception ex )
            {}

            try
            {
               OutputStream os = serializer.getOutputStream();
               if ( os != null )
               {
                  os.close();
               }
            }
            catch ( Exception ex )
            {}

            // must be always last
            try
            {
               // The serializer itself is closed only after the streams it writes to are closed.
               serializer.close();
            }
            catch ( Exception ex )
            {}
         }
      }
      catch ( Exception ex )
      {}
   }

   /**
    * returns SAX handler that can be used to create a DOM tree from a SAX events stream. The DOM tree will be added to the document element of the passed
    * document.
    *
    * @param document the document to built Nodes for
    * @return ContentHandler instance to which SAX event will be issued to produce DOM tree
    */
   public static ContentHandler getDOMBuilderHandler( Document document )
   {
      return getDOMBuilderHandler( document, null );
   }

   /**
    * returns SAX handler that can be used to create a DOM tree from a SAX events stream. The DOM tree will be added to currentNode of the passed document.
    *
    * @param document the document to built Nodes for
    * @param currentNode The node to which nodes should be appended, the document element if null
    * @return ContentHandler instance to which SAX event will be issued to produce DOM tree
    */
   public static ContentHandler getDOMBuilderHandler( Document document, Node currentNode )
   {
      if ( document == null )
      {
         throw new IBRTException( -2, "Document document" );
      }

      if ( currentNode == null )
      {
         // With no node given, nodes are appended under the document element; an empty document
         // has none, so null is passed on.
         currentNode = document.getDocumentElement();
      }
      return IBDomBuilderFactory.getDOMBuilder( document, currentNode );
   }
}
