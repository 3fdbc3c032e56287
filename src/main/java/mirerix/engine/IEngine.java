package mirerix.engine;

/**
 * Constants only. All are compile-time constants, so callers inline them and must be recompiled
 * when a value changes. APPSERVER_OTHER shares the value 0 with APPSERVER_WEBLOGIC, so code cannot
 * tell the two apart.
 */
public interface IEngine {

  /** APPSERVER_WEBLOGIC Application server type code */
  public static final int APPSERVER_WEBLOGIC = 0;

  /** APPSERVER_WEBSPHERE Application server type code */
  public static final int APPSERVER_WEBSPHERE = 1;

  /** APPSERVER_TOMCAT Application server type code */
  public static final int APPSERVER_TOMCAT = 2;

  /** APPSERVER_OTHER Application server type code */
  public static final int APPSERVER_OTHER = APPSERVER_WEBLOGIC;

  /** DEFAULT_TUNNEL_HOST Default tunnel host */
  public static final String DEFAULT_TUNNEL_HOST = "localhost";

  /** DEFAULT_PEER_TUNNEL_PORT_PLAIN Default plain peer tunnel port */
  public static final int DEFAULT_PEER_TUNNEL_PORT_PLAIN = 6660;

  /** DEFAULT_PEER_TUNNEL_PORT_SECURE Default secure peer tunnel port */
  public static final int DEFAULT_PEER_TUNNEL_PORT_SECURE = 6661;

  /** DEFAULT_SOAP_TUNNEL_PORT Default SOAP tunnel port */
  public static final int DEFAULT_SOAP_TUNNEL_PORT = 6662;

  /** MAPPER_DIR Mapper directory name */
  public static final String MAPPER_DIR = "mappers";

  /** REPORT_DIR Report directory name */
  public static final String REPORT_DIR = "reports";

  /** SECURITY_FILE Security properties file name */
  public static final String SECURITY_FILE = "Security.properties";

}
