/*
 * Runs the public no-argument method whose name is given as the command, looked up by reflection
 * on the runtime subclass. It can run in two ways: as an AsyncTask, where doInBackground turns the
 * execute parameters or the constructor arguments into the data that getArg reads, or directly
 * through Runnable.run, which uses the constructor arguments. The invoked method reads its inputs
 * with getArgCount and getArg. A non-void return value is kept for getResult.
 */
package mirerix.visualization;

import android.os.AsyncTask;

import java.lang.reflect.Method;

public class AbstractAction extends AsyncTask<String, Integer, String>
        implements Runnable {

    private mirerix.Status status_ = new mirerix.Status();
    private String command_ = "";
    protected Object data_ = null;
    private Object result_ = null;
    private Object[] args_ = null;
    private boolean async_ = true;

    public AbstractAction() {
        super();
    }

    public AbstractAction(String command) {
        this();
        command_ = command;
    }

    public AbstractAction(String command, Object... args) {
        this(command);
        args_ = args;
    }

    /**
     * data_ is preferred when set; otherwise the constructor arguments are counted, and 0 is
     * returned when neither is set.
     */
    public int getArgCount() {
        return ((Object[]) (data_ == null ? args_ : data_)) == null
                ? 0
                : ((Object[]) (data_ == null ? args_ : data_)).length;
    }

    public Object getArg(int i) {
        Object o = null;
        if (data_ != null || args_ != null) {
            if (data_ != null) {
                // An index outside the argument array throws ArrayIndexOutOfBoundsException.
                o = ((Object[]) data_)[i];
            } else if (args_ != null) {
                o = args_[i];
            }
        }
        return o;
    }

    private void invoke(String command) {
        Class c = getClass();
        try {
            // Only a public method with no parameters is found, including inherited ones. Lookup
            // or invocation failures are printed, and result_ keeps its earlier value.
            Method method = c.getMethod(command, (Class[]) null);
            Object result = method.invoke(this);
            if (method.getReturnType() != void.class) {
                result_ = result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String getCommand() {
        return command_;
    }

    protected String doInBackground(String... params) {
        data_ = null;
        if (params.length > 0) {
            // Execute parameters take precedence over constructor arguments; the AsyncTask result
            // is always null.
            data_ = new Object[params.length];
            for (int i = 0; i < params.length; i++) {
                ((Object[]) data_)[i] = params[i];
            }
        } else if (args_ != null) {
            data_ = args_;
        }
        invoke(command_);
        return null;
    }

    public final mirerix.Status getResultStatus() {
        return status_;
    }

    public final Object getResult() {
        return result_;
    }

    /**
     * Status here is AsyncTask.Status. Polls every 500 ms while RUNNING; a task that is never
     * executed returns at once, and an interrupt ends the wait.
     */
    public void waitUntilDone() {
        // The no-qualifier Status here resolves to AsyncTask.Status, not mirerix.Status.
        Status status = getStatus();
        while (status == Status.RUNNING
                ) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            status = getStatus();
        }
    }

    public void run() {
        data_ = args_;
        invoke(command_);
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
    }

    public void progress(int v) {
        // publishProgress delivers the value to onProgressUpdate on the UI thread.
        publishProgress(v);
    }

}
