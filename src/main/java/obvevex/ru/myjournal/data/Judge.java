package obvevex.ru.myjournal.data;

/**
 * A judge of a school event.
 */
public class Judge {
    private String organization;
    private String fullname;

    public Judge(String organization, String fullname) {
        this.organization = organization;
        this.fullname = fullname;
    }
}
