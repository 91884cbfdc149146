// Stands in for the ksoap2 library's org.ksoap2.serialization.SoapSerializationEnvelope (not served by any registry here).
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Writes a SoapObject request as a SOAP 1.1 envelope and reads the reply body back into bodyIn.
 * With dotNet the parameters take the method's namespace, as .NET services expect.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public boolean dotNet;
    private final Map<Class<?>, Marshal> writers = new HashMap<Class<?>, Marshal>();
    private final Map<String, Marshal> readers = new HashMap<String, Marshal>();

    public SoapSerializationEnvelope(int version) {
        // Only VER11 is accepted in this stub, unlike ksoap2, which also takes SOAP 1.0 and 1.2
        // (VER10, VER12).
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public void addMapping(String namespace, String name, Class<?> clazz, Marshal marshal) {
        writers.put(clazz, marshal);
        readers.put(namespace + "#" + name, marshal);
    }

    /** The request document, UTF-8. */
    public byte[] createRequestData() {
        SoapObject body = (SoapObject) bodyOut;
        String tag = dotNet ? body.name : "n0:" + body.name;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV)
                .append("\" xmlns:i=\"").append(XSI).append("\"><soap:Body>")
                .append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(body.namespace)).append("\">");
        for (PropertyInfo p : body.properties) {
            if (p.value == null) {
                xml.append('<').append(p.name).append(" i:nil=\"true\" />");
                continue;
            }
            Marshal m = writers.get(p.value.getClass());
            String text = m != null ? m.writeInstance(p.value) : String.valueOf(p.value);
            xml.append('<').append(p.name).append('>').append(escape(text))
                    .append("</").append(p.name).append('>');
        }
        xml.append("</").append(tag).append("></soap:Body></soap:Envelope>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Reads a reply: bodyIn becomes the body's first element as a SoapObject, or a SoapFault. */
    public void parseResponse(InputStream in) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            doc = builder.parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("unreadable SOAP reply: " + e.getMessage(), e);
        }
        Element body = child(doc.getDocumentElement(), "Body");
        Element first = body == null ? null : child(body, null);
        if (first == null) {
            throw new IOException("SOAP reply has no body content");
        }
        if (ENV.equals(first.getNamespaceURI()) && "Fault".equals(first.getLocalName())) {
            Element code = child(first, "faultcode");
            Element text = child(first, "faultstring");
            bodyIn = new SoapFault(code == null ? null : code.getTextContent(),
                    text == null ? null : text.getTextContent());
        } else {
            bodyIn = read(first);
        }
    }

    private SoapObject read(Element element) {
        SoapObject result = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element e = (Element) n;
                result.addProperty(e.getLocalName(), child(e, null) != null ? read(e) : value(e));
            }
        }
        return result;
    }

    /** Element text, or the registered Marshal's reading of it when xsi:type names one. */
    private Object value(Element e) {
        String type = e.getAttributeNS(XSI, "type");
        int colon = type.indexOf(':');
        Marshal m = type.isEmpty() ? null : readers.get(
                e.lookupNamespaceURI(colon < 0 ? null : type.substring(0, colon)) + "#" + type.substring(colon + 1));
        // Untyped leaf text comes back as a plain String here, unlike ksoap2, which wraps it in a
        // SoapPrimitive.
        return m != null ? m.readInstance(e.getTextContent()) : e.getTextContent();
    }

    /** First child element with that local name (any name when null). */
    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
