/*
 * Result subtype carrying the AppSettings list built by AppSettingsDeserializer. The list is
 * stored as given, not copied, and the no-argument constructor leaves it null.
 */
package obvevex.ru.myjournal.api.pojo.user_permissions;

import obvevex.ru.myjournal.api.Result;

import java.util.List;

public class ResultAppSettings extends Result{
    List<AppSettings> appSettingses;

    public ResultAppSettings(List<AppSettings> appSettingses) {

        this.appSettingses = appSettingses;
    }

    public ResultAppSettings() {
    }

    public List<AppSettings> getAppSettingses() {
        return appSettingses;
    }

    public void setAppSettingses(List<AppSettings> appSettingses) {
        this.appSettingses = appSettingses;
    }
}
