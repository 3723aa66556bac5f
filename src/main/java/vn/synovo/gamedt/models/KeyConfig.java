/*
 * Holds only string constants, so intent extras, request names, JSON field names, request
 * parameter names, preference file names and fragment tags are each spelled in one place. There is
 * no state or behavior. In the shown code, DataManager reads FILE_CACHE_DATA. StateFragment reads
 * FILE_STATE_CURRENT, TAG_FRAGMENT, KEY_JSON_ID_LOAD_DATA, KEY_JSON_TITLE and KEY_JSON_ID. Several
 * constants in different groups share one string, so two names can stand for the same key.
 */
package vn.synovo.gamedt.models;

/**
 * Has only static final fields and the implicit constructor; an instance carries nothing, so
 * members are reached through the class name.
 */
public class KeyConfig {

    /**
     * Editing one of these strings changes the value every user of the constant sees, while
     * renaming a constant changes only Java references. A string edit therefore also affects
     * anything that stored or compares the old value.
     */
    public static final String INTENT_MAIN = "intent_main";
    public static final String INTENT_NOTIFICATION = "intent_notification";
    public static final String INTENT_SPLASH = "intent_splash";
    public static final String INTENT_NOTIFICATION_CHALLENGE = "intent_notification_challenge";
    public static final String INTENT_NOTIFICATION_SERVER = "intent_notification_server";
    public static final String INTENT_RELOGIN = "intent_relogin";
    public static final String INTENT_TYPE = "intent_type";
    public static final String INTENT_RIGISTER = "intent_regidter";


    /**
     * REQUEST_ values are case-sensitive literals. String.equals and HashMap lookups match them
     * exactly, so a value must be kept character for character wherever another side compares
     * against it.
     */
    public static final String REQUEST_LOAD_CONFIG = "LoadConfig";
    public static final String REQUEST_LOGIN = "Login";
    public static final String REQUEST_REGISTER = "Register";
    public static final String REQUEST_INFO_OF_GAME = "InfoOfGame";
    public static final String REQUEST_JOIN_GAME = "JoinGame";
    public static final String REQUEST_QUESTION = "Question";
    public static final String REQUEST_PROFILE = "Profile";
    public static final String REQUEST_RESULT = "Relust";
    public static final String REQUEST_TOP_UP_CARD = "TopUoCard";
    public static final String REQUEST_INFOR_MEMBER = "InforMember";
    public static final String REQUEST_TRANSFER_HISTORY = "TransferHistory";
    public static final String REQUEST_ACCOUNT_SUMMARY = "AccountSummay";
    public static final String REQUEST_HINT = "Hint";
    public static final String REQUEST_UPDATE_INFO = "UpdateInfo";
    public static final String REQUEST_OWL = "Owl";
    public static final String REQUEST_SKIP_QUESTION = "SkipQuestion";
    public static final String REQUEST_QUESTION_RESULT = "QuestionResult";
    public static final String REQUEST_SPECIAL_QUESTION = "SpecialQuestion";
    public static final String REQUEST_INVITE_CHALLENGE = "InviteChallenge";
    public static final String REQUEST_SUBMIT_ANSWER = "SubmitAnswer";
    public static final String REQUEST_UPLOAD_QUESTION = "UploadQuestion";
    public static final String REQUEST_HANDLE_DEVICE = "HandleDevice";
    public static final String REQUEST_CHALLENGE = "Challenge";
    public static final String REQUEST_CHALLENGE_REQUEST = "ChallengeRequest";
    public static final String REQUEST_CHALLENGE_RESPONSE = "ChallengeResponse";
    public static final String REQUEST_CHALLENGE_CANEL = "ChallengeCanel";
    public static final String REQUEST_CHALLENGE_DETAIL = "ChallengeDetail";
    public static final String REQUEST_DATA_HOME = "DataHome";
    public static final String REQUEST_ANSWER_CHALLENGE = "AnswerChallene";
    public static final String REQUEST_NOTIFICATION_SEVER = "NotificationSever";
    public static final String REQUEST_LIST_OF_PLAYER = "ListOfPlay";
    public static final String REQUEST_LIST_WRONG_QUESTION = "ListWrongQuestion";
    public static final String REQUEST_BUY_ITEM = "BuyItem";
    public static final String REQUEST_UPDATE_FULL_NAME = "UpdateFullName";
    public static final String REQUEST_TABLE_RATINGS = "TableRatings";
    public static final String REQUEST_GIFT_OWL = "GiftOwl";
    public static final String REQUEST_LIST_ACCOUNT = "ListAccount";
    public static final String REQUEST_UPDATE_AVATAR = "UploadAvatar";
    public static final String REQUEST_MY_UPLOADED_QUESTION = "MyUpLoadQuestion";


