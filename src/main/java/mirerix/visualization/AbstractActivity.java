/*
 * Base activity that records every live instance in a shared static stack and lets other code
 * queue work through Android Handlers. A queued task, either an AsyncTask to execute or a Runnable
 * to run, is carried as Message.obj under the DO_PENDING code. It is then dispatched in
 * handleMessage on the thread whose Looper the Handler is bound to.
 */
package mirerix.visualization;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.Stack;

public class AbstractActivity extends Activity {

    //
    // Static profiles.
    //

    public static final int DO_PENDING = 1; // Message.what id for h.
    /**
     * Each instance is pushed in onCreate and removed in onDestroy, whichever position it holds,
     * so activities may end in any order.
     */
    public static final Stack<Activity> STACK = new Stack<Activity>();

    //
    // GUI handlers.
    //

    public Handler HANDLER = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DO_PENDING:
                    AbstractActivity.doMainThreadPendingTask(msg.obj);
                    break;
                default:
                    // Do nothing
            }
            super.handleMessage(msg);
        }

    };

    public static final Activity getTop() {
        // java.util.Stack.peek throws EmptyStackException when no activity has been created yet.
        return STACK.peek();
    }

    public static final Activity getMain() {
        return STACK.peek();
    }

    public static final Handler getHandler() {
        // A new Handler is built on every call, bound to the calling thread's Looper. A thread
        // without a Looper gets a RuntimeException.
        return new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DO_PENDING:
                        AbstractActivity.doMainThreadPendingTask(msg.obj);
                        break;
                    default:
                        // Do nothing
                }
                super.handleMessage(msg);
            }

        };
    }

    public static final void setPendingTask(AbstractActivity activity, Object task) {
        Handler handler = activity.HANDLER;
        Message msg = handler.obtainMessage(DO_PENDING, task);
        handler.sendMessage(msg);
    }

    public static final void setPendingTask(Object task) {
        Handler handler = getHandler();
        Message msg = handler.obtainMessage(DO_PENDING, task);
        handler.sendMessage(msg);
    }

    public static final void toast(AbstractActivity activity, final String msg) {

        // The toast is shown only when that activity's HANDLER processes the message.
        setPendingTask(activity, new Runnable() {

            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static final void toast(String msg, int length) {
        Toast.makeText(getTop(), msg, length).show();
    }

    private static final boolean doMainThreadPendingTask(Object task) {
        boolean z = false;
        if (task != null) {
            // AsyncTask is checked first, so a task that is also Runnable, such as AbstractAction,
            // is executed rather than run. Other objects are ignored and false is returned.
            if (task instanceof AsyncTask) {
                AsyncTask t = (AsyncTask) task;
                t.execute();
                z = true;
            } else if (task instanceof Runnable) {
                Runnable t = (Runnable) task;
                t.run();
                z = true;
            }
        }
        return z;
    }

    private Activity this_ = this;
    private boolean exit_ = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pushed before super.onCreate so that getTop already returns this activity during
        // subclass setup.
        STACK.push(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        AbstractActivity.STACK.remove(this);
        super.onDestroy();
    }


    public Activity getThis() {
        return this_;
    }

}
