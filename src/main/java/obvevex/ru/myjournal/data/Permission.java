/*
 * Describes one permission that a user has or lacks, with a label, id, description and code. The
 * code is an EPermCode, which parseString builds from the text of a code; codes it does not know
 * come back as null.
 */
package obvevex.ru.myjournal.data;

public class Permission {
    /**
     * The constructor sits before the field declarations, which Java allows; all five fields are
     * set from the arguments unchecked.
     */
    public Permission(boolean hasPerm, String label, EPermCode permCode, String id, String description) {
        this.hasPerm = hasPerm;
        this.label = label;
        this.permCode = permCode;
        this.id = id;
        this.description = description;
    }

    private boolean hasPerm;
    private String label;
    private EPermCode permCode;
    private String id;
    private String description;

    /*
    * Возможные коды прав, которые могут приходить в запросе
    */
    public static enum EPermCode {
        perm_schooleventdirection_view,
        sch_evt_edit,
        sch_evt_view,
        sch_meets_view,
        CITY_EVENTS_VIEW,
        CITY_EVENTS_EDIT,
        cb_view_all_lessons,
        PERM_CLASSBOOK_CLOSE,
        cb_view,
        cb_view_all,
        cb_perm_classbook_unclose,

        /**
         * The lone semicolon ends the constant list, so new constants go above it.
         */
        ;

        /**
         * Парсинг строки с кодом права и преобразование в enum
         *
         * @param code - код права
         * @return enum или null, если код не распознан
         */
        public static EPermCode parseString(String code) {
            // equalsIgnoreCase makes the match case-blind and returns false for null, so a null
            // code falls through every branch to null. Because each match is on the whole string,
            // cb_view does not catch cb_view_all or cb_view_all_lessons, and branch order does not
            // matter.
            if ("perm_schooleventdirection_view".equalsIgnoreCase(code)) {
                return perm_schooleventdirection_view;
            } else if ("sch_evt_edit".equalsIgnoreCase(code)) {
                return sch_evt_edit;
            } else if ("sch_evt_view".equalsIgnoreCase(code)) {
                return sch_evt_view;
            } else if ("sch_meets_view".equalsIgnoreCase(code)) {
                return sch_meets_view;
            } else if ("CITY_EVENTS_VIEW".equalsIgnoreCase(code)) {
                return CITY_EVENTS_VIEW;
            } else if ("CITY_EVENTS_EDIT".equalsIgnoreCase(code)) {
                return CITY_EVENTS_EDIT;
            } else if ("cb_view_all_lessons".equalsIgnoreCase(code)) {
                return cb_view_all_lessons;
            } else if ("PERM_CLASSBOOK_CLOSE".equalsIgnoreCase(code)) {
                return PERM_CLASSBOOK_CLOSE;
            } else if ("cb_view".equalsIgnoreCase(code)) {
                return cb_view;
            } else if ("cb_view_all".equalsIgnoreCase(code)) {
                return cb_view_all;
            } else if ("cb PERM_CLASSBOOK_CLOSE".equalsIgnoreCase(code)) {
                return cb_perm_classbook_unclose;
            } else {
                return null;
            }
        }
    }
}