    /**
     * KEY_JSON_ names are field names for JSON access. org.json looks up keys case-sensitively, so
     * "avatarbig" and "AvatarBig" would be different fields.
     */
    public static final String KEY_JSON_AVATAR_BIG = "avatarbig";
    public static final String KEY_JSON_AVATAR_MEDIUM = "avatarmedium";
    public static final String KEY_JSON_AVATAR_SMAILL = "avatarsmall";
    public static final String KEY_JSON_BIRTHDAY = "birthday";
    public static final String KEY_JSON_STATUS = "status";
    /**
     * Same string as KEY_JSON_HELP_DESC, so both names read the same JSON field.
     */
    public static final String KEY_JSON_DESCRIPTION = "desc";
    public static final String KEY_JSON_RIGHT_QUESTTION = "rightquestion";
    public static final String KEY_JSON_WRONG_QUESTION = "wrongquestion";
    public static final String KEY_JSON_TIME = "time";
    public static final String KEY_JSON_ANSER = "answer";
    public static final String KEY_JSON_EROOR = "error";
    public static final String KEY_JSON_NODE_ARRAY_DATA = "data";
    public static final String KEY_JSON_NODE_ARRAY_OPTION = "options";
    public static final String KEY_JSON_NODE_AARRAY_DETAIL = "detail";
    /**
     * Same string as KEY_REQUEST_ID. StateFragment uses this constant as the Bundle key under
     * which the restored load id is returned.
     */
    public static final String KEY_JSON_ID = "id";

    /**
     * All twenty KEY_REQUEST_ values are distinct. Any of them can go into one HashMap<String,
     * String>, like the one DataManager.loadData takes, without one entry overwriting another.
     */
    public static final String KEY_REQUEST_FULL_NAME = "f";
    public static final String KEY_REQUEST_MOBILE = "m";
    public static final String KEY_REQUEST_USER_NAME = "u";
    public static final String KEY_REQUEST_PASSWORD = "p";
    public static final String KEY_REQUEST_TOKEN_APP = "tokenapp";
    public static final String KEY_REQUEST_PERSONAL_CODE = "cmt";
    public static final String KEY_REQUEST_REGID = "reg";
    public static final String KEY_REQUEST_ID_ANSWER = "answerid";
    public static final String KEY_REQUEST_ID_QUESTION = "idquestion";
    public static final String KEY_REQUEST_SKIP_QUESTION = "idq";
    public static final String KEY_REQUEST_TYPE = "type";
    public static final String KEY_REQUEST_ID = "id";
    public static final String KEY_REQUEST_FILTER = "filter";
    public static final String KEY_REQUEST_ID_DEVICE = "iddevice";
    public static final String KEY_REQUEST_COUNT_RECORED = "c";
    public static final String KEY_REQUEST_START_PAGE = "s";
    public static final String KEY_REQUEST_ID_ITEM = "idItem";
    /**
     * KEY_REQUEST_FIRST_NAME equals KEY_JSON_FIRST_NAME, but KEY_REQUEST_LAST_NAME ("lastname")
     * and KEY_JSON_LAST_NAME ("Lastname") differ by the case of one letter. The two last-name keys
     * cannot stand in for each other in case-sensitive lookups.
     */
    public static final String KEY_REQUEST_FIRST_NAME = "firstname";
    public static final String KEY_REQUEST_LAST_NAME = "lastname";
    public static final String KEY_REQUEST_DATE_OF_BIRTH = "dateofbirth";


