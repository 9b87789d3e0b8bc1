/*
 * Result of editing a remark. It holds the JournalLessonData.ChildRemark with the inherited HTTP
 * code and OK flag, null until given.
 */
package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.data.JournalLessonData;

public class ResultRemarkEdit extends Result {

	private JournalLessonData.ChildRemark remark;

	public ResultRemarkEdit(){
		super();
	}

	public ResultRemarkEdit(JournalLessonData.ChildRemark remark){
		this.remark = remark;
	}

	public JournalLessonData.ChildRemark getRemark() {
		return remark;
	}

	public void setRemark(JournalLessonData.ChildRemark remark) {
		this.remark = remark;
	}
}
