/*
 * Result of setting a pupil's mark. It holds the Mark built from the server reply, or null when
 * the reply carried no mark or the request was not OK.
 */
package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.data.Mark;

public class ResultSetPupilMark extends Result {

	//"marks": [{"schoolchild_id": 1234, "mark": "3+", "comment": "M", "marktype_id": 1922}]
	private Mark mark;

	public ResultSetPupilMark() {
	}

	public ResultSetPupilMark(Mark mark) {
		this.mark = mark;
	}

	public Mark getMark() {
		return mark;
	}

	public void setMark(Mark mark) {
		this.mark = mark;
	}

	@Override
	public String toString() {
		if(mark != null){
			return "ResultSetPupilMark{" + "\n" +
					" mark = " + mark.getMark() + "\n" +
					" id = " + mark.getId() + "\n" +
					" comment = " + mark.getComment() + "\n" +
					" markTypeId = " + mark.getMarkTypeId() + "\n" +
					"}";
		}else{
			return "Mark is NULL!";
		}
	}
}
