/*
 * Carries only the inherited HTTP code and OK flag for a remark deletion.
 */
package obvevex.ru.myjournal.api;

public class ResultRemarkDelete extends Result {
}
