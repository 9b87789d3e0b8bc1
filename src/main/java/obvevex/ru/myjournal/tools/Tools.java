package obvevex.ru.myjournal.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import obvevex.ru.myjournal.App;
import obvevex.ru.myjournal.Prefs;
import obvevex.ru.myjournal.login.ActivityLogin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers. Those without a Context argument read the App instance.
 */
public class Tools {
    private static final String TAG_THIS = "Tools";

    /**
     * A tablet is a screen whose smallest width is at least 600dp.
     */
    public static boolean isTablet() {
        return App.getInstance().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * App.getInstance().getResources().getDisplayMetrics().density);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Reads the whole stream as UTF-8 and closes it. A missing stream (an error answer without a
     * body) is reported as IOException, which every caller handles.
     */
    public static String readToString(InputStream stream) throws IOException {
        if (stream == null)
            throw new IOException("No response body");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            stream.close();
        }
    }

    /**
     * Clears the session and opens the login screen as a new task. It may be called from a worker
     * thread, so the screen change is posted to the main thread.
     */
    public static void logout(final Context context) {
        Prefs.logoutClearPrefs();
        App.handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(App.getInstance(), ActivityLogin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                App.getInstance().startActivity(intent);
                if (context instanceof Activity)
                    ((Activity) context).finish();
            }
        });
    }

    public static void logError(Exception e) {
        Log.e(TAG_THIS, String.valueOf(e.getMessage()), e);
    }

    /**
     * Reformats a date string from one pattern to another. A value that does not match the first
     * pattern is returned unchanged.
     */
    public static String reformatDate(String fromPattern, String toPattern, String value) {
        try {
            Date date = new SimpleDateFormat(fromPattern).parse(value);
            return new SimpleDateFormat(toPattern).format(date);
        } catch (ParseException e) {
            return value;
        }
    }

    public static String reformatString(String fromPattern, String toPattern, String value) {
        return reformatDate(fromPattern, toPattern, value);
    }

    public static String formatDate(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Returns a new Calendar on the Monday of the given date's week; the argument is not changed.
     */
    public static Calendar getMonday(Calendar date) {
        Calendar monday = (Calendar) date.clone();
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7); days past Monday: Monday 0 ... Sunday 6.
        int daysFromMonday = (monday.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        monday.add(Calendar.DAY_OF_YEAR, -daysFromMonday);
        return monday;
    }

    /**
     * Posted to the layout, so it also takes effect before the layout is first drawn.
     */
    public static void setRefreshing(final SwipeRefreshLayout layout, final boolean refreshing) {
        if (layout == null)
            return;
        layout.post(new Runnable() {
            @Override
            public void run() {
                layout.setRefreshing(refreshing);
            }
        });
    }

    /**
     * Dims the screen behind a popup that is already showing.
     */
    public static void dimBehind(PopupWindow popup) {
        View container = popup.getContentView().getRootView();
        WindowManager wm = (WindowManager) popup.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.4f;
        wm.updateViewLayout(container, params);
    }
}
