/*
 * Base holder for a request's outcome: the HTTP status code and whether it was accepted as OK.
 */
package obvevex.ru.myjournal.api;

public class Result {

	private int httpResponseCode;
	private boolean isResponceOk;

	public int getHttpResponseCode() {
		return httpResponseCode;
	}

	public void setHttpResponseCode(int httpResponseCode) {
		this.httpResponseCode = httpResponseCode;
	}

	/**
	 * Derives the OK flag by comparison. For example, (200, 200) sets it true and (404, 200) sets
	 * it false.
	 */
	public void setHttpResponseCode(int httpResponseCode, int validResponseCode){
		this.httpResponseCode = httpResponseCode;
		setIsResponseOk(httpResponseCode == validResponseCode);
	}

	public void setIsResponseOk(boolean isResponceOk) {
		this.isResponceOk = isResponceOk;
	}

	public boolean isResponseOk(){
		return isResponceOk;
	}
}
