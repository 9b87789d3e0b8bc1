/*
 * Lists the kinds of fragment the app switches between, and marks which of them are top level.
 */
package obvevex.ru.myjournal.fragment;

/**
 * Перечисление типов фрагментов
 */
public enum EFragments {
    JOURNAL,            // 0
    CLASSES,            // 1
    SCHEDULE,           // 2
    NOTES,              // 3
    EVENTS,             // 4
    JOURNAL_HOMEWORK_IND, // 5
    ;

    // Фрагмент верхнего уровня
    public boolean isTop() {
        // Of the six constants, only JOURNAL_HOMEWORK_IND returns false, so it is the only
        // non-top-level fragment.
        return this == JOURNAL
                || this == CLASSES
                || this == SCHEDULE
                || this == NOTES
                || this == EVENTS;
    }
}
