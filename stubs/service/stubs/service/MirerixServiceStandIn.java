/*
 * Stand-in for the MIRERIX web service, which cannot be had here. A short desktop program on the
 * JDK's HTTP server, written from this project's callers (StubManager, SoapSocket, Tunneler), that
 * answers the SOAP 1.1 operations they reach before or without the licence check.
 * The licence check always refuses: Mirerix.getDaysLeft answers 0, so the client reports that the
 * service licence has expired. There is no setting, key or date that makes it pass.
 * Usage: java stubs.service.MirerixServiceStandIn PORT [BASE_PATH]   (BASE_PATH defaults to /app/services)
 */
package stubs.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class MirerixServiceStandIn {
  static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

  private final HttpServer server_;
  private final String base_;
  private final Set<String> logins_ = ConcurrentHashMap.newKeySet();
  private final SecureRandom random_ = new SecureRandom();
  private volatile String lastRequest_ = null;

  /** A SOAP fault to send back: faultcode and faultstring. */
  private static final class Fault extends Exception {
    final String code;
    Fault(String code, String message) { super(message); this.code = code; }
  }

  private MirerixServiceStandIn(int port, String base) throws IOException {
    base_ = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    server_ = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server_.createContext(base_ + "/", this::handle);
  }

  /** Starts the stand-in on 127.0.0.1:port (0 picks a free port) under the given base path. */
  public static MirerixServiceStandIn start(int port, String base) throws IOException {
    MirerixServiceStandIn s = new MirerixServiceStandIn(port, base);
    s.server_.start();
    return s;
  }

  public void stop() { server_.stop(0); }

  public int port() { return server_.getAddress().getPort(); }

  /** The service URL a client is pointed at, e.g. http://127.0.0.1:8080/app/services */
  public String url() { return "http://127.0.0.1:" + port() + base_; }

  /** The body of the last SOAP request received, or null. */
  public String lastRequest() { return lastRequest_; }

  public static void main(String[] args) throws IOException {
    if (args.length < 1) {
      System.err.println("usage: java stubs.service.MirerixServiceStandIn PORT [BASE_PATH]");
      System.exit(2);
    }
    MirerixServiceStandIn s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "/app/services");
    System.out.println("MIRERIX service stand-in at " + s.url() + " (licence check always refuses)");
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      // Route on the path only: the client posts to {base}/{Name}?WSDL/{Name}?WSDL
      String rest = ex.getRequestURI().getPath().substring(base_.length() + 1);
      String service = rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
      if ("GET".equals(ex.getRequestMethod())) {
        if ("Mirerix".equals(service))
          send(ex, 200, "<definitions name=\"Mirerix\"/>");
        else
          send(ex, 404, "no such service: " + service);
        return;
      }
      byte[] body = readAll(ex.getRequestBody());
      lastRequest_ = new String(body, StandardCharsets.UTF_8);
      String op = "?";
      try {
        Element call = firstBodyElement(body);
        op = call.getLocalName();
        Map<String, String> params = new HashMap<>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
          if (n.getNodeType() == Node.ELEMENT_NODE) params.put(n.getLocalName(), n.getTextContent());
        String result = answer(service, op, params);
        send(ex, 200, envelope("<" + op + "Response>"
            + (result == null ? "" : "<result>" + escape(result) + "</result>") + "</" + op + "Response>"));
      } catch (Fault f) {
        send(ex, 500, envelope("<soap:Fault><faultcode>soap:" + f.code + "</faultcode><faultstring>"
            + escape(f.getMessage()) + "</faultstring></soap:Fault>"));
      }
    } catch (RuntimeException e) {
      send(ex, 500, envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
          + escape(String.valueOf(e)) + "</faultstring></soap:Fault>"));
    }
  }

  /** The result text of one operation, or null for none (void, or nothing yet). */
  private String answer(String service, String op, Map<String, String> p) throws Fault {
    switch (service + "." + op) {
      case "Mirerix.getDaysLeft":      return "0";   // licence check: always refused
      case "Mirerix.getProductName":   return "MIRERIX service stand-in";
      case "Mirerix.getMajorVersion":  return "1";
      case "Mirerix.getMinorVersion":
      case "Mirerix.getReleaseNumber":
      case "Mirerix.getBuildNumber":   return "0";
      case "Mirerix.isWSSEnabled":     return "0";
      case "Account.login": {
        byte[] id = new byte[16];
        random_.nextBytes(id);
        String b64 = Base64.getEncoder().encodeToString(id);
        logins_.add(b64);
        return b64;
      }
      case "Account.isLogged":         return logins_.contains(id(p)) ? "1" : "0";
      case "Account.logout":           return logins_.remove(id(p)) ? "1" : "0";
      default: break;
    }
    if ("Socket".equals(service)) {
      if (!logins_.contains(id(p)))
        throw new Fault("Client", "Socket." + op + ": not logged in");
      switch (op) {
        // No peer is ever waiting: getRequest and readData give no bytes, which the client polls again.
        case "getRequest":
        case "readData":      return "";
        case "isConnected":
        case "disconnect":    return "0";
        case "setTimeout":
        case "closeRead":
        case "closeWrite":    return null;
        case "writeData":     throw new Fault("Server", "Socket.writeData: no peer is connected");
        default: break;
      }
    }
    throw new Fault("Server", service + "." + op + " is not offered by the MIRERIX service stand-in");
  }

  private static String id(Map<String, String> p) {
    String s = p.get("id");
    return s == null ? "" : s.replaceAll("\\s", "");
  }

  private static Element firstBodyElement(byte[] body) throws Fault {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      f.setExpandEntityReferences(false);
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      javax.xml.parsers.DocumentBuilder db = f.newDocumentBuilder();
      db.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());   // report by fault, not on stderr
      Node b = db.parse(new ByteArrayInputStream(body))
          .getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
      for (Node n = b == null ? null : b.getFirstChild(); n != null; n = n.getNextSibling())
        if (n.getNodeType() == Node.ELEMENT_NODE) return (Element) n;
    } catch (Exception e) {
      throw new Fault("Client", "Unreadable SOAP request: " + e.getMessage());
    }
    throw new Fault("Client", "No operation in the SOAP body");
  }

  private static String envelope(String inBody) {
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body>"
        + inBody + "</soap:Body></soap:Envelope>";
  }

  static String escape(String s) {
    StringBuilder b = new StringBuilder(s.length());
    for (char c : s.toCharArray()) {
      switch (c) {
        case '&': b.append("&amp;"); break;
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '"': b.append("&quot;"); break;
        case '\'': b.append("&apos;"); break;
        default: b.append(c);
      }
    }
    return b.toString();
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    return out.toByteArray();
  }

  private static void send(HttpExchange ex, int status, String text) throws IOException {
    byte[] b = text.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
    ex.sendResponseHeaders(status, b.length);
    try (OutputStream o = ex.getResponseBody()) { o.write(b); }
  }
}
