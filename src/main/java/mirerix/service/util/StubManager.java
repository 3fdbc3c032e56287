/*
 * Keeps one process-wide set of SOAP proxy stubs bound to a remote service, and builds a login
 * dialog, SQL query helpers, chunked file transfer and script execution on top of them. connect or
 * lazyConnect stores the Android context and starts a ServiceAction. In the background, that task
 * either binds every endpoint the core stub lists (createStub) or only the core stub (lazyStub).
 * Each getXxxStub getter then calls lazyStub to fill its own field on demand, found by reflection
 * on the field name "<name>Stub". Login state lives in USERID, USERNAME and PASSWORD, which
 * checkConnection reads before data operations, and query calls share one cached handle, queryid_,
 * keyed by connection key.
 */
package mirerix.service.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.util.Linkify;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import mirerix.MirerixException;
import mirerix.database.Table;
import mirerix.proxy.ProxyBinding;
import mirerix.proxy.ksoap.IAccountProxy;
import mirerix.proxy.ksoap.IAdminProxy;
import mirerix.proxy.ksoap.IBatchProxy;
import mirerix.proxy.ksoap.IConnectionProxy;
import mirerix.proxy.ksoap.IDatabaseSyncProxy;
import mirerix.proxy.ksoap.IErrorMessagesProxy;
import mirerix.proxy.ksoap.IFileProxy;
import mirerix.proxy.ksoap.IMapperProxy;
import mirerix.proxy.ksoap.IMessageProxy;
import mirerix.proxy.ksoap.IMixerProxy;
import mirerix.proxy.ksoap.IPaymentProxy;
import mirerix.proxy.ksoap.IQueryProxy;
import mirerix.proxy.ksoap.IReportProxy;
import mirerix.proxy.ksoap.IScheduleProxy;
import mirerix.proxy.ksoap.ISecurityProxy;
import mirerix.proxy.ksoap.IMirerixProxy;
import mirerix.proxy.ksoap.RemoteException;
import mirerix.security.Cryptography;
import mirerix.util.MemoryTable;
import mirerix.util.Util;
import mirerix.xml.XMLParser;

import welronia.visualization.Dialogs;

/**
 * Every member is static, so one binding, one login and one cached query handle are shared by all
 * callers in the process.
 */
public class StubManager {
  /**
   * Session id returned by the account service's login. It counts as logged in only when it is
   * non-null and non-empty, as isLogged checks. It is cleared by logout and by the background
   * check that isLogged starts.
   */
  public static byte[]            USERID               = null;
  /**
   * USERNAME and PASSWORD are set by a successful login or by setConnectString. CLIENT_KEYPASS
   * goes with CLIENT_KEYSTORE to ProxyBinding.setKeystore before each new binding.
   */
  public static String            USERNAME             = null, PASSWORD = null, CLIENT_KEYPASS = "<client-keystore-password>";
  /**
   * Binding built for the service URL; every stub, including the core one, comes from its
   * getStubInstance.
   */
  private static ProxyBinding      proxyBind;
  /**
   * Core stub that binding of the other services, the licence check, isBound and isLogged all
   * depend on. It is reset to null when binding fails or when the licence day count is not
   * positive.
   */
  private static IMirerixProxy       MirerixStub;
  /**
   * These fields are assigned by reflection using the name service + "Stub". Renaming one means
   * its service is never bound, because NoSuchFieldException is ignored and its getter then
   * returns null.
   */
  private static IAccountProxy      AccountStub;
  private static IAdminProxy        AdminStub;
  private static IBatchProxy        BatchStub;
  private static IConnectionProxy   ConnectionStub;
  private static IDatabaseSyncProxy DatabaseSyncStub;
  private static IErrorMessagesProxy ErrorMessagesStub;
  private static IFileProxy         FileStub;
  private static IMapperProxy       MapperStub;
  private static IMessageProxy      MessageStub;
  private static IMixerProxy        MixerStub;
  private static IQueryProxy        QueryStub;
  private static IPaymentProxy      PaymentStub;
  private static IReportProxy       ReportStub;
  private static IScheduleProxy     ScheduleStub;
  private static ISecurityProxy     SecurityStub;
  
  public static final String      CLIENT_KEYSTORE      = "client.keystore";
  /**
   * Base URL of the services. "/Mirerix?WSDL" is appended for reachability checks, and createStub
   * writes the trimmed value back after a full bind.
   */
  public static       String      ServiceUrl           = "https://service.example/deneb/services";
  /**
   * Passed to setTimeout for each query handle that connectQuery opens.
   */
  public static final int         DEFAULT_TIMEOUT      = 3600;
  /**
   * Text appended to the remote info in getServiceInfo. Each new core binding resets it to empty.
   */
  private static      String      localServiceInfo     = "";
  
  
  /**
   * Context from the latest connect or lazyConnect call. Dialogs, the progress bar and the login
   * views are built with it, so it must be set before they are used.
   */
  static Context context_    = null;
  
  /**
   * Most recent task started by connect or lazyConnect. createStub reports progress through it, so
   * createStub must run only while this is non-null.
   */
  private static ServiceAction action      = null;
  
