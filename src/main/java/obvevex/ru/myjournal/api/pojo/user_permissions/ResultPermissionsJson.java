/*
 * Result subtype for the permissions response: profile and person ids plus a list of
 * PermissionsPermissions entries. The snake-case field names act as JSON keys directly, and an id
 * absent from the JSON stays 0.
 */
package obvevex.ru.myjournal.api.pojo.user_permissions;

import obvevex.ru.myjournal.api.Result;

import java.util.List;

public class ResultPermissionsJson extends Result {
   long profile_id, person_id;
   List<PermissionsPermissions> permissions;

    public long getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(long profile_id) {
        this.profile_id = profile_id;
    }

    public long getPerson_id() {
        return person_id;
    }

    public void setPerson_id(long person_id) {
        this.person_id = person_id;
    }

    public List<PermissionsPermissions> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<PermissionsPermissions> permissions) {
        this.permissions = permissions;
    }
}
