/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.bali.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class Dom4j {
    public static Document readDocument(InputStream stream) {
        try {
            return new SAXReader().read(stream);
        } catch (DocumentException e) {
            throw new IllegalArgumentException("Unable to read XML", e);
        }
    }

    public static void writeDocument(Document doc, boolean prettyPrint, OutputStream stream) {
        OutputFormat format = prettyPrint ? OutputFormat.createPrettyPrint() : OutputFormat.createCompactFormat();
        format.setEncoding("UTF-8");
        try {
            XMLWriter writer = new XMLWriter(stream, format);
            writer.write(doc);
            writer.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
