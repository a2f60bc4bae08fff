/*
 * Stand-in for the SOAP library the app was written against (no registry serves it): posts a
 * SOAP 1.1 envelope over HTTP and parses the reply's Body into envelope.bodyIn. A failed
 * connection, an HTTP error or a SOAP fault throws, as the callers expect.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws Exception {
        SoapObject request = (SoapObject) envelope.bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(SOAP_NS).append("\"><soap:Body>")
                .append('<').append(request.getName()).append(" xmlns=\"").append(escape(request.getNamespace())).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.getPropertyName(i);
            // Values go out as String.valueOf text, so a nested SoapObject is not written as child
            // elements as ksoap2 would.
            xml.append('<').append(name).append('>').append(escape(String.valueOf(request.getProperty(i))))
                    .append("</").append(name).append('>');
        }
        xml.append("</").append(request.getName()).append("></soap:Body></soap:Envelope>");
        byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Any status but 200 throws here before the body is read, so a fault sent with HTTP
            // 500 arrives as this IOException, not as ksoap2's SoapFault.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Node soapBody = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(SOAP_NS, "Body").item(0);
                Element response = firstElement(soapBody);
                if (response == null || "Fault".equals(response.getLocalName())) {
                    throw new IOException("SOAP fault from " + url);
                }
                SoapObject result = new SoapObject(response.getNamespaceURI(), response.getLocalName());
                // Only direct children are kept, each as its whole text, where ksoap2 would keep
                // nested elements as child SoapObjects.
                for (Element e = firstElement(response); e != null; e = nextElement(e)) {
                    String text = e.getTextContent();
                    result.addProperty(e.getLocalName(), text.length() == 0 ? "anyType{}" : text);
                }
                envelope.bodyIn = result;
            }
        } finally {
            connection.disconnect();
        }
    }

    private static Element firstElement(Node parent) {
        return parent == null ? null : nextSibling(parent.getFirstChild());
    }

    private static Element nextElement(Node node) {
        return nextSibling(node.getNextSibling());
    }

    private static Element nextSibling(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