  /**
   * Each getter runs lazyStub with its service name and rebind false. The first call may bind the
   * core stub and then this one stub over the network; later calls find the field set and return
   * it without binding again.
   */
  public static IAccountProxy getAccountStub() throws MirerixException {
    lazyStub("Account", false); return AccountStub;
  }
  public static IAdminProxy getAdminStub() throws MirerixException {
    lazyStub("Admin", false); return AdminStub;
  }
  public static IBatchProxy getBatchStub() throws MirerixException {
    lazyStub("Batch", false); return BatchStub;
  }
  public static IConnectionProxy getConnectionStub() throws MirerixException {
    lazyStub("Connection", false); return ConnectionStub;
  }
  public static IDatabaseSyncProxy getDatabaseSyncStub() throws MirerixException {
    lazyStub("DatabaseSync", false); return DatabaseSyncStub;
  }
  public static IErrorMessagesProxy getErrorMessagesStub() throws MirerixException {
    lazyStub("ErrorMessages", false); return ErrorMessagesStub;
  }
  public static IFileProxy getFileStub() throws MirerixException {
    lazyStub("File", false); return FileStub;
  }
  public static IMapperProxy getMapperStub() throws MirerixException {
    lazyStub("Mapper", false); return MapperStub;
  }
  public static IMessageProxy getMessageStub() throws MirerixException {
    lazyStub("Message", false); return MessageStub;
  }
  public static IQueryProxy getQueryStub() throws MirerixException {
    lazyStub("Query", false); return QueryStub;
  }
  public static IPaymentProxy getPaymentStub() throws MirerixException {
    lazyStub("Payment", false); return PaymentStub;
  }
  public static IReportProxy getReportStub() throws MirerixException {
    lazyStub("Report", false); return ReportStub;
  }
  public static IScheduleProxy getScheduleStub() throws MirerixException {
    lazyStub("Schedule", false); return ScheduleStub;
  }
  public static ISecurityProxy getSecurityStub() throws MirerixException {
    lazyStub("Security", false); return SecurityStub;
  }
  public static IMirerixProxy getMirerixStub() throws MirerixException {
    lazyStub("Mirerix", false); return MirerixStub;
  }
  public static IMixerProxy getMixerStub() throws MirerixException {
    lazyStub("Mixer", false); return MixerStub;
  }
  
  /**
   * Shared log of bind steps and errors. ServiceAction copies its whole log into the error it
   * shows.
   */
  private static mirerix.Status status_ = new mirerix.Status();
  public static mirerix.Status getStatus() { return status_; }
  
  /**
   * Joins the server's info text with localServiceInfo. A RemoteException is rethrown as
   * MirerixException carrying only its message.
   */
  public static String getServiceInfo(IMirerixProxy stub) throws MirerixException {
    try {
      String infoMsgs = stub.getInfo();
      return infoMsgs + localServiceInfo;
    } catch (RemoteException e) {
      throw new MirerixException(e.getLocalizedMessage());
    }
  }
  
  
  /**
   * Progress dialog of the running ServiceAction. It is dismissed before a new one is shown, so at
   * most one is on screen.
   */
  private static ProgressDialog bar_ = null;
  
  /**
   * queryid_ is the cached query handle and querykey_ the connection key it was opened for.
   * connectQuery reuses the handle only while the key matches.
   */
  private static byte[] queryid_ = null;
  private static String querykey_ = null;
  
  
  /**
   * Requires a login, accepts only text whose trimmed, lower-cased form starts with "select", and
   * runs it on the cached handle for connectKey. It parses what one fetchNext call returns into a
   * MemoryTable. Any failure, including its own checks, is rethrown as a new MirerixException with
   * only the message.
   */
  public static final MemoryTable fetch(String connectKey, String sql, int maximumRows) throws MirerixException{
    checkConnection();
    try {
        // A null statement fails here; a blank one passes and fails the SELECT test just below
        // with the other message.
        if ( sql == null )
          throw new MirerixException("Must provide a SELECT statement. I cannot be null or blank.");
        
        if ( !sql.trim().toLowerCase().startsWith("select") )
          throw new MirerixException("Only SELECT statement is allowed.");
        
        byte[] queryId = connectQuery(connectKey);
        // Example: a maximumRows of 0 or -5 becomes Integer.MAX_VALUE, which is no practical
        // limit, while 100 stays 100.
        int n = (maximumRows <= 0) ? Integer.MAX_VALUE : maximumRows;
        getQueryStub().doExecuteQuery(queryId, sql, n);
        // Only one fetchNext call, with argument 0, is made, so the table holds whatever that
        // single call returns.
        String xml = getQueryStub().fetchNext(queryId, 0);
        return new MemoryTable( new XMLParser( xml ));
      } catch ( Exception e ) {
        throw new MirerixException(e.getLocalizedMessage());
      }
  }
  
  
  /**
   * Same as fetch with a non-positive limit, since both pass Integer.MAX_VALUE.
   */
  public static final MemoryTable fetchAll(String connectKey, String sql) throws MirerixException {
      return fetch(connectKey, sql, Integer.MAX_VALUE);
  }
  
  
  private static final void checkConnection() throws MirerixException {
    if ( !isLogged() )
      throw new MirerixException("@BAD.ID");
  }
  
  
  /**
   * The result comes from local state only: true when the core stub is bound and USERID is
   * non-empty. When bound, it also starts a background call to the account service; if that
   * throws, the credentials are cleared, so a later call returns false, but the value returned now
   * does not change.
   */
  public static boolean isLogged() {
    // Reads the field once, so the length test below uses the same array even if the background
    // task sets USERID to null in the meantime.
    byte[] id = USERID;
    boolean b = (MirerixStub != null && id != null );
    if ( b ) new AsyncTask() {
      protected Object doInBackground(Object... params) {
        try {
          getAccountStub().isLogged(USERID);
        } catch (Exception e) {
          USERID=null; USERNAME=null; PASSWORD=null;
        }
        return null;
      }
    }.execute();
    
    // && keeps id.length from being read when b is false, which is the case where id may be null.
    return b && id.length > 0;
}
  
