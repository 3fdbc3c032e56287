/*
 * Reads an XML service catalogue, from a URL or a ready parser, into ServiceAttribute records plus
 * the file's version and date. It then picks a "latest" and a "beta" entry by each record's
 * category. parse walks the stream reader once: the root element sets version and date, and each
 * service element becomes a record. getLatestServiceURL derives the catalogue URL from a host,
 * fetches it and returns the chosen entry's URL in the caller's scheme. Every failure in parse
 * surfaces as an XMLParserException whose message starts with "@XML.INVALID".
 */
package mirerix.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import mirerix.file.FileSystem;
import mirerix.util.Date;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

public class ServiceBrowser
{
  /**
   * parse compares these values with each record's category attribute, not its status attribute.
   */
  public static final String STATUS_CANDIDATE = "candidate";
  public static final String STATUS_DEPRECATED = "deprecated";
  public static final String STATUS_LATEST = "latest";
  public static final String STATUS_BETA = "beta";
  public static final String STATUS_ACTIVE = "active";
  public static final String XML_TAG = "mirerix";
  
  private String version_ = null;
  private Date updated_ = null;
  /**
   * attributes_ keeps every parsed record in document order; latest_ and beta_ point into it or
   * stay null.
   */
  private ServiceAttribute[] attributes_ = null;
  private ServiceAttribute latest_ = null;
  private ServiceAttribute beta_ = null;
  
  public ServiceBrowser(URL url) throws IOException, XMLParserException
  {
    // The whole response is read into memory by loadXML before parsing starts.
    String xml = loadXML((InputStream)url.getContent());
    parse(new XMLParser(xml));
  }
  
  public ServiceBrowser(XMLParser parser) throws XMLParserException
  {
    parse(parser);
  }
  
  private void parse(XMLParser parser) throws XMLParserException
  {
    XMLStreamReader reader = parser.getReader();
    boolean valid = false;
    try
    {
      boolean serviceElement = false;
      ArrayList list = new ArrayList();
      while (reader.hasNext())
      {
        if (reader.isStartElement())
        {
          String name = reader.getLocalName();
          // Element names are matched ignoring case; the root element marks the document valid.
          if (name.equalsIgnoreCase(XML_TAG))
          {
            valid = true;
            version_ = reader.getAttributeValue(null, "version");
            String date = reader.getAttributeValue(null, "date");
            if (date != null)
            {
              updated_ = new Date(date);
            }
            reader.next();
          }
          
          if (name.equalsIgnoreCase(ServiceAttribute.XML_TAG))
          {
            serviceElement = true;
            ServiceAttribute service = new ServiceAttribute();
            service.Name = reader.getAttributeValue(null, "name");
            service.Version = reader.getAttributeValue(null, "version");
            service.Description = reader.getAttributeValue(null, "description");
            service.Category = reader.getAttributeValue(null, "category");
            // A service without a category aborts the whole parse.
            if (service.Category == null)
              throw new XMLParserException("@XML.INVALID=NULL value for 'category'.");
            String status = reader.getAttributeValue(null, "status");
            // A missing status, or "up" or "true" in any case, means up; any other value leaves
            // Status false.
            if (status == null || status.equalsIgnoreCase("up") || status.equalsIgnoreCase("true")) service.Status = true;
            String url = reader.getAttributeValue(null, "url");
            String expiration = reader.getAttributeValue(null, "expiration");
            String since = reader.getAttributeValue(null, "since");
            // A malformed url attribute throws, and the outer catch rewraps it as invalid XML.
            if (url != null) service.Url = new URL(url);
            if (expiration != null) service.Expiration = new Date(expiration);
            if (since != null) service.Since = new Date(since);
            list.add(service);
            reader.next();
          }
          else
            reader.next();
        }
        else if (reader.isEndElement())
        {
            // An end element reached before the root start element makes the document invalid.
            if(!valid)
                throw new XMLParserException("@XML.INVALID");   
            
            reader.next();
            // The flag separates the end of a service record, which resets it, from any other end
            // element, which stops the scan.
            if(!serviceElement) break;
            serviceElement = false;
            
          }
        else
          reader.next();
      }
      
      attributes_ = (ServiceAttribute[])list.toArray(new ServiceAttribute[0]);
      // The first "latest" wins and ends the loop; each "active" overwrites latest_, and the last
      // "beta" is kept. A candidate replaces latest_ only when latest_ is already set to a
      // non-active record. For example, [candidate, active, candidate] leaves latest_ on the
      // active record.
      for (int i = 0; i < attributes_.length; i++)
      {
        ServiceAttribute latest = attributes_[i];
        if (latest.Category.equalsIgnoreCase(STATUS_LATEST))
        {
          latest_ = latest;
          break;
        }
        else if (latest.Category.equalsIgnoreCase(STATUS_BETA))
        {
          beta_ = latest;
        }
        else if (latest.Category.equalsIgnoreCase(STATUS_ACTIVE))
        {
          latest_ = latest;
        }
        else if (latest.Category.equalsIgnoreCase(STATUS_CANDIDATE))
        {
          if (latest_ != null && !latest_.Category.equalsIgnoreCase(STATUS_ACTIVE))
          {
            latest_ = latest;
          }
        }
      }
    }
    catch (Exception e) { throw new XMLParserException("@XML.INVALID=" + e.getMessage()); }
  }
  
