package mirerix.engine;

/**
 * Property keys, file names and defaults. USER_HOME and TMP_DIR are read from the JVM once, when
 * the interface is initialized, so later System.setProperty calls are not seen. Every other field
 * is a compile-time constant that callers inline.
 */
public interface SYSPROPS {

  /** SYSTEM_USER Implied standard internal property name-value pairs */
  public static final String SYSTEM_USER = "system";

  /** SYSTEM_PROPERTIES Implied standard internal property name-value pairs */
  public static final String SYSTEM_PROPERTIES = "System.properties";

  /** HOST_FILE Implied standard internal property name-value pairs */
  public static final String HOST_FILE = "Host.properties";

  /** CONNECTION_PROPERTIES Implied standard internal property name-value pairs */
  public static final String CONNECTION_PROPERTIES = "Connection.properties";

  /** PRODUCT_PROPERTIES Implied standard internal property name-value pairs */
  public static final String PRODUCT_PROPERTIES = "Product.properties";

  /** DEFAULT_FETCH_SIZE Implied standard internal property name-value pairs */
  public static final int DEFAULT_FETCH_SIZE = 100;

  /** SYSPROP_IS_INSTALLED Implied standard internal property name-value pairs */
  public static final String SYSPROP_IS_INSTALLED = "is.installed";

  /** SYSPROP_PRODUCT_NAME Implied standard internal property name-value pairs */
  public static final String SYSPROP_PRODUCT_NAME = "product.name";

  /** SYSPROP_DATA_DIR Implied standard internal property name-value pairs */
  public static final String SYSPROP_DATA_DIR = "dir.data";

  /** SYSPROP_SERIAL_NUMBER Implied standard internal property name-value pairs */
  public static final String SYSPROP_SERIAL_NUMBER = "serial.number";

  /** SYSPROP_USER_LICENSED Implied standard internal property name-value pairs */
  public static final String SYSPROP_USER_LICENSED = "user.licensed";

  /** SYSPROP_DATE_INSTALLED Implied standard internal property name-value pairs */
  public static final String SYSPROP_DATE_INSTALLED = "date.installed";

  /** SYSPROP_DATE_LICENSED Implied standard internal property name-value pairs */
  public static final String SYSPROP_DATE_LICENSED = "date.licensed";

  /** SYSPROP_TIMESTAMP Implied standard internal property name-value pairs */
  public static final String SYSPROP_TIMESTAMP = "timestamp";

  /** SYSPROP_DAYS_VALID Implied standard internal property name-value pairs */
  public static final String SYSPROP_DAYS_VALID = "days.valid";

  /** SYSPROP_SMTP_USER Implied standard internal property name-value pairs */
  public static final String SYSPROP_SMTP_USER = "smtp.username";

  /** SYSPROP_SMTP_PASSWORD Implied standard internal property name-value pairs */
  public static final String SYSPROP_SMTP_PASSWORD = "smtp.password";

  /** SYSPROP_SMTP_HOST Implied standard internal property name-value pairs */
  public static final String SYSPROP_SMTP_HOST = "smtp.host";

  /** SYSPROP_SMTP_PORT Implied standard internal property name-value pairs */
  public static final String SYSPROP_SMTP_PORT = "smtp.port";

  /** SYSPROP_SMTP_SECURE Implied standard internal property name-value pairs */
  public static final String SYSPROP_SMTP_SECURE = "smtp.secure";

  /** PAYMENT_CATEGORY__MIRERIX_SUBSCRIPTION Implied standard internal property name-value pairs */
  public static final String PAYMENT_CATEGORY__MIRERIX_SUBSCRIPTION = "subscription";

  /** PAYMENT_CATEGORY__MIRERIX_ONE_MONTH Implied standard internal property name-value pairs */
  public static final String PAYMENT_CATEGORY__MIRERIX_ONE_MONTH = "one-month";

  /** String [] SYSPROPS Implied standard internal property name-value pairs */
  public static final String[] SYSPROPS = { SYSPROP_TIMESTAMP, "endpoints.ws-secured", "smtp.username",
      "smtp.password", "smtp.host", "smtp.port", "smtp.secure", "tunnel.host", "tunnel.port.normal",
      "tunnel.port.secure", "tunnel.port.soap", "javax.xml.soap.MessageFactory", "javax.xml.soap.SOAPFactory",
      "javax.xml.soap.SOAPConnectionFactory", "log.http", "log.debug", "log.system", "soap.address" };

  /** SYSPROP_DEMO_VERSION Implied standard internal property name-value pairs */
  public static final String SYSPROP_DEMO_VERSION = "version.demo";

  /** SYSPROP_VERSION_BUILD Implied standard internal property name-value pairs */
  public static final String SYSPROP_VERSION_BUILD = "version.build";

  /** SYSPROP_VERSION_DATE Implied standard internal property name-value pairs */
  public static final String SYSPROP_VERSION_DATE = "version.date";