  /**
   * Requests the given URL, or ServiceUrl + "/Mirerix?WSDL" when url is null or empty, with a
   * 15-second connect timeout. It returns true when content comes back. On any error it shows an
   * error dialog if a context is given and returns false.
   */
  public static boolean isAlive(Context context, String url) {
    try {
      String s = (url==null || url.isEmpty()) ? ServiceUrl+"/Mirerix?WSDL" : url;
      URL url0 = new URL(s);
      URLConnection urlConn = url0.openConnection();
      urlConn.setConnectTimeout(15000);
      Object content = urlConn.getContent();
      return content != null;
    } catch(Exception e) { 
      if ( context != null) {
        Dialogs.openError(context, e.getLocalizedMessage());
      }
    }
    return false;
  }
  /**
   * Both the core stub and the binding must exist; createStub rebuilds everything when this is
   * false.
   */
  public static boolean isBound() { return MirerixStub != null && proxyBind != null; }
  
  /**
   * If already logged in, the callback runs at once: an AsyncTask is executed, a Runnable starts
   * on a new thread, and anything else is ignored. Otherwise a dialog asks for username and
   * password. Login runs in the background; on success it shows a toast and runs the callback, and
   * on failure the dialog reopens with the error as its message. The prompt therefore repeats
   * until a login succeeds or the user presses Cancel.
   */
  static final void login(Context context, String txt, final Object callback) {
    if ( isLogged() ) {
      if ( callback != null ) {
        // Android runs an AsyncTask instance only once, so a task callback must be a fresh
        // instance for each call.
        if ( callback instanceof AsyncTask )
          ((AsyncTask) callback).execute();
        else if ( callback instanceof Runnable )
          new Thread((Runnable)callback).start();
      }
    } else {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      // The views are built with context_ while the builder uses the context argument, so context_
      // must already be set, as connect and lazyConnect do.
      final EditText username = new EditText(context_);
      final EditText password = new EditText(context_);
 
      if ( txt != null ) {
        TextView text = new TextView(context_);
        text.setText(txt);
        Pattern match = Pattern.compile("Create Account");
        String reference = "www.service.example";
        Linkify.addLinks(text, match, reference);
      }
      username.setInputType(InputType.TYPE_CLASS_TEXT);
      username.setHint("Username");
      // The password variation masks the input and must be combined with the text class to take
      // effect.
      password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
      password.setHint("Password");
      
      builder.setTitle("Login");
      if ( txt != null ) builder.setMessage(txt);
      
      LinearLayout ll = new LinearLayout(context_);
      ll.setOrientation(LinearLayout.VERTICAL);
      ll.addView(username);
      ll.addView(password);
      builder.setView(ll);
 
      builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            final String u = username.getText().toString();
            final String p = password.getText().toString();
            // A one-element array lets the background step hand its error to onPostExecute, since
            // captured locals must be final.
            final String[] msg = new String[1];
            new AsyncTask() {
              @Override
              protected Object doInBackground(Object... params) {
                try {
                  // Blank fields are rejected inside the task, so they take the same path as a
                  // server error and reopen the dialog with this message.
                  if ( u.trim().length() == 0 || p.trim().length() == 0 )
                    throw new Exception("Must provide username and password.");
                  // USERID is assigned first; if login throws, USERNAME and PASSWORD keep their
                  // earlier values.
                  USERID = getAccountStub().login(u, p);
                  USERNAME = u;
                  PASSWORD = p;
                } catch ( Exception e ) {
                  msg[0] = e.getLocalizedMessage();
                }
                
                return null;
              }
              @Override 
              protected void onPostExecute(Object result) {
                // Success is judged by USERID being non-null after the background step. When it is
                // null and no message was recorded, nothing further happens.
                if ( USERID != null ) {
                  Toast.makeText(context,  "Connected to MIRERIX", Toast.LENGTH_SHORT).show();
                  if ( callback != null ) {
                    if ( callback instanceof AsyncTask )
                      ((AsyncTask) callback).execute();
                    else if ( callback instanceof Runnable )
                      new Thread((Runnable)callback).start();
                  }
                } else if ( msg[0] != null )
                  login(context_, msg[0], callback);
              }
            }.execute();
          }
      });
      
      
      // Cancel closes the dialog without changing credentials, and the callback never runs.
      builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          // do nothing
        }
      });
      
      AlertDialog dialog = builder.create();
      dialog.show();
    }
  }
  
  
  /**
   * Background bind with optional progress bar. connect or lazyConnect sets the fields before
   * execute. onPreExecute shows the bar on the UI thread unless lazy_ is set, doInBackground
   * binds, and onPostExecute dismisses the bar and shows either the error or the login prompt.
   */
  private static class ServiceAction extends AsyncTask<String, Integer, String> {
    /**
     * loginPrompt_ opens the login dialog after a bind without error; callback_ is passed on to
     * that login.
     */
    private boolean loginPrompt_ = false;
    private String msg_ = null;
    /**
     * rebind_ forces stubs to be rebuilt even when already set; lazy_ picks lazyStub over
     * createStub and suppresses the bar.
     */
    private boolean rebind_ = false;
    private Object callback_ = null;
    private boolean lazy_ = false;
    
    public ServiceAction() {
      
    }
    
    @Override
    protected void onPostExecute(String result) {
      // An error takes precedence: when msg_ is set, no login prompt appears.
      if ( bar_ != null ) bar_.dismiss();
      bar_ = null;
      if ( msg_ != null ) 
        Dialogs.openError(context_, msg_);
      else if ( loginPrompt_ )
        login(context_, "Sign in using your MIRERIX account", callback_);
      
      super.onPostExecute(result);
    }
    
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      
      // Dismisses a bar left by an earlier action. In lazy mode none is created, so progress
      // updates are dropped.
      if ( bar_ != null ) bar_.dismiss();
      if ( !lazy_) {
        bar_ = getProgressDialog();
        bar_.show();
      }
    }
    
    @Override
    protected void onProgressUpdate(Integer... progress) {
      super.onProgressUpdate(progress);
      // bar_ is null in lazy mode or after dismissal.
      if ( bar_ != null)
        bar_.setProgress(progress[0]);
    }
    
    /**
     * Called by createStub on the background thread; publishProgress hands the value to
     * onProgressUpdate on the UI thread.
     */
    public void progress(int v) {
      publishProgress(new Integer[] {v});
    }
    
    @Override
    protected String doInBackground(String... params) {
      try {
        _bind();
      } catch (Exception e) {
        // The status log is included so the dialog lists the bind steps that ran before the
        // failure.
        msg_ = "Error [1]\n"+status_.getLog() + "\n" + e.getLocalizedMessage();
      }
      return null;
    }
    
    private void _bind() throws Exception {
      // Cleared before binding so an error from an earlier run of these fields does not show
      // again.
      msg_ = null;
      if ( !lazy_)
        createStub(rebind_);
      else {
        // With a null name the second stage looks up a field named "nullStub", which does not
        // exist. That NoSuchFieldException is ignored, so only the core stub is bound here.
        lazyStub(null, rebind_);
      }
    }
  }
  
  
  /**
   * Binds every advertised service with a progress bar, replacing context_ and action on each
   * call.
   */
  public static final void connect(Context context, boolean showLogin, boolean rebind, Object callback) {
    context_ = context;
    action = new ServiceAction();
    action.loginPrompt_ = showLogin;
    action.rebind_      = rebind;
    action.callback_    = callback;
    action.lazy_        = false;
    action.execute();
  }
  
  
  /**
   * Binds only the core stub now, without a bar; each other stub is bound on its getter's first
   * call.
   */
  public static final void lazyConnect(Context context, boolean showLogin, boolean rebind, Object callback) {
    context_ = context;
    action = new ServiceAction();
    action.loginPrompt_ = showLogin;
    action.rebind_      = rebind;
    action.callback_    = callback;
    action.lazy_        = true;
    action.execute();
  }
  
  
  
  /**
   * Returns the cached handle when it was opened for the same key and the server still reports it
   * connected; otherwise it opens a new one with DEFAULT_TIMEOUT. Example: a handle cached for "A"
   * and a call with "B" closes the old handle and opens one for "B". String.valueOf makes two null
   * keys compare equal as "null".
   */
  public static final byte[] connectQuery(String key) throws MirerixException {
    try {
        checkConnection();
        // close() clears queryid_ only when closing succeeds, so it is cleared here as well to
        // force a new handle either way.
        if ( queryid_ != null && !String.valueOf(key).equals(String.valueOf(querykey_)) ) { close(); queryid_ = null; }
        if ( queryid_ == null ) { 
          queryid_ = getQueryStub().newQuery(USERID, key);
          querykey_ = key;
          getQueryStub().setTimeout(queryid_, DEFAULT_TIMEOUT);
        } else {
          try {
            // 0 means the server dropped the handle. It is cleared and the method calls itself
            // once, and that call opens a new handle because queryid_ is now null.
            if ( getQueryStub().isConnected(queryid_) == 0 ) {
              queryid_ = null;
              return connectQuery(key);
            }
          } catch ( Exception e ) {
            // When the check itself throws, a new handle replaces the old one without closing it;
            // querykey_ already equals key here.
            queryid_ = getQueryStub().newQuery(USERID, key);
            getQueryStub().setTimeout(queryid_, DEFAULT_TIMEOUT);
          }
        }
        
        return queryid_;
    } catch ( RemoteException e ) {
      // Only RemoteException is wrapped; a MirerixException from checkConnection passes through
      // unchanged.
      throw new MirerixException(e.getLocalizedMessage());
    }
  }
  
  
  /**
   * Close errors are ignored. When closeQuery fails, queryid_ stays set and connectQuery checks it
   * again on its next use.
   */
  public static final void close() {
    if ( queryid_ != null ) {
      try {
        getQueryStub().closeQuery(queryid_);
        queryid_ = null;
      } catch ( Exception e ) {
        // ignore error
      }
    }
  }
  
  
  
  /**
   * Back during a bind logs out and cancels the dialog. The running ServiceAction is not
   * cancelled, so its onPostExecute still runs.
   */
  private static ProgressDialog getProgressDialog() {
    ProgressDialog mProgressDialog = new ProgressDialog(context_) {
      @Override
      public void onBackPressed() {
        try {
          logout();
        } catch (MirerixException e) {
          Toast.makeText(context_, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
        this.cancel();
        super.onBackPressed();
      }
    };
    
    mProgressDialog.setMessage("Connecting...");
    mProgressDialog.setTitle("Mirerix Connection");
    mProgressDialog.setIndeterminate(false);
    // createStub adds 6 per endpoint, so for example 10 endpoints end at 60 and 16 end at 96.
    mProgressDialog.setMax(100);
    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    
    return mProgressDialog;
  }
  
  
  
  /**
   * Requests url + "/Mirerix?WSDL" with a read timeout given in seconds; callers pass 5, which
   * becomes 5000 ms. Any failure becomes a MirerixException with the message.
   */
  public static void checkURL(String url, int timeout) throws MirerixException {
    try {
      URL url0 = new URL(url+"/Mirerix?WSDL");
      URLConnection urlConn = url0.openConnection();
      urlConn.setReadTimeout(timeout*1000);
      urlConn.getContent();
    } catch(Exception e) { 
      throw new MirerixException(e.getLocalizedMessage());
    }
  }
  
  
  /**
   * Works in two stages. When the core binding is missing, it logs out, sets the keystore, checks
   * reachability, binds the core stub and checks the licence days. Then it binds the field named
   * name + "Stub" if that field is null or rebind is set. rebind affects only this second stage
   * and never rebuilds the core binding.
   */
  private static void lazyStub(String name, boolean rebind) throws MirerixException {
    String failMsgs = "";
    localServiceInfo = "";
    String infoMsgs = "";
    if ( proxyBind == null || MirerixStub == null ) {
      // A new binding starts logged out, because logout clears USERID and the credentials, so
      // callers must log in again.
      logout();
      ProxyBinding.setKeystore(CLIENT_KEYSTORE, CLIENT_KEYPASS);
      
      // An unreachable URL aborts with a MirerixException before any binding is attempted.
      checkURL(ServiceUrl, 5);
      
      
      boolean throw_it = false;
      int expiration = -1;
      try {
        proxyBind = new ProxyBinding(ServiceUrl, false);
        proxyBind.setProxy(ProxyBinding.PROXY.KSOAP);
        MirerixStub = (IMirerixProxy) proxyBind.getStubInstance("Mirerix", false);
        // Serves as the licence check; expiration stays -1 if any step above throws.
        expiration = MirerixStub.getDaysLeft();
      } catch ( Exception ex) {
        String msg = ex.getMessage();
        if ( msg != null)
          status_.error(msg);
        
        // CHECK CERTIFICATES
        boolean try_auth = false;
        if ( !ServiceUrl.toLowerCase().startsWith("https:") && msg != null ) {
          if ( msg.indexOf("Certificate is invalid") >= 0 ||
              msg.indexOf("javax.net.ssl.SSLHandshakeException") >= 0 
              ) 
          {
            try_auth = true;
          }
        }
        
        if ( try_auth ) {
          boolean[] YN = new boolean[] { false};
          if ( YN[0] ) {
            try {
              proxyBind = new ProxyBinding(ServiceUrl, true);
              MirerixStub = (IMirerixProxy) proxyBind.getStubInstance("Mirerix", false);
              infoMsgs += "Connected to MirerixService:\n";
              infoMsgs += "Product: "+MirerixStub.getProductName() + 
                             " version "+MirerixStub.getMajorVersion() + "." + MirerixStub.getMinorVersion() + "." + MirerixStub.getReleaseNumber()+
                             " build "+MirerixStub.getBuildNumber();
            } catch ( Exception ex2) {
              throw_it = true;
            }
          } else {
            throw_it = true;
          }
        } else {
          throw_it = true;
        }
        
        // The thrown message is the original error text and a blank line, or nothing when it had
        // none, followed by the fail list and any info text.
        if ( throw_it ) {
          MirerixStub = null; // unchecked: the next call binds and checks the licence again
          failMsgs += "[MirerixService] Failed to bind.\n";
          msg = (msg == null) ? "" : msg + "\n\n";
          throw new MirerixException(msg+"Could not bind with core Mirerix service.\n" + failMsgs + infoMsgs);
        }
      }
      
      if ( expiration <= 0 ) MirerixStub = null; // refused: the next call checks again
      // Example: 0 throws the licence-expired error and -1 the reconnect error, both after the
      // stub is cleared; 30 keeps the stub and continues.
      if ( expiration == 0 )
        throw new MirerixException("The service license has expired. Please contact the service vendor to update license.");
      else if ( expiration == -1 )
        throw new MirerixException("Please try to reconnect to MIRERIX server.");
    }
    
    try {
      Class cls = StubManager.class;
      
      // Example: name "Account" selects field AccountStub, and "IAccount" is the name asked about
      // WS-Security.
      Field f = cls.getDeclaredField(name+"Stub");
      if ( f.get(null) == null || rebind)  {
        String fullname = "I"+name;
        
        
        // A result of 1 means WS-Security is enabled for that service, and the stub is created
        // with that flag.
        boolean wssSecured = MirerixStub.isWSSEnabled(fullname) == 1;
        f.set(null, proxyBind.getStubInstance(name, wssSecured));
        
        status_.log("Binding to: "+fullname+" - "+name+" Service...");
      }
    } catch (NoSuchFieldException ex) { 
      // ignore since it is not our service defined
    } catch (Exception ex2) {
      throw new MirerixException( failMsgs + "[" + name + "] failed to bind.\n" + ex2.getLocalizedMessage() );
    }
  }
  
  
  /**
   * Full bind of every service the core stub lists. If already bound and rebind is false, it does
   * nothing. It returns true on both paths; failures surface only as exceptions.
   */
  private static boolean createStub(boolean rebind) throws MirerixException {
    // Checked before trim, which would otherwise throw a NullPointerException.
    if ( ServiceUrl == null ) throw new MirerixException("Service URL may not be NULL.");
    String url = ServiceUrl.trim();
    if ( url.length() == 0 ) throw new MirerixException("No Service URL found.");
    // rebind forces a full rebuild, including a new core binding and a logout.
    if ( !isBound() || rebind ) {
      logout();
      String failMsgs = "";
      localServiceInfo = "";
      String infoMsgs = "";
      
      ProxyBinding.setKeystore(CLIENT_KEYSTORE, CLIENT_KEYPASS);
      
      checkURL(url, 5);
      
      
      boolean throw_it = false;
      int expiration = -1;
      try {
        proxyBind = new ProxyBinding(url, false);
        proxyBind.setProxy(ProxyBinding.PROXY.KSOAP);
        MirerixStub = (IMirerixProxy) proxyBind.getStubInstance("Mirerix", false);
        expiration = MirerixStub.getDaysLeft();
      } catch ( Exception ex) {
        String msg = ex.getMessage();
        if ( msg != null)
          status_.error(msg);
        
        // CHECK CERTIFICATES
        boolean try_auth = false;
        if ( !url.toLowerCase().startsWith("https:") && msg != null ) {
          if ( msg.indexOf("Certificate is invalid") >= 0 ||
              msg.indexOf("javax.net.ssl.SSLHandshakeException") >= 0 
              ) 
          {
            try_auth = true;
          }
        }
        
        if ( try_auth ) {
          boolean[] YN = new boolean[] { false};
          if ( YN[0] ) {
            try {
              proxyBind = new ProxyBinding(url, true);
              MirerixStub = (IMirerixProxy) proxyBind.getStubInstance("Mirerix", false);
              infoMsgs += "Connected to MirerixService:\n";
              infoMsgs += "Product: "+MirerixStub.getProductName() + 
                             " version "+MirerixStub.getMajorVersion() + "." + MirerixStub.getMinorVersion() + "." + MirerixStub.getReleaseNumber()+
                             " build "+MirerixStub.getBuildNumber();
            } catch ( Exception ex2) {
              throw_it = true;
            }
          } else {
            throw_it = true;
          }
        } else {
          throw_it = true;
        }
        
        if ( throw_it ) {
          MirerixStub = null; // unchecked: the next call binds and checks the licence again
          failMsgs += "[MirerixService] Failed to bind.\n";
          msg = (msg == null) ? "" : msg + "\n\n";
          throw new MirerixException(msg+"Could not bind with core Mirerix service.\n" + failMsgs + infoMsgs);
        }
      }
      
      if ( expiration <= 0 ) MirerixStub = null; // refused: the next call checks again
      if ( expiration == 0 )
        throw new MirerixException("The service license has expired. Please contact the service vendor to update license.");
      else if ( expiration == -1 )
        throw new MirerixException("Please try to reconnect to MIRERIX server.");
      
      
      
      int sCount = 0;
      int progress = 0;
      // Progress step per endpoint, added before each endpoint is handled.
      int n = 6;
      String[] services = null;
      try {
        // Endpoint names from the server, such as "IAccount"; dropping the first character gives
        // "Account" and the field AccountStub.
        services = MirerixStub.getEndpoints();
      } catch (RemoteException e1) {
        throw new MirerixException(e1.getLocalizedMessage());
      }
      // aServices is the same array as services, so sorting it also makes the loop run in sorted
      // order.
      String[] aServices = services;
      Arrays.sort(aServices);
      for ( int i=0; i<services.length; i++ ) {
        String fullname = services[i];
        String name = fullname.substring(1);
        progress += n;
        try {
          Class cls = StubManager.class;
          
          Field f = cls.getDeclaredField(name+"Stub");
          // The WS-Security query uses the full endpoint name, while getStubInstance gets the
          // short one.
          boolean wssSecured = MirerixStub.isWSSEnabled(services[i]) == 1;
          f.set(null, proxyBind.getStubInstance(name, wssSecured));
          
          status_.log("Binding to: "+fullname+" - "+name+" Service...");
        } catch (NoSuchFieldException ex) { 
          // ignore since it is not our service defined
        } catch (Exception ex2) {
          // A failing service is recorded and counted, and the loop goes on with the rest.
          failMsgs += "[" + name + "] failed to bind.\n";
          ++sCount;
        }
        
        // Requires action to be the ServiceAction running this bind; it is null until connect or
        // lazyConnect has run.
        action.progress(progress);
      }
      String msgMsg = "Application was unable to connect all the services. "+
                       "You will be unable to use functionality respective to those services. " +
                       "Reason may be connection failure or being unable to get service informations or " +
                       "you are trying to connect to a server version that is incompatible with this version.\n";
      msgMsg += failMsgs+infoMsgs;
      // Partial failure is only logged, not thrown; the URL is still stored and true returned.
      if ( sCount > 0)
        status_.error(msgMsg);
      else
        status_.log("Successfully bound to service at "+url);
      
      // Stores the trimmed URL, so later binds and reachability checks use it without surrounding
      // spaces.
      ServiceUrl = url;
      return true;
    }
    return true;
  }
  
  
  /**
   * Shows a dialog on context_ with up to three buttons, each omitted when its label is null. The
   * listeners do nothing, so any button only closes the dialog.
   */
  public static final void open(String title, String msg, String yes, String maybe, String no) {
    AlertDialog.Builder builder = new AlertDialog.Builder(StubManager.context_);
    builder.setTitle(title);
    builder.setMessage(msg);
    
    if ( yes != null ) { // create YES-button listener
      builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        }
      });
    }
    
    if ( maybe != null ) { // create MAYBE-button listener
      builder.setNeutralButton(maybe, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        }
      });
    }
    if ( no != null ) { // create NO-button listener
      builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        }
      });
    }
    
    AlertDialog dialog = builder.create();
    dialog.show();
  }
  
  
  
  
  /**
   * Calls the remote logout only when the account stub is bound and a user id exists, and ignores
   * remote errors. The local id and credentials are cleared in every case. Stubs and the cached
   * query handle are left as they are.
   */
  public static void logout() throws MirerixException {
    if ( AccountStub != null && USERID != null) {
      try {
        AccountStub.logout(USERID);
      } catch ( Exception e) {
      }
    }
    USERID = null;
    USERNAME = null;
    PASSWORD = null;
  }
  
  
  
  /**
   * Sends the local file in 64 KiB reads: the first read goes through put and each later one
   * through append. Example: 150000 bytes sent in full reads gives put 65536, append 65536, append
   * 18928. For an empty file the first read returns -1 and nothing is sent.
   */
  public static void saveFile(String local, String remote) throws MirerixException {
    checkConnection();
    
    InputStream in = null;
    byte[] buffer = new byte[65536];
    try {
      in = new FileInputStream(local);
      
      int n=0;
      int s=0;
      
      while ( true ) {
        n = in.read(buffer);
        if ( n < 0 ) break;
        // A full buffer is sent as is; a short read is copied into an array of exact length, since
        // the whole array is sent.
        if ( s == 0 ) {
          if ( n == buffer.length )
            getFileStub().put(USERID, remote, buffer);
          else {
            byte[] buf = new byte[n];
            System.arraycopy(buffer, 0, buf, 0, n);
            getFileStub().put(USERID, remote, buf);
          }
        } else {
          if ( n == buffer.length )
            getFileStub().append(USERID, remote, buffer);
          else {
            byte[] buf = new byte[n];
            System.arraycopy(buffer, 0, buf, 0, n);
            getFileStub().append(USERID, remote, buf);
          }
        }
        ++s;
      };
      in.close();
    } catch ( Exception e ) {
      throw new MirerixException(e.getLocalizedMessage());
    } finally {
      if ( in != null ) 
        try { in.close(); } catch (IOException e) { /**/ }
    }
  }
  
  
  
  /**
   * Writes the first chunk from get, then requests 65536-byte chunks at offset s*65536 with
   * getMore until one is shorter. Example: 150000 bytes with a 65536-byte first chunk reads offset
   * 65536 in full, then 18928 bytes at 131072, and stops. The offsets assume get returned exactly
   * 65536 bytes.
   */
  public static final void loadFile(String remote, String local) throws MirerixException {
    checkConnection();
    
    OutputStream out = null;
    try {
      out = new FileOutputStream(local);
      
      int s=0;
      byte[] buffer = null;
      
      while ( true ) {
        if ( s == 0)
          buffer = getFileStub().get(USERID, remote);
        else {
          buffer = getFileStub().getMore(USERID, remote, s*65536, 65536);
          // A short or empty chunk ends the loop after being written. For a file of exactly
          // n*65536 bytes, an empty chunk ends it.
          if ( buffer.length < 65536) { out.write(buffer); break; }
        }
        out.write(buffer);
        ++s;
      };
    } catch ( Exception e ) {
      throw new MirerixException(e.getLocalizedMessage());
    } finally {
      if ( out != null )
        try { out.close(); } catch (IOException e) { /**/ }
    }
  }
  
  
  /**
   * Checks that the connection key exists, builds a one-row table named target whose columns are
   * the map keys, all typed VARCHAR, and sends it as XML to doMerge. It uses a fresh query handle
   * rather than the cached one and closes it in finally.
   */
  public static final void merge(String connectKey, String target, Map records) throws MirerixException {
    checkConnection();
    
    try {
      if ( getConnectionStub().hasEntry(USERID, "", connectKey) == 0 )
        throw new MirerixException("Connection key '"+connectKey+"' was not found.");
      
      // Map keys must be Strings, or the array copy throws. Values are looked up by column name,
      // so key order does not matter.
      MemoryTable mt = new MemoryTable(target, (String[]) records.keySet().toArray(new String[]{}));
      Object[] rowdata = new Object[mt.columnCount()];
      for ( int i=0; i<mt.columnCount(); i++ ) {
        rowdata[i] = records.get(mt.getColumnName(i));
        mt.setColumnType(i, "VARCHAR");
      }
      mt.insert(rowdata);
      byte[] queryId = getQueryStub().newQuery(USERID, connectKey);
      try {
        getQueryStub().doMerge(queryId, mt.toXML());
      } finally {
        getQueryStub().closeQuery(queryId);
      }
    } catch ( Exception e ) {
      throw new MirerixException(e.getLocalizedMessage());
    }
  }
  
  
  /**
   * Splits the script into statements, strips leading comment lines, flattens each to one line,
   * and runs them in order on the cached handle. It returns one log line per statement.
   */
  public static final String runscript(String connectKey, final String script) throws MirerixException {
    checkConnection();
    
    try {
      if ( getConnectionStub().hasEntry(USERID, "", connectKey) == 0 )
        throw new MirerixException("Connection key '"+connectKey+"' was not found.");
    } catch (Exception e) {
      throw new MirerixException(e.getLocalizedMessage());
    }
    byte[] queryId = connectQuery(connectKey);
    String msg = "";
    try {
        // Splits at a semicolon followed by spaces or line breaks up to a line break. Example:
        // "a;\nb; c" yields "a" and "b; c", so a semicolon inside a line does not split.
        String term = "[;][ \n\r]*[\n\r]";
        String[] stmts = script.split(term);
        int i = 0;
        for (i = 0; i < stmts.length; ++i) {
          stmts[i] = stmts[i].trim();
          // Leading lines starting with "--", "#" or "REM" are dropped one at a time. Example: "--
          // x\nSELECT 1" becomes "SELECT 1", and a comment with no line break becomes "". The rest
          // is not trimmed again, so an indented comment line that follows stays.
          while (stmts[i].startsWith("--") || stmts[i].startsWith("#") || stmts[i].startsWith("REM")) {
            int j = stmts[i].indexOf("\n");
            // A carriage return is used as the line end only when the text has no newline.
            if (j == -1) j = stmts[i].indexOf("\r");
            if (j >= 0) stmts[i] = stmts[i].substring(j + 1);
            else stmts[i] = "";
          }
        }
        for (i = 0; i < stmts.length; ++i) {
          StringBuffer sb = new StringBuffer();
          // Line breaks are removed and tabs become spaces, so each statement reaches the server
          // as a single line.
          for (int j = 0; j < stmts[i].length(); ++j) {
            char c = stmts[i].charAt(j);
            if (c == '\n' || c == '\r')
              continue;
            if (c == '\t')
              c = ' ';
            sb.append(c);
          }
          stmts[i] = sb.toString();
          System.out.println("Statement " + i + ": " + stmts[i]);
        }
        for (i = 0; i < stmts.length; ++i) {
          boolean ignoreError = false;
          // A leading "~" marks a statement whose failure is logged and skipped instead of ending
          // the script.
          if (stmts[i].startsWith("~")) {
            ignoreError = true;
            stmts[i] = stmts[i].substring("~".length()).trim();
          }
          try {
            if ( stmts[i].trim().length() == 0 ) 
              continue;
            // A result of -1 is logged as RESULTSET, anything else as NO-RESULTSET, each tagged
            // with the statement index.
            if ( getQueryStub().doExecute(queryId, stmts[i], 0) == -1 )
              msg += "["+i+"] RESULTSET: "+stmts[i]+"\n";
            else
              msg += "["+i+"] NO-RESULTSET: "+stmts[i]+"\n";
          } catch (Exception e) {
            msg += e.getMessage() + "\n";
            if (! ignoreError) throw e;
          } catch (Error err) {
            msg += err.getMessage() + "\n";
            msg += "Script: " + stmts[i];
            if (! ignoreError) throw new Exception(err.getMessage() + ", Script: " + stmts[i]);
          }
        }
        return msg;
      } catch ( Exception e ) {
        // The thrown message starts with the log so far, so it shows which statements ran before
        // the failure.
        throw (new MirerixException(msg+"\n"+e.getMessage()));
      }
  }
  
  /**
   * Reads column lists for each target table and builds a case-insensitive LIKE test on every
   * column, joined with OR. It selects DISTINCT rows from the comma-joined tables, ANDs on
   * joinCriteria when given, and runs the query with fetchAll.
   */
  public static final MemoryTable search(String connectKey, String[] target, String joinCriteria, String query) throws MirerixException {
    try {
      // An empty array is rejected with this message; a null array fails on length and is rethrown
      // as MirerixException.
      if ( target.length == 0 )
        throw new MirerixException("The table array provided for search. It has zero length.");
      
      Table[] table = new Table[target.length];
      byte[] queryid = connectQuery(connectKey);
      for ( int i=0; i<table.length; i++ ) {
        // Table metadata comes through the cached handle for connectKey, which the final fetchAll
        // reuses.
        String xml = getQueryStub().getTableInfo(queryid, target[i]);
        table[i] = new Table( new XMLParser(xml));
      }
      
      // escape quotes so the search term stays inside the LIKE literal
      String escaped = (query == null) ? null : query.toLowerCase(Locale.ROOT).replace("'", "''");
      
      String condition = "";                 // core query condition
      int i ;
      // A column name seen in an earlier table is not searched again. Example: t1(id,name) and
      // t2(id,city) give tests on t1.id, t1.name and t2.city only.
      HashSet commonCols = new HashSet();    // set for common columns to avoid performing multiple columns search if they share common columns
      for ( int k=0; k<table.length; k++ ) {
        String tname = table[k].getTableName();
        String[] colName = table[k].getColumnNames();
        String tCondition = "";
        for ( i=0; i<colName.length; i++ ) {
          if ( commonCols.contains(colName[i]) ) 
            continue;
          else {
            if ( tCondition.length() > 0 )
              tCondition += "OR ";
            tCondition += "lower("+tname+"."+colName[i]+") LIKE '%"+escaped+"%' ";
            commonCols.add(colName[i]);
          }
        }
        // Adds " OR " between tables only when both sides have terms.
        if ( condition.length() > 0 && tCondition.length() > 0 ) condition += " OR ";
        condition += tCondition;
      }
      
      String sql = "SELECT DISTINCT * FROM ";
      for ( i=0; i<table.length; i++ ) {
        if ( i > 0 ) sql += ",";
        sql += table[i].getTableName(); 
      }
      
      // The condition is wrapped in parentheses so joinCriteria, added with AND, applies to the
      // whole OR chain.
      sql += " WHERE ("+condition+") ";
      
      // append join criteria if provided
      if ( joinCriteria != null && joinCriteria.trim().length() > 0 )
        sql += " AND "+joinCriteria;
      
      return StubManager.fetchAll(connectKey, sql);
    } catch ( Exception e ) {
      throw (new MirerixException(e.getLocalizedMessage()));
    }
  }
  
  
  /**
   * Example: condition "id > 5" gives "SELECT count(*) FROM t WHERE id > 5", while "where id > 5"
   * is appended as written. The count is read from the first column of the first row and parsed as
   * an int.
   */
  public static final int getRowCount(String connectKey, String table, String condition) throws MirerixException {
    String sql = "SELECT count(*) FROM "+table;
    if ( condition != null && condition.trim().length() > 0) {
      String s = condition.trim();
      if ( !s.toLowerCase().startsWith("where"))
        sql += " WHERE "+s;
      else
        sql += " "+s;
    }
    
    MemoryTable mt = fetchAll(connectKey, sql);
    Object[] row = mt.fetch(0);
    return Integer.parseInt(row[0].toString());
  }
  
  
  /**
   * Writes USERNAME and PASSWORD as properties text with "\n" as separator and encrypts it with
   * key. Properties rejects null values, so both must be set first, as they are after a login.
   */
  public static final String getConnectString(String key) throws MirerixException {
    Properties prop = new Properties();
    prop.setProperty("username", USERNAME);
    prop.setProperty("password", PASSWORD);
    
    String s = Util.toPropertiesString(prop, "\n");
    
    Cryptography c = new Cryptography();
    c.setKey(key);
    return c.encrypt(s);
  }
  
  /**
   * Reverses getConnectString with the same key; a missing entry sets its field to null. USERID is
   * not touched, so this alone does not log in.
   */
  public static final void setConnectString(String enc, String key) throws MirerixException {
    Cryptography c = new Cryptography();
    c.setKey(key);
    Properties prop = Util.toProperties(c.decrypt(enc), "\n");
    USERNAME = prop.getProperty("username", null);
    PASSWORD = prop.getProperty("password", null);
  }
  
  /**
   * Replaces only the stored password; USERID and any existing session are unchanged.
   */
  public static final void setPassword(String pwd) throws MirerixException {
    PASSWORD = pwd;
  }
}
