/*
 * Enums of names used as text: the outer constants are permission codes, AppPermissionID names the
 * settings keys, and PermissionsID names permission groups. AppSettingsDeserializer looks keys up
 * by AppPermissionID name(), so renaming one of those constants changes the JSON key it reads.
 */
package obvevex.ru.myjournal.api.pojo.user_permissions;

public enum PermissionTypes {

    perm_schooleventdirection_view,
    sch_evt_view,
    perm_view_all_shlessons,
    perm_view_my_shlessons,
    perm_shlesson_unclose,
    perm_shlesson_close,
    sch_meets_view,
    city_events_view,
    city_events_edit;

    public enum AppPermissionID{
        conducting_lessons,
        is_check_ktp,
        enable_special_marks,
        set_attendance,
        put_attendance_and_mark,
        days_for_score_editing
    }
    public enum PermissionsID{
       schooleventdirectionperm,
        schooleventperm,
        classbookperm,
        schoolmeetingperm,
        cityeventsperm
    }
}
