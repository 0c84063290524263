package com.torrazo.ibolt.commons.xml.proprietary;

import java.io.OutputStream;
import java.io.Writer;
import java.util.Properties;

import org.xml.sax.ContentHandler;

/**
 * A SAX handler that writes the events it receives as XML text to a Writer or an OutputStream.
 */
public interface IBXmlSerializer extends ContentHandler {
  /**
   * Set the format, encoding and target before the first SAX event, since events are written out
   * as they arrive.
   */
  public void setOutputFormat(Properties props);

  public void setEncoding(String encoding);

  public Writer getWriter();

  public void setWriter(Writer writer);

  public OutputStream getOutputStream();

  public void setOutputStream(OutputStream out);

  public void close();
}
