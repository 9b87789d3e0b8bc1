package obvevex.ru.myjournal.api.pojo.user_permissions;

import java.util.List;

/**
 * One permission group: {"id": group name as in PermissionTypes.PermissionsID, "description",
 * "perms": [Perm]}.
 */
public class PermissionsPermissions {
    private String id;
    private String description;
    private List<Perm> perms;

    public List<Perm> getPerms() {
        return perms;
    }
}
