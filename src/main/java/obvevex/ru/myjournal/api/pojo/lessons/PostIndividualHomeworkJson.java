/*
 * Request body pairing a homework description with the children it targets. The constructor wraps
 * each integer id in a Children object, so the serialized list holds objects with a schoolchild
 * key rather than bare numbers.
 */
package obvevex.ru.myjournal.api.pojo.lessons;

import java.util.ArrayList;

public class PostIndividualHomeworkJson {
    public PostIndividualHomeworkJson(String description, ArrayList<Integer> children) {
        this.description = description;
        this.children = new ArrayList<Children>(){};
        // Ids are added in input order and unboxed to int, so a null entry in children throws
        // here.
        for (Integer child : children){
            this.children.add(new Children(child));
        }
    }

    public class Children{

        public Children(int schoolchild) {
            this.schoolchild = schoolchild;
        }

        private int schoolchild;

        public int getSchoolchild() {
            return schoolchild;
        }

        public void setSchoolchild(int schoolchild) {
            this.schoolchild = schoolchild;
        }
    }
    private String description;
    private ArrayList<Children> children;
}
