/*
 * Result holding a list of HomeWorkDateInfo entries with the inherited HTTP code and OK flag. The
 * data stays null after the no-argument constructor.
 */
package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.data.HomeWorkDateInfo;

import java.util.ArrayList;

public class ResultHomeWorkDates extends Result {

	private ArrayList<HomeWorkDateInfo> data;

	public ResultHomeWorkDates() {
		super();
	}

	public ResultHomeWorkDates(ArrayList<HomeWorkDateInfo> data) {
		super();
		this.data = data;
	}

	public ArrayList<HomeWorkDateInfo> getData() {
		return this.data;
	}

	public void setData(ArrayList<HomeWorkDateInfo> data) {
		this.data = data;
	}
}
