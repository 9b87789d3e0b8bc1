package obvevex.ru.myjournal;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ru.obvevex.myjournal";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.1";
  // Field from build type: release
  public static final String REQUEST_SERVERS_URL = "${request.servers.url}";
  // Field from build type: release
  public static final String REQUEST_SERVERS_URL_DEBUG = "${request.servers.url.debug}";
}