    /**
     * StateFragment saves the load id under this key in the state file, but
     * getStateFragmentCurrent hands it back under KEY_JSON_ID. Readers of that Bundle must use
     * KEY_JSON_ID.
     */
    public static final String KEY_JSON_ID_LOAD_DATA = "idloaddata";
    public static final String KEY_JSON_NUMBER = "no";
    public static final String KEY_JSON_CONTENT = "content";
    public static final String KEY_JSON_DATE_START = "datestart";
    public static final String KEY_JSON_DATE_END = "dateend";
    public static final String KEY_JSON_PRICE = "price";
    public static final String KEY_JSON_CATEGORY_ID = "catid";
    /**
     * StateFragment uses this one string as both the preference key and the Bundle key for the
     * title. It equals KEY_JSON_HELP_NAME.
     */
    public static final String KEY_JSON_TITLE = "title";
    public static final String KEY_JSON_GAME = "game";
    public static final String KEY_JSON_GAME_PLAY = "gameplay";
    public static final String KEY_JSON_USER_EMAIL = "email";
    public static final String KEY_JSON_USER_NAME = "username";
    public static final String KEY_JSON_PHONE_NUMBER = "phone";
    public static final String KEY_JSON_TIME_ANSWER = "timeanswer";
    public static final String KEY_JSON_MEMBER_ID = "memberid";
    public static final String KEY_JSON_INVITE_ID = "inviteid";
    public static final String KEY_JSON_FIRST_NAME = "firstname";
    public static final String KEY_JSON_FULL_NAME = "fullname";
    public static final String KEY_JSON_LAST_NAME = "Lastname";
    public static final String KEY_JSON_CATEGORY_NAME = "catname";
    /**
     * "Type" and "type" differ only in the first letter, as do the pairs
     * KEY_JSON_CONTENT/KEY_JSON_CONTENT_QUESTION, KEY_JSON_TIME/KEY_JSON_TIME_ and
     * KEY_JSON_CATEGORY_NAME/KEY_JSON_CAT_NAME. Pick the one matching the exact case of the field
     * being read.
     */
    public static final String KEY_JSON_TYPE = "Type";
    public static final String KEY_JSON_TYPE_LOWER = "type";
    public static final String KEY_JSON_QUESTION = "question";
    public static final String KEY_JSON_CONTENT_QUESTION = "Content";
    public static final String KEY_JSON_TIME_ = "Time";
    public static final String KEY_JSON_CAT_NAME = "Catname";
    public static final String KEY_JSON_CMT = "cmt";
    public static final String KEY_JSON_PACKAGE = "package";
    public static final String KEY_JSON_AVATAR = "avatar";
    public static final String KEY_JSON_TOKEN_EXPIRE = "expire";
    public static final String KEY_JSON_TOKEN = "token";
    public static final String KEY_JSON_HELP_DESC = "desc";
    public static final String KEY_JSON_HELP_NAME = "title";
    public static final String KEY_JSON_POINT = "point";
    public static final String KEY_JSON_LEVEL = "level";
    public static final String KEY_JSON_IMGPATH = "imgpath";
    public static final String KEY_JSON_TIME_OPEN = "timeopen";
    public static final String KEY_JSON_TOTAL_WIN = "totalwin";
    public static final String KEY_JSON_ITEM_COUNT = "itemcount";
    /**
     * "IDItem" differs from KEY_REQUEST_ID_ITEM ("idItem") only in case, so the two are different
     * keys.
     */
    public static final String KEY_JSON_ITEM_ID = "IDItem";
    public static final String KEY_JSON_OBJECT = "jsonobject";
    public static final String KEY_JSON_TOTAL_ITEM_COUNT = "totalitemcount";
    public static final String KEY_JSON_TIME_REMAIN = "timeremain";
    public static final String KEY_JSON_POSITION = "pos";
    public static final String KEY_JSON_INFOR = "infor";
    public static final String KEY_JSON_WRONG_TIMES = "wrongtimes";
    public static final String KEY_JSON_TABLE_RATING = "bxh";
    public static final String KEY_JSON_LAST_UPDATE = "lastupdate";


    /**
     * A single colon. If passed to String.split it is a regex with no special meaning, so "a:b"
     * splits into "a" and "b".
     */
    public static final String KEY_STRING_SPLIT = ":";
    public static final String KEY_PLAY_GAME = "play_game";
    public static final String KEY_PROFILE_USER = "profile_user";
    public static final String KEY_BYTE_ARRAY_BITMAP = "byte_arrya_bitmap";
    public static final String KEY_SETTING_SOUND = "Sound";
    public static final String KEY_SETTING_NOTIFICATION = "Notification";
    public static final String KEY_COUNT_NOTIFICATION = "count_notification";


    public static final String INDEX_PAGE = "IndexPage";
    public static final String PAGE_INDEX_CURRENT = "Page_Index_Current";
    public static final String FRAGMENT_DATA = "FragmentData";
    /**
     * In date-format pattern letters this is four-digit year, month, day, 24-hour hour, minute and
     * second with no separators: fourteen characters in all. MM is month, mm is minute, and HH
     * runs 0 to 23.
     */
    public static final String FORMAT_DATE_TIME_RESPONSE = "yyyyMMddHHmmss";
    /**
     * Same fields reordered for display: hour:minute, then day/month/year. Parsing with the
     * pattern above and formatting with this one turns a fourteen-digit value into a
     * sixteen-character string.
     */
    public static final String FORMAT_DATE_TIME_SHOW = "HH:mm dd/MM/yyyy";

