/*
 * Builds the full request URLs for the game server. A Get or Post key is mapped to an endpoint
 * under one of the API groups, and a query string is then appended. For Get, every map entry goes
 * into that query string, and the link for a type 2 game is moved to the game2 path. For Post,
 * only zip and the token go in the URL. The token is taken out of the caller's map, so the map
 * changes as a side effect of the call.
 */
package vn.synovo.gamedt.webservice;

import android.net.Uri;

import java.util.HashMap;

public class FormatLink {

    // The game server's base URL; the system property "gamedt.server" points the app at another one.
    static final String SERVER = System.getProperty("gamedt.server", "https://server.example");
    private static final String SERVER_URL_MEMBER = SERVER + "/api/member/";
    private static final String SERVER_URL_FINACE = SERVER + "/api/finance/";
    private static final String SERVER_URL_GAME = SERVER + "/api/games/";
    private static final String SERVER_URL_UTILS = SERVER + "/api/utils/";


    /**
     * Every endpoint constant ends with this suffix. A finished base URL therefore already ends in
     * '?', and the string built by converHashMapToQueryString follows it with no separator.
     */
    private static final String EXTEND_LINK = ".aspx?";

    private static final String LOGIN = "login" + EXTEND_LINK;
    private static final String REGISTER = "register" + EXTEND_LINK;
    private static final String UPDATE_INFO = "updateinfo" + EXTEND_LINK;
    private static final String INFOR_OF_MEMBER = "Inforofmember" + EXTEND_LINK;
    private static final String UPDATE_FULLNAME = "fullnameUpdate" + EXTEND_LINK;
    private static final String DATA_HOME = "getDataHome" + EXTEND_LINK;
    private static final String PROFILE = "getProfile" + EXTEND_LINK;
    private static final String AVATAR = "avatar/uploadAvatar" + EXTEND_LINK;
    private static final String HINT = "getHint" + EXTEND_LINK;
    private static final String HANDLE_DEVICE = "handleDevice" + EXTEND_LINK;
    private static final String MY_UPLOAD_QUESTION = "myquests" + EXTEND_LINK;
    private static final String NOTIFICATION_SERVER = "notifi/getdata" + EXTEND_LINK;


    private static final String JOIN_GAME = "joingame" + EXTEND_LINK;
    private static final String SKIP_QUESTION = "skipquestion" + EXTEND_LINK;
    private static final String LIST_OF_PLAYER = "getListOfPlayer" + EXTEND_LINK;
    private static final String LIST_WRONG_QUESTION = "getlistpackageofWrongQuestion" + EXTEND_LINK;
    private static final String TABLE_RATINGS = "getBXHOfgame" + EXTEND_LINK;
    private static final String QUESTION = "getquestion" + EXTEND_LINK;
    private static final String CHALLENGE = "challenge" + EXTEND_LINK;
    private static final String CHALLENGE_CANEL = "challengeCancel" + EXTEND_LINK;
    private static final String CHALLENGE_DETAIL = "challengeDetail" + EXTEND_LINK;
    private static final String SPECIAL_QUESTION = "requestspecialquestion" + EXTEND_LINK;
    private static final String CHALLENGE_REQUEST = "challengeRequest" + EXTEND_LINK;
    private static final String OWL = "getowl" + EXTEND_LINK;
    private static final String SUBMIT_ANSWER = "submitquestion" + EXTEND_LINK;
    private static final String QUESTION_RESULT = "QuestResult" + EXTEND_LINK;
    private static final String RESULT = "Result" + EXTEND_LINK;
    private static final String DETAIL_OF_GAME = "getinfoOfgame" + EXTEND_LINK;
    private static final String LOAD_CONFIG = "loadconfig" + EXTEND_LINK;
    private static final String ANSWER_CHALLENGE = "answerChallenge" + EXTEND_LINK;
    private static final String INVITE_CHALLENGE = "InviteChallenge" + EXTEND_LINK;
    private static final String CHALLENGE_RESPONSE = "challengeResponse" + EXTEND_LINK;
    private static final String BUY_ITEM = "buyItem" + EXTEND_LINK;

