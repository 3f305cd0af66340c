// Stand-in for the Casty library's pl.droidsonroids.casty.Casty (not served): a stand-in cast
// device instead of a Chromecast; only what the player activities use.
package pl.droidsonroids.casty;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * The "Cast" menu item connects to the stand-in device when chosen and disconnects when chosen
 * again, telling the OnConnectChangeListener each time.
 */
public class Casty {

    private static final int MENU_ITEM_ID = View.generateViewId();

    private final CastyPlayer player = new CastyPlayer();
    private OnConnectChangeListener onConnectChangeListener;
    private boolean connected;

    private Casty() {
    }

    public static Casty create(Activity activity) {
        // The activity is ignored.
        return new Casty();
    }

    /** The stand-in has no mini controller to show. */
    public Casty withMiniController() {
        return this;
    }

    public void setOnConnectChangeListener(OnConnectChangeListener listener) {
        onConnectChangeListener = listener;
    }

    public MenuItem addMediaRouteMenuItem(Menu menu) {
        // A plain item that toggles a flag replaces Casty's media route item, which lets the user
        // choose a cast device.
        MenuItem item = menu.add(Menu.NONE, MENU_ITEM_ID, Menu.NONE, "Cast");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                connected = !connected;
                if (onConnectChangeListener != null) {
                    if (connected) {
                        onConnectChangeListener.onConnected();
                    } else {
                        onConnectChangeListener.onDisconnected();
                    }
                }
                return true;
            }
        });
        return item;
    }

    public CastyPlayer getPlayer() {
        return player;
    }

    public interface OnConnectChangeListener {
        void onConnected();

        void onDisconnected();
    }
}
