/*
 * Bundles what is needed to open individual homework: a FragmentHomeworkInd.Mode, a lesson id, a
 * pupil id, a list of PupilClass and a list of JournalLessonData.IndividualHomework. All five
 * values come from the constructor, and each has a getter and a setter that read or replace it.
 */
package obvevex.ru.myjournal.event;

import obvevex.ru.myjournal.data.JournalLessonData;
import obvevex.ru.myjournal.data.PupilClass;
import obvevex.ru.myjournal.fragment.FragmentHomeworkInd;

import java.util.ArrayList;

public class EventOpenHomeworkIndividual {

    private int lessonId;

    private int pupilId;

    private ArrayList<PupilClass> pupils;

    private ArrayList<JournalLessonData.IndividualHomework> individualHomeworks;

    private FragmentHomeworkInd.Mode mode;

    /**
     * The argument order is mode, lesson id, pupil id, then the two lists, which differs from the
     * order the fields are declared in. The lists are stored by reference, so later changes to the
     * caller's lists show through the getters, and changes made through the getters reach the
     * caller.
     */
    public EventOpenHomeworkIndividual(FragmentHomeworkInd.Mode mode, int lessonId, int pupilId, ArrayList<PupilClass> pupils, ArrayList<JournalLessonData.IndividualHomework> individualHomeworks) {
        this.mode = mode;
        this.lessonId = lessonId;
        this.pupilId = pupilId;
        this.pupils = pupils;
        this.individualHomeworks = individualHomeworks;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public ArrayList<PupilClass> getPupils() {
        return pupils;
    }

    public void setPupils(ArrayList<PupilClass> pupils) {
        this.pupils = pupils;
    }

    public ArrayList<JournalLessonData.IndividualHomework> getIndividualHomeworks() {
        return individualHomeworks;
    }

    public void setIndividualHomeworks(ArrayList<JournalLessonData.IndividualHomework> individualHomeworks) {
        this.individualHomeworks = individualHomeworks;
    }

    public int getPupilId() {
        return pupilId;
    }

    public void setPupilId(int pupilId) {
        this.pupilId = pupilId;
    }

    public FragmentHomeworkInd.Mode getMode() {
        return mode;
    }

    public void setMode(FragmentHomeworkInd.Mode mode) {
        this.mode = mode;
    }
}