    private static final String UPLOAD_QUESTION = "postquest" + EXTEND_LINK;

    private static final String GIFT_OWL = "transferto" + EXTEND_LINK;
    private static final String TRANSFER_HISTORY = "transferhistory" + EXTEND_LINK;

    private static final String TOP_UP_CARD = "card/active" + EXTEND_LINK;


    /**
     * keyMethod must be exactly "Get" or "Post"; any other value returns null. The map is changed
     * in place: TokenUser is removed so that it is sent only as the token parameter. Type stays in
     * the map and is sent as an ordinary parameter.
     */
    public static String getFormatLink(String keyMethod, String keyQuery, HashMap<String, String> paramst) {
        String linkFormat = null;
        // Both values are read before the removal below, so the token still reaches the query
        // string even though the map no longer holds it.
        String token = paramst.get("TokenUser");
        String typeGame = paramst.get("Type");
        paramst.remove("TokenUser");
        switch (keyMethod) {
            case "Get":
                // Example: key JoinGame with map {id=5, Type=2} and token t1 gives
                // .../api/games/joingame.aspx?id=5&Type=2&zip=1&token=t1. The order of id and Type
                // follows HashMap iteration. The check below then turns the path into
                // .../api/game2/joingame.aspx?....
                linkFormat = getLinkByKeyQueryMethodGet(keyQuery) + converHashMapToQueryString(paramst, token);
                // Games of type 2 are served from the game2 endpoint
                if (typeGame != null) {
                    if (typeGame.equals("2")) {
                        // Only Get links are rewritten, and only when Type is exactly "2".
                        // InforMember and Profile have no /games/ segment, so they keep their
                        // member path.
                        linkFormat = linkFormat.replace("/games/", "/game2/");
                    }
                }
                break;
            case "Post":
                // The null map makes the URL carry only zip=1 and the token. The remaining entries
                // stay in the caller's map, now without TokenUser, for sending in the request
                // body.
                linkFormat = getLinkByKeyQueryMethodPost(keyQuery) + converHashMapToQueryString(null, token);
                break;
        }
        return linkFormat;
    }

    /**
     * Maps a Post key to its full base URL. Keys must match exactly, spelling included, such as
     * TopUoCard and NotificationSever; an unmatched key returns null.
     */
    private static String getLinkByKeyQueryMethodPost(String keyQuery) {
        String linkRequest = null;

        switch (keyQuery) {
            case "Login":
                linkRequest = SERVER_URL_MEMBER + LOGIN;
                break;
            case "Register":
                linkRequest = SERVER_URL_MEMBER + REGISTER;
                break;
            case "UpdateInfo":
                linkRequest = SERVER_URL_MEMBER + UPDATE_INFO;
                break;
            case "UpdateFullName":
                linkRequest = SERVER_URL_MEMBER + UPDATE_FULLNAME;
                break;
            case "UploadQuestion":
                linkRequest = SERVER_URL_UTILS + UPLOAD_QUESTION;
                break;
            case "TransferHistory":
                linkRequest = SERVER_URL_FINACE + TRANSFER_HISTORY;
                break;
            case "GiftOwl":
                linkRequest = SERVER_URL_FINACE + GIFT_OWL;
                break;
            case "TopUoCard":
                linkRequest = SERVER_URL_FINACE + TOP_UP_CARD;
                break;
            case "UploadAvatar":
                linkRequest = SERVER_URL_MEMBER + AVATAR;
                break;
            case "HandleDevice":
                // HandleDevice sits directly under /api/ rather than under one of the group bases.
                linkRequest = SERVER + "/api/" + HANDLE_DEVICE;
                break;
            case "MyUpLoadQuestion":
                linkRequest = SERVER_URL_UTILS + MY_UPLOAD_QUESTION;
                break;
            case "NotificationSever":
                linkRequest = SERVER_URL_MEMBER + NOTIFICATION_SERVER;
                break;
        }

        return linkRequest;
    }

