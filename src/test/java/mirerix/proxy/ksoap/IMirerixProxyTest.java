package mirerix.proxy.ksoap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import mirerix.proxy.ProxyBinding;

/** An array result with several elements comes back whole. */
public class IMirerixProxyTest
{
  @Test
  public void getEndpointsReturnsEveryResult() throws Exception
  {
    final String[] request = new String[1];
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/services/", ex -> {
      ByteArrayOutputStream in = new ByteArrayOutputStream();
      InputStream body = ex.getRequestBody();
      for ( int c; (c = body.read()) >= 0; ) in.write(c);
      request[0] = new String(in.toByteArray(), StandardCharsets.UTF_8);
      byte[] reply = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
          + "<getEndpointsResponse><result>IAccount</result><result>IQuery</result><result>IFile &amp; more</result>"
          + "</getEndpointsResponse></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(200, reply.length);
      try ( OutputStream out = ex.getResponseBody() ) { out.write(reply); }
    });
    server.start();
    try {
      ProxyBinding bind = new ProxyBinding("http://127.0.0.1:" + server.getAddress().getPort() + "/services", false);
      bind.setProxy(ProxyBinding.PROXY.KSOAP);
      IMirerixProxy stub = (IMirerixProxy) bind.getStubInstance("Mirerix", false);
      assertArrayEquals(new String[] { "IAccount", "IQuery", "IFile & more" }, stub.getEndpoints());
      assertTrue(request[0], request[0].contains("getEndpoints"));
    } finally {
      server.stop(0);
    }
  }
}
