/*
 * Result of creating a remark. It holds the JournalLessonData.ChildRemark with the inherited HTTP
 * code and OK flag, null until given.
 */
package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.data.JournalLessonData;

public class ResultRemarkCreate extends Result {

	private JournalLessonData.ChildRemark remark;

	public ResultRemarkCreate(){
		super();
	}

	public ResultRemarkCreate(JournalLessonData.ChildRemark remark){
		this.remark = remark;
	}

	public JournalLessonData.ChildRemark getRemark() {
		return remark;
	}

	public void setRemark(JournalLessonData.ChildRemark remark) {
		this.remark = remark;
	}

}