    /**
     * Maps a Get key to its base URL in the same way. InforMember and Profile use the member group
     * and every other key uses the games group. Keys such as Relust and AnswerChallene must be
     * passed spelled exactly so.
     */
    private static String getLinkByKeyQueryMethodGet(String keyQuery) {
        String linkRequest = null;
        switch (keyQuery) {
            case "InforMember":
                linkRequest = SERVER_URL_MEMBER + INFOR_OF_MEMBER;
                break;
            case "DataHome":
                linkRequest = SERVER_URL_GAME + DATA_HOME;
                break;
            case "JoinGame":
                linkRequest = SERVER_URL_GAME + JOIN_GAME;
                break;
            case "SkipQuestion":
                linkRequest = SERVER_URL_GAME + SKIP_QUESTION;
                break;
            case "ListOfPlay":
                linkRequest = SERVER_URL_GAME + LIST_OF_PLAYER;
                break;
            case "ListWrongQuestion":
                linkRequest = SERVER_URL_GAME + LIST_WRONG_QUESTION;
                break;
            case "TableRatings":
                linkRequest = SERVER_URL_GAME + TABLE_RATINGS;
                break;
            case "Question":
                linkRequest = SERVER_URL_GAME + QUESTION;
                break;
            case "Challenge":
                linkRequest = SERVER_URL_GAME + CHALLENGE;
                break;
            case "ChallengeCanel":
                linkRequest = SERVER_URL_GAME + CHALLENGE_CANEL;
                break;
            case "ChallengeDetail":
                linkRequest = SERVER_URL_GAME + CHALLENGE_DETAIL;
                break;
            case "SpecialQuestion":
                linkRequest = SERVER_URL_GAME + SPECIAL_QUESTION;
                break;
            case "ChallengeRequest":
                linkRequest = SERVER_URL_GAME + CHALLENGE_REQUEST;
                break;
            case "Owl":
                linkRequest = SERVER_URL_GAME + OWL;
                break;
            case "Hint":
                linkRequest = SERVER_URL_GAME + HINT;
                break;
            case "SubmitAnswer":
                linkRequest = SERVER_URL_GAME + SUBMIT_ANSWER;
                break;
            case "QuestionResult":
                linkRequest = SERVER_URL_GAME + QUESTION_RESULT;
                break;
            case "Relust":
                linkRequest = SERVER_URL_GAME + RESULT;
                break;
            case "InfoOfGame":
                linkRequest = SERVER_URL_GAME + DETAIL_OF_GAME;
                break;
            case "LoadConfig":
                linkRequest = SERVER_URL_GAME + LOAD_CONFIG;
                break;
            case "Profile":
                linkRequest = SERVER_URL_MEMBER + PROFILE;
                break;
            case "AnswerChallene":
                linkRequest = SERVER_URL_GAME + ANSWER_CHALLENGE;
                break;
            case "InviteChallenge":
                linkRequest = SERVER_URL_GAME + INVITE_CHALLENGE;
                break;
            case "ChallengeResponse":
                linkRequest = SERVER_URL_GAME + CHALLENGE_RESPONSE;
                break;
            case "BuyItem":
                linkRequest = SERVER_URL_GAME + BUY_ITEM;
                break;
        }
        return linkRequest;
    }

    /**
     * Joins the map into key=value pairs, each followed by &, then always appends zip=1 and the
     * encoded token. The result never ends in a stray &, and a null map still yields
     * zip=1&token=... . Keys are not encoded. Example: {name=a b} with token x gives
     * name=a%20b&zip=1&token=x.
     */
    private static String converHashMapToQueryString(HashMap<String, String> paramst, String token) {
        StringBuilder sb = new StringBuilder();
        if (paramst != null) {
            // Each value is URL-encoded; a null value is sent empty.
            for (String keyParams : paramst.keySet()) {
                String value = paramst.get(keyParams);
                sb.append(keyParams + "=" + (value == null ? "" : Uri.encode(value)) + "&");
            }
        }
        sb.append("zip=1");
        sb.append("&");
        sb.append("token=");
        sb.append(Uri.encode(token));
        return sb.toString();
    }
}
