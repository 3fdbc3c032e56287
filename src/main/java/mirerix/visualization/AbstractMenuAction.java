/*
 * Keeps a lookup from normalized names to the MenuItems of one Menu, so that subclasses and
 * callers can address items by name instead of by id. A subclass registers items in init through
 * put and handles clicks in doAction by item id. The enable, visible and check setters accept a
 * single name or a comma-separated list. Unknown names are skipped.
 */
package mirerix.visualization;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Hashtable;

public abstract class AbstractMenuAction {

    protected Activity activity_ = null;
    /**
     * Keys are trimmed and lower-cased, so " Open " and "open" refer to the same item.
     */
    protected final Hashtable<String, MenuItem> menuref_ = new Hashtable<String, MenuItem>();

    private Menu menu_ = null;

    public AbstractMenuAction(Activity activity, Menu menu) {
        super();
        menu_ = menu;
        activity_ = activity;
        // init runs inside this superclass constructor, before the subclass's own field
        // initializers have run. It is skipped entirely for a null menu.
        if (menu_ != null) init();
    }

    /**
     * Called from the constructor when the menu is not null.
     */
    protected abstract void init();

    public final Menu getMenu() {
        return menu_;
    }

    public final boolean put(String menuName, int menuId) {
        // Returns false and registers nothing when the menu has no item with this id. A later put
        // with the same normalized name replaces the earlier item.
        MenuItem m = menu_.findItem(menuId);
        if (m == null) {
            return false;
        } else {
            menuref_.put(menuName.trim().toLowerCase(), m);
            return true;
        }
    }

    /**
     * This method must be implemented as follows:
     *
     *  public boolean doAction( Context context, int menuId ) {
     *    boolean processed = false;
     *    switch( menuId ) {
     *      case R.id.open:
     *        Toast.makeText(context, "open", Toast.LENGTH_SHORT).show();
     *        processed = true;
     *        break;
     *      case R.id.close:
     *        Toast.makeText(context, "close", Toast.LENGTH_SHORT).show();
     *        processed = true;
     *        break;
     *    }
     *    return processed;
     *  }
     *
     * @param context
     * @param menuId
     */
    public abstract boolean doAction(Context context, int menuId);

    /**
     * The name must be registered, or getMenuItem returns null and reading its id throws. With
     * async true, doAction runs on an AsyncTask background thread rather than the caller's thread.
     */
    public void doActionAsync(final Context context, final String menuName, boolean async) {
        if (!async) {
            doAction(context, getMenuItem(menuName).getItemId());
        } else {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object... params) {
                    doAction(context, getMenuItem(menuName).getItemId());
                    return null;
                }
            }.execute();
        }
    }

    public final MenuItem getMenuItem(String menuName) {
        return menuref_.get(menuName.trim().toLowerCase());
    }


    private final void setEnable(String menuName, boolean enable) {
        String[] menus = new String[]{menuName};
        // Example: "open, close" splits into "open" and " close", and getMenuItem trims the second
        // one before lookup.
        if (menuName.indexOf(',') >= 0) {
            menus = menuName.split(",");
        }
        for (int i = 0; i < menus.length; i++) {
            String name = menus[i];
            MenuItem menuItem = getMenuItem(name);
            if (menuItem != null) menuItem.setEnabled(enable);
        }
    }

    /**
     * Unlike enable and visibility, checking has only a synchronous form.
     */
    public final void setCheck(String menuName, boolean check) {
        String[] menus = new String[]{menuName};
        if (menuName.indexOf(',') >= 0) {
            menus = menuName.split(",");
        }
        for (int i = 0; i < menus.length; i++) {
            String name = menus[i];
            MenuItem menuItem = getMenuItem(name);
            if (menuItem != null) menuItem.setChecked(check);
        }
    }

    /**
     * With async true, the change is deferred through an AsyncTask and made on the UI thread
     * when the task completes.
     */
    public final void setEnable(final String menuName, final boolean enable, boolean async) {
        if (!async) {
            setEnable(menuName, enable);
        } else {
            // doInBackground does nothing; the task is only a way to defer the change to
            // onPostExecute on the UI thread.
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    setEnable(menuName, enable);
                }
            }.execute();
        }
    }


    private final void setVisible(String menuName, boolean visible) {
        String[] menus = new String[]{menuName};
        if (menuName.indexOf(',') >= 0) {
            menus = menuName.split(",");
        }
        for (int i = 0; i < menus.length; i++) {
            String name = menus[i];
            MenuItem menuItem = getMenuItem(name);
            if (menuItem != null) menuItem.setVisible(visible);
        }
    }

    public final void setVisible(final String menuName, final boolean visible, boolean async) {
        if (!async) {
            setVisible(menuName, visible);
        } else {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    setVisible(menuName, visible);
                }
            }.execute();
        }
    }

}
