/*
 * Builds a SOAP 1.1 envelope by string concatenation, posts it over HttpURLConnection and reads
 * the named method's result text from the reply. A call runs in a fixed order: construct a Builder
 * with a service number, call setMethodName, add properties, then call getResponse. getResponse
 * blocks on the network.
 */
package com.support.parser;

import android.content.Context;
import android.preference.PreferenceManager;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The app's SOAP 1.1 client. A call goes to the web service that its number names: the address of
 * service N is the setting "serviceUrlN" (2 is the booking service).
 */
public class SoapHelper {
    public static final String NAMESPACE = "http://tempuri.org/";

    public static class Builder {
        private final String url;
        private String methodName;
        private boolean dotNet;
        private final StringBuilder properties = new StringBuilder();

        public Builder(int service, Context context) {
            // Read once per Builder, so a changed setting applies from the next call. An absent
            // setting gives an empty URL, and getResponse then throws MalformedURLException.
            url = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("serviceUrl" + service, "");
        }

        /** dotNet: the properties are in the method's namespace, as .NET services read them. */
        public Builder setMethodName(String name, boolean dotNet) {
            // Must come before addProperty, which reads dotNet as it writes each element.
            this.methodName = name;
            this.dotNet = dotNet;
            return this;
        }

        /** type is a PropertyInfo class constant; every value travels as its text. */
        public Builder addProperty(String name, Object value, Object type) {
            // Ampersands are escaped first so the & of &lt; and &gt; is not escaped again: a<b&c
            // becomes a&lt;b&amp;c. A null value is sent as the text null.
            properties.append('<').append(name).append(dotNet ? ">" : " xmlns=\"\">")
                    .append(String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
                            .replace(">", "&gt;"))
                    .append("</").append(name).append('>');
            return this;
        }

        /** Posts the call and returns the text of its MethodResult; an HTTP error or a fault throws. */
        public String getResponse() throws Exception {
            String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<" + methodName + " xmlns=\"" + NAMESPACE + "\">" + properties + "</" + methodName + ">"
                    + "</soap:Body></soap:Envelope>";
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // The action is the namespace followed by the method name, in quotes.
            con.setRequestProperty("SOAPAction", "\"" + NAMESPACE + methodName + "\"");
            con.getOutputStream().write(body.getBytes("UTF-8"));
            int code = con.getResponseCode();
            // Error statuses are read from the error stream, so a fault sent with status 500 can
            // still be reported.
            InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + code);
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document reply = factory.newDocumentBuilder().parse(in);
            NodeList fault = reply.getElementsByTagNameNS("*", "faultstring");
            // The fault is checked before the status, so its text takes precedence over a bare
            // HTTP error.
            if (fault.getLength() > 0) {
                throw new IOException("SOAP fault: " + fault.item(0).getTextContent());
            }
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            // Matched by local name in any namespace, for example GetJobStatusWithPriceResult. The
            // first match's text is returned, or an empty string if there is none.
            NodeList result = reply.getElementsByTagNameNS("*", methodName + "Result");
            return result.getLength() > 0 ? result.item(0).getTextContent() : "";
        }
    }
}
