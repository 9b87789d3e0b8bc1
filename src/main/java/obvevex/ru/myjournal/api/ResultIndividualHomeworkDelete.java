/*
 * Carries only the inherited HTTP code and OK flag for an individual-homework deletion.
 */
package obvevex.ru.myjournal.api;

public class ResultIndividualHomeworkDelete extends Result {
}
