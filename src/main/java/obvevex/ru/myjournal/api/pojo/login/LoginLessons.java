package obvevex.ru.myjournal.api.pojo.login;

/**
 * Class attached to login JSON result
 */
public class LoginLessons {

}