    /**
     * Mixed case, not all capitals. A case-sensitive comparison with "GET" or "POST" would not
     * match these.
     */
    public static final String METHOD_GET = "Get";
    public static final String METHOD_POST = "Post";
    public static final String LINK_IMAGE = "";

    /**
     * StateFragment uses this as the preference key and Bundle key for the saved fragment tag.
     */
    public static final String TAG_FRAGMENT = "Tag_Fragment";
    /**
     * The nineteen TAG_FRAGMENT_ values below are all distinct, so each can name one fragment
     * without clashing.
     */
    public static final String TAG_FRAGMENT_MAIN_CONTENT = "fragment_main_content";
    public static final String TAG_FRAGMENT_PLAY_GAME = "fragment_play_game";
    public static final String TAG_FRAGMENT_CONTEST_INFORMATION = "fragment_contest_information";
    public static final String TAG_FRAGMENT_DETAIL_OF_CONTEST = "fragment_detail_of_contest";
    public static final String TAG_FRAGMENT_LIST_OF_PLAYER = "fragment_list_of_player";
    public static final String TAG_FRAGMENT_DIALOG_JOIN_GAME = "fragment_dialog_join_game";
    public static final String TAG_FRAGMENT_DATA_THEORY = "fragment_data_theory";
    public static final String TAG_FRAGMENT_DETAIL_OF_THEORY = "fragment_detail_of_theory";
    public static final String TAG_FRAGMENT_BUY_ANSWER_FALSE = "fragment_buy_answer_false";
    public static final String TAG_FRAGMENT_BUY_SPECIAL_QUESTION = "fragment_special_question";
    public static final String TAG_FRAGMENT_DIALOG_BUY_ITEM = "fragment_dialog_buy_item";
    public static final String TAG_FRAGMENT_DATA_HELP = "fragment_data_help";
    public static final String TAG_FRAGMENT_DATA_SUMMARY = "fragment_data_summary";
    public static final String TAG_FRAGMENT_DETAIL_OF_HELP = "fragment_detial_of_help";
    public static final String TAG_FRAGMENT_DETIAL_OF_SIGNAL = "fragment_detail_of_signal";
    public static final String TAG_FRAGMENT_HOME = "fragment_home";
    public static final String TAG_FRAGMENT_TABLE_RATING = "fragment_table_rating";
    public static final String TAG_FRAGMENT_DETAIL_OF_GROUP_CHART = "fragment_detail_of_group_chart";
    public static final String TAG_FRAGMENT_CONTENT_OF_GROUP_CHART = "fragment_content_of_group_chart";


    public static final String USER_EMAIL = "Email";
    public static final String USER_PASSWORD = "Password";
    public static final String USER_NAME = "UserName";
    public static final String FONT_APP = "fonts/Facebook.ttf";
    public static final String TOKEN_USER = "TokenUser";
    public static final String NOTIFICATION_ID_MESSAGE = "Notification_ID_Message";
    public static final String NOTIFICATION_TYPE = "Notification_Type";
    public static final String NOTIFICATION_MESSAGE = "Notification_Message";
    public static final String NOTIFICATION_TITLE = "Title_Notification";


    public static final String FILE_NOTIFICATION = "notification";
    public static final String FILE_PROFILE_USER = "ProfileUser";
    public static final String FILE_DATA_USER = "DataUser";
    public static final String MY_ID = "MyID";

    public static final String PROJECT_NUMBER = "YOUR_PROJECT_NUMBER";
    public static final String PROJECT_ID = "YOUR_PROJECT_ID";
    public static final String API_KEY = "YOUR_API_KEY";
    public static final String OAuth_ID = "YOUR_OAUTH_CLIENT_ID";

    public static final String PROJECT_NUMBER_SEVER = "YOUR_SERVER_PROJECT_NUMBER";
    /**
     * FILE_STATE_CURRENT and FILE_CACHE_DATA are the preference file names used by StateFragment
     * and DataManager. Changing either string makes getSharedPreferences open a different file, so
     * data saved under the old name is no longer read.
     */
    public static final String FILE_STATE_CURRENT = "sate_current";
    public static final String FILE_CACHE_DATA = "cache_data";
    public static final String FILE_SETING_GAME = "setting_game";

    public static final String FILE_SET_FIRST_ITEM_DATA_CHART = "set_first_item_data_chart";
    public static final String FILE_STATE_SCREEN = "state_screen";

    public static final String TOKEN_TEST = "YOUR_TEST_TOKEN";

    public static final String DIALOG_FULL_SCREEN = "DialogFullScreen";

}
