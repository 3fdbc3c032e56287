package mirerix.service.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import mirerix.MirerixException;
import mirerix.proxy.ProxyBinding;
import mirerix.proxy.ksoap.IMirerixProxy;
import mirerix.security.Cryptography;
import stubs.service.MirerixServiceStandIn;

/**
 * StubManager against the MIRERIX service stand-in on a free local port: the licence check
 * (Mirerix.getDaysLeft) is refused, and SOAP faults reach the caller as messages.
 */
public class StubManagerTest
{
  private MirerixServiceStandIn service;

  @Before
  public void start() throws Exception
  {
    service = MirerixServiceStandIn.start(0, "/app/services");
    // as Global.init does with -Dmirerix.service.url=...
    StubManager.ServiceUrl = service.url();
    unbind();
  }

  @After
  public void stop() throws Exception
  {
    unbind();
    service.stop();
  }

  /** Forgets the binding that lazyStub keeps in private static fields. */
  private static void unbind() throws Exception
  {
    for ( String name : new String[] { "proxyBind", "MirerixStub" } ) {
      Field f = StubManager.class.getDeclaredField(name);
      f.setAccessible(true);
      f.set(null, null);
    }
  }

  @Test
  public void licenceRefusalEndsTheBind() throws Exception
  {
    for ( int call = 1; call <= 2; call++ ) { // a refused bind is checked again, not reused
      try {
        StubManager.getMirerixStub();
        fail("the stand-in refuses the licence, call " + call);
      } catch ( MirerixException e ) {
        assertEquals("The service license has expired. Please contact the service vendor to update license.", e.getMessage());
      }
    }
    String request = service.lastRequest();
    assertTrue(request, request.matches("(?s).*<(\\w+:)?Envelope\\b.*<(\\w+:)?Body>\\s*<(\\w+:)?getDaysLeft\\b.*"));
  }

  @Test
  public void faultStringBecomesTheMessage() throws Exception
  {
    ProxyBinding bind = new ProxyBinding(service.url(), false);
    bind.setProxy(ProxyBinding.PROXY.KSOAP);
    IMirerixProxy stub = (IMirerixProxy) bind.getStubInstance("Mirerix", false);
    try {
      StubManager.getServiceInfo(stub);
      fail("getInfo is not offered by the stand-in");
    } catch ( MirerixException e ) {
      assertEquals("Mirerix.getInfo is not offered by the MIRERIX service stand-in", e.getMessage());
    }
  }

  @Test
  public void connectStringIsEncryptedWithTheGivenKey() throws Exception
  {
    StubManager.USERNAME = "ann";
    StubManager.PASSWORD = "pw";
    try {
      String enc = StubManager.getConnectString("our-key");
      assertTrue(new Cryptography("our-key").decrypt(enc).contains("username=ann"));
    } finally {
      StubManager.USERNAME = null;
      StubManager.PASSWORD = null;
    }
  }
}