  /**
   * Null when no record's category is latest or active.
   */
  public ServiceAttribute getLatestVersion() {  return latest_; }
  /**
   * Returns the internal array itself, deprecated records included.
   */
  public ServiceAttribute[] getActiveVersions() { return attributes_; }
  public String getVersion() { return version_; }
  public Date getUpdateDate() { return updated_; }
  
  public String toString()
  {
    String s = "File Version: " + version_;
    s = s + "\nLast Updated: " + updated_;
    s = s + "\nAvialable Services:\n";
    for (int i = 0; i < attributes_.length; i++)
    { s = s + attributes_[i] + "\n"; }
    return s;
  }
  
  /*********************************** Inner Classes ***********************************/
  
  public class ServiceAttribute
  {
   /**
    * parse starts a new record on this element name, ignoring case.
    */
   public static final String XML_TAG = "service";
    
   /**
    * parse fills these fields directly; Status stays false unless the status rule above sets it.
    */
   public String Name;
    public String Version;
    public String Description;
    public String Category;
    public boolean Status;
    public URL Url;
    public Date Since;
    public Date Expiration;  /**  null for infinite */
    
    public String toString()
    {
      String s = "Name = " + Name;
      s = s + " {\n   Version: " + Version + "\n   Category: " + Category + "\n   Status: " + (Status ? "up" : "down") + "\n   URL: " + Url + "\n   Since: " + (Since == null ? null : Since.toStringDate()) + "\n   Expiration: " + Expiration + "\n   Description: " + Description + "\n}";
      return s;
    }
  }
  
  /**
   * Parses two local catalogue files, then the URL from the mirerix.updates.url property. That
   * property overrides both defaults, so both URL checks then read the same address.
   */
  public static final void main(String[] args)
  {
    try
    {
      String xml = FileSystem.loadString("WebContent/test/mirerix.xml");
      ServiceBrowser browser = new ServiceBrowser(new XMLParser(xml));
      System.out.println(browser);
      System.out.println(browser.getLatestVersion());
      
      xml = FileSystem.loadString("ref/online/mirerix.xml");
      browser = new ServiceBrowser(new XMLParser(xml));
      System.out.println(browser);
      System.out.println(browser.getLatestVersion());
      
      browser = new ServiceBrowser(new URL(System.getProperty("mirerix.updates.url", "https://updates.example/mirerix.xml")));
      System.out.println(browser);
      System.out.println(browser.getLatestVersion());
      
      browser = new ServiceBrowser(new URL(System.getProperty("mirerix.updates.url", "http://updates.example/mirerix.xml")));
      System.out.println(browser);
      System.out.println(browser.getLatestVersion());
      
      System.out.println("DONE");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
   
  public static final String getLatestServiceURL(String baseUrl){
      boolean https = false;
      try{
       if(baseUrl.startsWith("https")) https = true;
       else if(baseUrl.startsWith("http")) https = false;
       else baseUrl = "https://" + baseUrl;
       if(baseUrl.charAt(baseUrl.length() - 1) == '/') baseUrl = baseUrl.substring(0,baseUrl.length() - 1);
       // A base that already ends with "services" is returned as given, with no fetch.
       if(baseUrl.endsWith("services")) return baseUrl;
       URL url = new URL(baseUrl);
       baseUrl = url.getProtocol() +"://"+ url.getHost();
       // URL.getPort is -1 when no port was given, so a port is appended only when explicit.
       if(url.getPort() >= 0) baseUrl += ":"+url.getPort();
       baseUrl += "/mirerix.xml";
       ServiceBrowser browser = new ServiceBrowser(new URL(baseUrl));
       ServiceAttribute attribute = browser.getLatestVersion();
       // With no latest or active record, or a record without a url, this throws a
       // NullPointerException that none of the catches below handle.
       url = attribute.Url;
       String httpURL = "", httpsURL = "";
        if(url.getProtocol().equalsIgnoreCase("http")){ 
            httpURL = url.toString();
            httpsURL = "https"+httpURL.substring("http".length());
        }
        else if(url.getProtocol().equalsIgnoreCase("https")){  
            httpsURL  = url.toString();
            httpURL = "http"+httpsURL.substring("https".length());
        }
        // A caller that gave an http URL gets the plain http form back.
        if(!https) httpsURL = httpURL;
        System.out.println("Latest service found at: "+httpsURL);
        return httpsURL;
    }catch(XMLParserException e){ e.printStackTrace(); }
     catch(MalformedURLException e){ e.printStackTrace(); }
     catch(IOException e){ e.printStackTrace(); }
     
    // Reached after a parse, URL or I/O failure, each of which is printed first.
    return null;
    }

  private String loadXML(InputStream is) throws IOException{
        StringBuffer buffer = new StringBuffer();
        int n;
        byte[] container = new byte[65536];
        while((n = is.read(container)) != -1){ 
            // Each chunk is decoded separately with the platform default charset; the stream is
            // closed after the last read.
            String xml = new String(container,0,n);
            buffer.append(xml); 
        }
        is.close();
        return ""+buffer;
    }

}
