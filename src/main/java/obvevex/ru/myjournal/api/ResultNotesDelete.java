/*
 * Note deletion result whose success flag is fixed at construction, apart from the OK flag.
 */
package obvevex.ru.myjournal.api;

public class ResultNotesDelete extends Result {

	private boolean success;

	public ResultNotesDelete(boolean success){
		this.success = success;
	}

	public boolean isSuccess() {
		return this.success;
	}
}
