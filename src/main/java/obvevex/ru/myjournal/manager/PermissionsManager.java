package obvevex.ru.myjournal.manager;

import android.text.TextUtils;

import obvevex.ru.myjournal.Prefs;
import obvevex.ru.myjournal.api.pojo.user_permissions.AppSettings;
import obvevex.ru.myjournal.api.pojo.user_permissions.Perm;
import obvevex.ru.myjournal.api.pojo.user_permissions.PermissionTypes;
import obvevex.ru.myjournal.api.pojo.user_permissions.PermissionsPermissions;
import obvevex.ru.myjournal.api.pojo.user_permissions.ResultAppSettings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the user's permissions and the app settings received at login. Both are also kept in
 * Prefs (PERMISSIONS, USER_APP_SETTINGS), which logout keeps, so a start that skips the login
 * still has them. Called from worker threads as well as the UI thread.
 */
public class PermissionsManager {
    private volatile static PermissionsManager instance;

    private final Gson gson = new Gson();
    private List<PermissionsPermissions> permissions;
    private AppSettings appSettings;

    public static PermissionsManager getInstance() {
        PermissionsManager localRef = instance;

        // Double-checked locking, as in BusProvider.
        if (localRef == null) {
            synchronized (PermissionsManager.class) {
                localRef = instance;

                if (localRef == null) {
                    instance = localRef = new PermissionsManager();
                }
            }
        }

        return localRef;
    }

    public synchronized void setPermissions(List<PermissionsPermissions> permissions) {
        this.permissions = permissions;
        Prefs.addPref(Prefs.PERMISSIONS, gson.toJson(permissions));
    }

    /**
     * The server sends one settings object; the first one is taken.
     */
    public synchronized void setAppSettings(ResultAppSettings settings) {
        if (settings.getAppSettingses() == null || settings.getAppSettingses().isEmpty())
            return;
        appSettings = settings.getAppSettingses().get(0);
        Prefs.addPref(Prefs.USER_APP_SETTINGS, gson.toJson(appSettings));
    }

    /**
     * Never null: falls back to the stored copy, then to defaults (marks and attendance exclusive,
     * no limit on days for editing).
     */
    public synchronized AppSettings getAppSettings() {
        if (appSettings == null) {
            String json = Prefs.getPref(Prefs.USER_APP_SETTINGS);
            if (!TextUtils.isEmpty(json))
                appSettings = gson.fromJson(json, AppSettings.class);
            if (appSettings == null)
                appSettings = new AppSettings();
        }
        return appSettings;
    }

    /**
     * True when a held permission's code equals the type's name, ignoring case.
     */
    public synchronized boolean checkPermission(PermissionTypes type) {
        for (PermissionsPermissions group : getPermissions()) {
            for (Perm perm : group.getPerms()) {
                if (perm.isHas_perm() && type.name().equalsIgnoreCase(perm.getPerm_code()))
                    return true;
            }
        }
        return false;
    }

    private List<PermissionsPermissions> getPermissions() {
        if (permissions == null) {
            String json = Prefs.getPref(Prefs.PERMISSIONS);
            if (!TextUtils.isEmpty(json))
                permissions = gson.fromJson(json, new TypeToken<List<PermissionsPermissions>>() {
                }.getType());
            if (permissions == null)
                permissions = new ArrayList<>();
        }
        return permissions;
    }
}
