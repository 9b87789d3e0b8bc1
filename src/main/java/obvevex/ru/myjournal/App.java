package obvevex.ru.myjournal;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * The running application. Prefs and Tools reach the app context through getInstance(), so the
 * instance is set first thing in onCreate.
 */
public class App extends Application {
    private static App instance;

    /**
     * Main-thread handler, for work that must run on the UI thread after a delay.
     */
    public static Handler handler;

    /**
     * Set by the hidden debug-password dialog on the login screen; picks the debug server list.
     */
    public boolean debugMode = false;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper());
    }
}
