// Stand-in for the taxi firm's booking web service, which can't be had here: a small SOAP 1.1
// server over its own JSON data file (an array of bookings), written from the app's calls. It
// reads the file on every call, so a status, driver status or fare edited there is what the next
// call sees. Reviews are appended, one JSON a line, to reviews.jsonl beside the data file.
// Start: java -cp <classes and gson> bookingservice.BookingService PORT DATAFILE
package bookingservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class BookingService {
    private final Path dataFile;
    private final HttpServer server;

    public BookingService(int port, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BookingService service = new BookingService(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Booking service stand-in on http://localhost:" + service.port() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document call = factory.newDocumentBuilder().parse(exchange.getRequestBody());
            Node method = call.getElementsByTagNameNS("*", "Body").item(0).getFirstChild();
            while (!(method instanceof Element)) {
                method = method.getNextSibling();
            }
            Map<String, String> args = new HashMap<>();
            for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    args.put(n.getLocalName(), n.getTextContent());
                }
            }
            String name = method.getLocalName();
            body = "<" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>"
                    + escape(answer(name, args)) + "</" + name + "Result></" + name + "Response>";
        } catch (Exception e) {
            code = 500;
            body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
        }
        byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(code, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private String answer(String method, Map<String, String> args) throws IOException {
        JsonArray bookings = JsonParser.parseString(Files.readString(dataFile)).getAsJsonArray();
        switch (method) {
            case "GetBookingsData": {
                JsonObject customer = JsonParser.parseString(args.get("jsonString")).getAsJsonObject();
                JsonArray found = new JsonArray();
                for (JsonElement booking : bookings) {
                    JsonObject b = booking.getAsJsonObject();
                    if (same(b, "CustomerEmail", customer, "Email")
                            || same(b, "CustomerMobileNo", customer, "PhoneNo")) {
                        found.add(b);
                    }
                }
                return found.toString();
            }
            case "GetJobStatusWithPrice":
                for (JsonElement booking : bookings) {
                    JsonObject b = booking.getAsJsonObject();
                    if (text(b, "Id").equals(args.get("refNo"))) {
                        JsonObject status = new JsonObject();
                        status.addProperty("BookingStatus", text(b, "StatusName"));
                        status.addProperty("Fares", text(b, "FareRate"));
                        status.addProperty("DriverStatus", text(b, "DriverStatus"));
                        status.addProperty("Listener", text(b, "Listener"));
                        return status.toString();
                    }
                }
                return "";
            case "SaveCustomerReviews":
                Files.writeString(dataFile.resolveSibling("reviews.jsonl"), args.get("jsonString") + "\n",
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return "Review saved";
            default:
                throw new IllegalArgumentException("No such method: " + method);
        }
    }

    private static boolean same(JsonObject booking, String key, JsonObject customer, String customerKey) {
        String value = text(customer, customerKey);
        return !value.isEmpty() && value.equals(text(booking, key));
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
