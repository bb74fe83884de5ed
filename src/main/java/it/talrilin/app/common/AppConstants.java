package it.talrilin.app.common;

public class AppConstants {

    // Result codes. The tasks also report 1 (done) and -1 (reply not in the expected shape).
    /** Login and course-info success. */
    public static final int LOGIN_SUCCESS = 0;
    /** Refused login or failed request. */
    public static final int REQUEST_FAILED = -2;
    /** What receivers treat as "no data": the failed-request code. */
    public static final int NO_VALUE = REQUEST_FAILED;

    /** Connect and read timeout of every request. */
    public static final int TIMEOUT_MILLIS = 15000;

    /** Height in px of the home tab bar, written when the home screen lays it out. */
    public static int TAB_BAR_HEIGHT = 0;

    // Login
    /** The login "result" that means refused. */
    public static final String STRING_FALSE = "false";
    /** Stands for "no stored login". LoginTask never stores a token equal to STRING_FALSE. */
    public static final String NO_RELOG_KEY = STRING_FALSE;

    // Preference keys
    public static final String SP_TOKEN_KEY = "token";
    public static final String SP_STUDENT_CODE = "student_code";

    // Masterclass categories, by first letter
    public static final String CODE_S = "S";
    public static final String CODE_R = "R";
    public static final String CODE_W = "W";
    public static final String CODE_V = "V";

    // Broadcast actions
    public static final String ACTION_LOGIN = "it.talrilin.app.ACTION_LOGIN";
    public static final String ACTION_PROFILE = "it.talrilin.app.ACTION_PROFILE";
    public static final String ACTION_FORGOTTEN_PASSWORD = "it.talrilin.app.ACTION_FORGOTTEN_PASSWORD";
    public static final String ACTION_PRIVACY = "it.talrilin.app.ACTION_PRIVACY";
    public static final String ACTION_DATA_LESSON = "it.talrilin.app.ACTION_DATA_LESSON";
    public static final String ACTION_DATA_FOCUS = "it.talrilin.app.ACTION_DATA_FOCUS";
    public static final String ACTION_DATA_RADIO = "it.talrilin.app.ACTION_DATA_RADIO";
    public static final String ACTION_ACT_BOOK = "it.talrilin.app.ACTION_ACT_BOOK";
    public static final String ACTION_ACT_READ = "it.talrilin.app.ACTION_ACT_READ";
    public static final String ACTION_ACT_READ_BANNER = "it.talrilin.app.ACTION_ACT_READ_BANNER";
    public static final String ACTION_PROGRESS = "it.talrilin.app.ACTION_PROGRESS";
    public static final String ACTION_LEVEL_RANGE = "it.talrilin.app.ACTION_LEVEL_RANGE";
    public static final String ACTION_LEVELS = "it.talrilin.app.ACTION_LEVELS";
    public static final String ACTION_SUB_LEVELS = "it.talrilin.app.ACTION_SUB_LEVELS";
    public static final String ACTION_MESSAGES = "it.talrilin.app.ACTION_MESSAGES";
    public static final String ACTION_NOTIFICATION = "it.talrilin.app.ACTION_NOTIFICATION";
    public static final String ACTION_ARCHIVES = "it.talrilin.app.ACTION_ARCHIVES";
    public static final String ACTION_BANNERS = "it.talrilin.app.ACTION_BANNERS";
    public static final String ACTION_EXTRAS = "it.talrilin.app.ACTION_EXTRAS";
    public static final String ACTION_NOT_EXTRA = "it.talrilin.app.ACTION_NOT_EXTRA";

    /** Request name given to RequestSender: an API path, not a broadcast. */
    public static final String ACTION_SAVE_DEVICE = "save_device";

    // Extra keys. Receivers read the literal "result" where the tasks put RESPONSE_KEY.
    public static final String RESPONSE_KEY = "result";
    public static final String RESPONSE_LOGIN = "it.talrilin.app.RESPONSE_LOGIN";
    public static final String RESPONSE_SET_READ = "it.talrilin.app.RESPONSE_SET_READ";
    public static final String RESPONSE_SET_READ_BANNER = "it.talrilin.app.RESPONSE_SET_READ_BANNER";
    public static final String RESPONSE_UNBOOK = "it.talrilin.app.RESPONSE_UNBOOK";
    public static final String EXTRA_USER = "it.talrilin.app.EXTRA_USER";
    public static final String EXTRA_PRIVACY = "it.talrilin.app.EXTRA_PRIVACY";
    public static final String EXTRA_FORGOTTEN_PASSWORD = "it.talrilin.app.EXTRA_FORGOTTEN_PASSWORD";
    public static final String EXTRA_DATA_LESSONS = "it.talrilin.app.EXTRA_DATA_LESSONS";
    public static final String EXTRA_DATA_FOCUS = "it.talrilin.app.EXTRA_DATA_FOCUS";
    public static final String EXTRA_DATA_RADIO = "it.talrilin.app.EXTRA_DATA_RADIO";
    public static final String EXTRA_ACTUAL = "it.talrilin.app.EXTRA_ACTUAL";
    public static final String EXTRA_ACTUAL_LEVEL = "it.talrilin.app.EXTRA_ACTUAL_LEVEL";
    public static final String EXTRA_REAL_LEVEL = "it.talrilin.app.EXTRA_REAL_LEVEL";
    public static final String EXTRA_LEVEL_RANGE = "it.talrilin.app.EXTRA_LEVEL_RANGE";
    public static final String EXTRA_LEVELS = "it.talrilin.app.EXTRA_LEVELS";
    public static final String EXTRA_SUB_LEVEL = "it.talrilin.app.EXTRA_SUB_LEVEL";
    public static final String EXTRA_REV = "it.talrilin.app.EXTRA_REV";
    public static final String EXTRA_INSCHOOL = "it.talrilin.app.EXTRA_INSCHOOL";
    public static final String EXTRA_ONLINE = "it.talrilin.app.EXTRA_ONLINE";
    /** The schedule's level id: ScheduleTask puts it as EXTRA_COUNT, LevelPageFragment reads EXTRA_LEVEL_ID. */
    public static final String EXTRA_LEVEL_ID = "it.talrilin.app.EXTRA_LEVEL_ID";
    public static final String EXTRA_COUNT = EXTRA_LEVEL_ID;
    public static final String EXTRA_MESSAGE = "it.talrilin.app.EXTRA_MESSAGE";
    public static final String EXTRA_NOTIFICATION = "it.talrilin.app.EXTRA_NOTIFICATION";
    public static final String EXTRA_ARCHIVE = "it.talrilin.app.EXTRA_ARCHIVE";
    public static final String EXTRA_BANNERS = "it.talrilin.app.EXTRA_BANNERS";
    public static final String EXTRA_EXTRAS = "it.talrilin.app.EXTRA_EXTRAS";
    public static final String EXTRA_NOT_MSG = "it.talrilin.app.EXTRA_NOT_MSG";

    // Addresses
    public static final String LEGALS_URL = "https://login.api-host.example/v2/api/legals";
    public static final String GOOGLE_URL = "https://www.learning-portal.example/terms/";
}