  /** SYSPROP_VERSION_DEMO Implied standard internal property name-value pairs */
  public static final String SYSPROP_VERSION_DEMO = "version.demo";

  /** SYSPROP_VERSION_MAJOR Implied standard internal property name-value pairs */
  public static final String SYSPROP_VERSION_MAJOR = "version.major";

  /** SYSPROP_VERSION_MINOR Implied standard internal property name-value pairs */
  public static final String SYSPROP_VERSION_MINOR = "version.minor";

  /** SYSPROP_VERSION_RELEASE Implied standard internal property name-value pairs */
  public static final String SYSPROP_VERSION_RELEASE = "version.release";

  /** SYSPROP_VERSION_NAME Implied standard internal property name-value pairs */
  public static final String SYSPROP_VERSION_NAME = "version.name";

  /** SYSPROP_SOAP_ADDRESS Implied standard internal property name-value pairs */
  public static final String SYSPROP_SOAP_ADDRESS = "soap.address";

  /** SYSPROP_SERVICE_ENDPOINTS Implied standard internal property name-value pairs */
  public static final String SYSPROP_SERVICE_ENDPOINTS = "service.endpoints";

  /** SYSPROP_SERVICE_INSTANCE Implied standard internal property name-value pairs */
  public static final String SYSPROP_SERVICE_INSTANCE = "service.instance";

  /** SYSPROP_SERVICE_USERS Implied standard internal property name-value pairs */
  public static final String SYSPROP_SERVICE_USERS = "service.users";

  /** SYSPROP_WSS_ENDPOINTS Implied standard internal property name-value pairs */
  public static final String SYSPROP_WSS_ENDPOINTS = "endpoints.ws-secured";

  /** SYSPROP_TUNNEL_HOST Implied standard internal property name-value pairs */
  public static final String SYSPROP_TUNNEL_HOST = "tunnel.host";

  /** SYSPROP_TUNNEL_PORT Implied standard internal property name-value pairs */
  public static final String SYSPROP_TUNNEL_PORT = "tunnel.port.normal";

  /** SYSPROP_TUNNEL_SPORT Implied standard internal property name-value pairs */
  public static final String SYSPROP_TUNNEL_SPORT = "tunnel.port.secure";

  /** SYSPROP_TUNNEL_SOAP Implied standard internal property name-value pairs */
  public static final String SYSPROP_TUNNEL_SOAP = "tunnel.port.soap";

  /** PROTOCOL_PEER Implied standard internal property name-value pairs */
  public static final String PROTOCOL_PEER = "PEER";

  /** PROTOCOL_SOAP Implied standard internal property name-value pairs */
  public static final String PROTOCOL_SOAP = "SOAP";

  /** SYSPROP_SOAP_MESSAGE_FACTORY Implied standard internal property name-value pairs */
  public static final String SYSPROP_SOAP_MESSAGE_FACTORY = "javax.xml.soap.MessageFactory";

  /** SYSPROP_SOAP_FACTORY Implied standard internal property name-value pairs */
  public static final String SYSPROP_SOAP_FACTORY = "javax.xml.soap.SOAPFactory";

  /** SYSPROP_SOAP_CONNECTION_FACTORY Implied standard internal property name-value pairs */
  public static final String SYSPROP_SOAP_CONNECTION_FACTORY = "javax.xml.soap.SOAPConnectionFactory";

  /** USER_HOME Implied standard internal property name-value pairs */
  public static final String USER_HOME = java.lang.System.getProperty("user.home");

  /** TMP_DIR Implied standard internal property name-value pairs */
  public static final String TMP_DIR = java.lang.System.getProperty("java.io.tmpdir");

  /** SYSPROP_LOG_HTTP Implied standard internal property name-value pairs */
  public static final String SYSPROP_LOG_HTTP = "log.http";

  /** SYSPROP_LOG_DEBUG Implied standard internal property name-value pairs */
  public static final String SYSPROP_LOG_DEBUG = "log.debug";

  /** SYSPROP_LOG_SYSTEM Implied standard internal property name-value pairs */
  public static final String SYSPROP_LOG_SYSTEM = "log.system";

  /** SECURITY_MODE__STANDARD Implied standard internal property name-value pairs */
  public static final String SECURITY_MODE__STANDARD = "standard";

  /** SECURITY_MODE__TRUSTALL Implied standard internal property name-value pairs */
  public static final String SECURITY_MODE__TRUSTALL = "trustall";

  /** SILENT_MODE Implied standard internal property name-value pairs */
  public static final String SILENT_MODE = "silent";

  /** SOAP_TUNNEL Implied standard internal property name-value pairs */
  public static final String SOAP_TUNNEL = "@soap";

  /** PAYMENT_WEB_KEY Implied standard internal property name-value pairs */
  public static final String PAYMENT_WEB_KEY = "payid";

  /** PAYMENT_ACTION_KEY Implied standard internal property name-value pairs */
  public static final String PAYMENT_ACTION_KEY = "action";

}
