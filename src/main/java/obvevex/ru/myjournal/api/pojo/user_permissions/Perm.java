/*
 * Holder for one permission entry: whether it is held, its label and its code. The public
 * snake-case fields let Gson bind the keys has_perm, label and perm_code directly by name.
 */
package obvevex.ru.myjournal.api.pojo.user_permissions;

public class Perm {
    public boolean has_perm;
    public String label;
    public String perm_code;


    public boolean isHas_perm() {
        return has_perm;
    }

    public void setHas_perm(boolean has_perm) {
        this.has_perm = has_perm;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPerm_code() {
        return perm_code;
    }

    public void setPerm_code(String perm_code) {
        this.perm_code = perm_code;
    }
}
