/*
 * Result of creating a mark type. It holds the LessonMarkType next to the inherited HTTP code and
 * OK flag, and the type is null until given.
 */
package obvevex.ru.myjournal.api;

import obvevex.ru.myjournal.data.LessonMarkType;

public class ResultMarkTypeCreate extends Result {

    private LessonMarkType markType;

    public ResultMarkTypeCreate(){
        super();
    }

    public ResultMarkTypeCreate(LessonMarkType markType){
        this.markType = markType;
    }

    public LessonMarkType getMarkType() {
        return markType;
    }

    public void setMarkType(LessonMarkType markType) {
        this.markType = markType;
    }

}
