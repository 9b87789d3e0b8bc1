/*
 * Result of creating an individual homework. It holds the JournalLessonData.IndividualHomework
 * item next to the inherited HTTP code and OK flag. The item is null unless passed to the
 * constructor or set later.
 */
package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.data.JournalLessonData;

public class ResultIndividualHomeworkCreate extends Result {

    private JournalLessonData.IndividualHomework individualHomework;

    public ResultIndividualHomeworkCreate(){
        super();
    }

    public ResultIndividualHomeworkCreate(JournalLessonData.IndividualHomework individualHomework){
        this.individualHomework = individualHomework;
    }

    public JournalLessonData.IndividualHomework getIndividualHomework() {
        return individualHomework;
    }

    public void setIndividualHomework(JournalLessonData.IndividualHomework individualHomework) {
        this.individualHomework = individualHomework;
    }

}
