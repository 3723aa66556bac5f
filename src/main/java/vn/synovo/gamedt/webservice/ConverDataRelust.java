/*
 * Turns a raw server reply into an ObjectRelust tagged with the query key that produced it. The
 * reply text is parsed into a JSONObject and its status and error are copied onto the result. A
 * nested switch, first on status ("200", "403", "401" or anything else) and then on the key,
 * decides what data becomes: the whole root, a string, a JSONObject, a list, a map or an Integer.
 * The private helpers extract arrays and objects, flatten arrays of nested objects, and pick the
 * running game out of the home data. A JSON failure stops the conversion where it happens, and the
 * partly filled result is still returned.
 */
package vn.synovo.gamedt.webservice;

import android.annotation.SuppressLint;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.synovo.gamedt.models.ObjectRelust;
import vn.synovo.gamedt.utils.ConverUnit;

public class ConverDataRelust {


    /**
     * Callers must read getData() according to both the key and the status, since one key can
     * yield different types. For example, "Question" gives a HashMap on 200 with data but a String
     * on 403. If the text is not valid JSON, only the key is set. If "status" is missing,
     * getString throws before setStatus, so status and error stay unset.
     */
    @SuppressWarnings("unchecked")
    public static ObjectRelust converDataRelustToObject(String keyQuery, String datarelust) {


        ObjectRelust objectData = new ObjectRelust();
        try {
            objectData.setKeyRequest(keyQuery);
            JSONObject jsonObjectRoot = converStringToJSonObject(datarelust);
            if (jsonObjectRoot != null) {

                String status = jsonObjectRoot.getString("status");
                objectData.setStatus(status);

                // An absent error field is passed on as an empty string rather than left unset.
                if (jsonObjectRoot.has("error")) {
                    String error = jsonObjectRoot.getString("error");
                    objectData.setError(error);
                } else {
                    objectData.setError("");
                }
                // check status
                switch (status) {
                    case "200":
                        // nếu status == 200

                        switch (keyQuery) {

                            // On 200 with non-null data, data becomes a map with up to three
                            // entries: "question", "options" as a list of objects, and "infor".
                            // With null or missing data, the reply's error text is stored as both
                            // data and error.
                            case "Question":
                                // câu hỏi tiếp theo

                                if (!jsonObjectRoot.isNull("data")) {

                                    HashMap<String, Object> dataQuestion = new HashMap<String, Object>();
                                    JSONObject objectRoot = jsonObjectRoot.getJSONObject("data");

                                    // Question and options are each optional and are left out of
                                    // the map when absent or null.
                                    if (objectRoot.has("question") && !objectRoot.isNull("question")) {
                                        JSONObject objectQuestion = objectRoot.getJSONObject("question");
                                        // add timeremain
                                        if (objectRoot.has("timeremain")) {
                                            int timeAnser = objectRoot.getInt("timeremain");
                                            objectQuestion.put("timeanswer", timeAnser);
                                        }
                                        dataQuestion.put("question", objectQuestion);

                                    }

                                    if (objectRoot.has("options") && !objectRoot.isNull("options")) {

                                        JSONArray arrayOption = objectRoot
                                                .getJSONArray("options");
                                        List<JSONObject> listAnswer = ConverUnit
                                                .converJSONArrayToList(arrayOption);
                                        dataQuestion.put("options", listAnswer);

                                    }

                                    // Infor is read without a guard, so a data object that lacks
                                    // it throws here and the Question result keeps no data.
                                    JSONObject objectInfor = objectRoot.getJSONObject("infor");
                                    dataQuestion.put("infor", objectInfor);
                                    objectData.setData(dataQuestion);
                                } else {
                                    // lấy chuỗi lỗi
                                    String errorQuestion = jsonObjectRoot.getString("error");
                                    objectData.setData(errorQuestion);
                                    objectData.setError(errorQuestion);
                                }

                                break;
                            case "ListOfPlay":
                                // lịch thi đấu
                                JSONArray arrayData = getJsonArrayFromJsonObject(
                                        jsonObjectRoot, "data");
                                objectData.setData(ConverUnit
                                        .converJSONArrayToList(arrayData));
                                break;
                            case "ListWrongQuestion":
                                // danh sách câu hỏi sai
                                JSONArray arrayWrong = getJsonArrayFromJsonObject(
                                        jsonObjectRoot, "data");
                                objectData.setData(ConverUnit
                                        .converJSONArrayToList(arrayWrong,
                                                true));
                                break;
                            // Flattens each element of data into its non-empty child objects,
                            // leaving out any child stored under "infor"; the two-argument
                            // getAllObjectInJsonArray shows an example.
                            case "SpecialQuestion":
                                // lấy ma trận câu hỏi đặc biệt
                                JSONArray arrayOJ = getJsonArrayFromJsonObject(
                                        jsonObjectRoot, "data");
                                objectData.setData(getAllObjectInJsonArray(arrayOJ, "infor"));
                                break;


                            // Data is a map of two JSONObjects: "infor" from the data field and
                            // "game" from the top-level game field. If either is missing,
                            // getJSONObject throws and data stays unset.
                            case "Profile":
                                // lấy thông tin người dùng
                                HashMap<String, JSONObject> paramst = new HashMap<String, JSONObject>();
                                JSONObject inforgame = jsonObjectRoot.getJSONObject("data");
                                JSONObject game = jsonObjectRoot.getJSONObject("game");
                                paramst.put("infor", inforgame);
                                paramst.put("game", game);

                                objectData.setData(paramst);

                                break;

                            // The hint is stored as text; getString converts a non-string data
                            // value to its string form.
                            case "Hint":
                                // dung trợ giúp
                                objectData.setData(jsonObjectRoot.getString("data"));
                                break;

                            // Only data.infor is kept and the rest of data is dropped;
                            // SubmitAnswer below does the same.
                            case "SkipQuestion":
                                // qua câu
                                JSONObject jObjectData = jsonObjectRoot.getJSONObject("data");
                                JSONObject objectInfor = jObjectData.getJSONObject("infor");
                                objectData.setData(objectInfor);
                                break;

                            // Stores data as a JSONObject, or null when data is missing or not an
                            // object, because the helper catches the exception.
                            case "InfoOfGame":
                                objectData.setData(getJsonObjectFromJSonObject(jsonObjectRoot));
                                break;

                            case "SubmitAnswer":


                                JSONObject objoectRoot = jsonObjectRoot.getJSONObject("data");

                                JSONObject objectAnswer = objoectRoot.getJSONObject("infor");

                                objectData.setData(objectAnswer);

                                break;
                            case "QuestionResult":
                                objectData.setData(jsonObjectRoot);
                                break;

                            // Data becomes a map of the int "pos" from the root, the "bxh" array
                            // from data as a list, and data.infor. All three must exist, since a
                            // missing one throws before setData and leaves data unset.
                            case "Relust":


                                HashMap<String, Object> paramstRelyRankPlay = new HashMap<String, Object>();

                                int pos = jsonObjectRoot.getInt("pos");

                                JSONObject jsonObjectData = jsonObjectRoot.getJSONObject("data");


                                JSONArray arrTableRating = jsonObjectData.getJSONArray("bxh");

                                List<JSONObject> TableRating = ConverUnit
                                        .converJSONArrayToList(arrTableRating);

                                JSONObject objectInforRelust = jsonObjectData.getJSONObject("infor");


                                paramstRelyRankPlay.put("pos", pos);

                                paramstRelyRankPlay.put("bxh", TableRating);

                                paramstRelyRankPlay.put("infor", objectInforRelust);

                                objectData.setData(paramstRelyRankPlay);

                                break;
                            // Unlike Relust, "pos" here holds the root's result object rather than
                            // an int, and it sits beside the data list.
                            case "TableRatings":


                                JSONArray arrayDataTableRank = getJsonArrayFromJsonObject(
                                        jsonObjectRoot, "data");

                                HashMap<String, Object> data = new HashMap<String, Object>();
                                data.put("data",
                                        ConverUnit.converJSONArrayToList(arrayDataTableRank));
                                data.put("pos",
                                        jsonObjectRoot.getJSONObject("result"));
                                objectData.setData(data);
                                break;

                            // A null or missing data field gives an empty list rather than no
                            // data.
                            case "Challenge":
                                // nhận được yêu cầu thách đấu

                                List<JSONObject> listData = new ArrayList<JSONObject>();

                                if (!jsonObjectRoot.isNull("data")) {
                                    JSONArray arrayJsonChallenge = getJsonArrayFromJsonObject(
                                            jsonObjectRoot, "data");
                                    List<JSONObject> listChallenge = ConverUnit.converJSONArrayToList(arrayJsonChallenge);
                                    listData.addAll(listChallenge);

                                }

                                objectData.setData(listData);

                                break;

                            // On 200 the error text is read with getString, so a reply without an
                            // error field throws here and leaves data unset, even though the
                            // earlier error check allowed that. The map gets "status" first; its
                            // other entries depend on whether data has a package field.
                            case "BuyItem":
                                HashMap<String, Object> paramstBuyItem = new HashMap<String, Object>();
                                JSONObject jsonObjectDataBuyItem = jsonObjectRoot.getJSONObject("data");
                                String errorBuyItem = jsonObjectRoot.getString("error");

                                paramstBuyItem.put("status", status);
                                // không có chuỗi lỗi , trả về gói gợi ý
                                if (jsonObjectDataBuyItem.has("package")) {

                                    List<JSONObject> listDataItem;

                                    if (jsonObjectDataBuyItem.isNull("package")) {
                                        listDataItem = new ArrayList<>();
                                    } else {

                                        JSONArray arrayItem = jsonObjectDataBuyItem
                                                .getJSONArray("package");
                                        listDataItem = ConverUnit.converJSONArrayToList(arrayItem);
                                    }

                                    JSONObject objectInforItem = jsonObjectDataBuyItem
                                            .getJSONObject("infor");
                                    paramstBuyItem.put("data", listDataItem);
                                    paramstBuyItem.put("infor", objectInforItem);

                                } else {


                                    JSONObject objectQuestion;

                                    // isNull is also true when the key is missing, so a reply with
                                    // no question gets an empty JSONObject instead of throwing;
                                    // options below works the same way.
                                    if (jsonObjectDataBuyItem.isNull("question")) {
                                        objectQuestion = new JSONObject();
                                    } else {
                                        objectQuestion = jsonObjectDataBuyItem.getJSONObject("question");
                                    }

                                    List<JSONObject> listAnswer;

                                    if (jsonObjectDataBuyItem.isNull("options")) {
                                        listAnswer = new ArrayList<>();
                                    } else {
                                        JSONArray arrayOption = jsonObjectDataBuyItem
                                                .getJSONArray("options");
                                        listAnswer = ConverUnit.converJSONArrayToList(arrayOption);
                                    }


                                    JSONObject objectInforQuestion = jsonObjectDataBuyItem
                                            .getJSONObject("infor");

                                    paramstBuyItem.put("error",
                                            errorBuyItem);
                                    paramstBuyItem.put("question", objectQuestion);
                                    paramstBuyItem.put("options", listAnswer);
                                    paramstBuyItem.put("infor", objectInforQuestion);

                                }

                                objectData.setData(paramstBuyItem);

                                break;
                            case "Owl":
                                // chỉ có item
                                objectData.setData(jsonObjectRoot.getJSONObject("data"));

                                break;
                            case "GiftOwl":
                                objectData.setData(jsonObjectRoot);
                                break;
                            // Both data and game are optional, and a missing array leaves its list
                            // empty. Each array is flattened into child objects. Gameplay holds
                            // the first game whose status is 1 or 2, or an empty Bundle when there
                            // is none.
                            case "DataHome":

                                JSONArray arrayHome = getJsonArrayFromJsonObject(
                                        jsonObjectRoot, "data");
                                JSONArray arrayGame = getJsonArrayFromJsonObject(
                                        jsonObjectRoot, "game");
                                List<JSONObject> listHome = new ArrayList<JSONObject>();
                                List<JSONObject> listGame = new ArrayList<JSONObject>();

                                if (arrayHome != null) {
                                    List<JSONObject> listItem = getAllObjectInJsonArray(arrayHome);
                                    listHome.addAll(listItem);
                                }

                                if (arrayGame != null) {

                                    List<JSONObject> listItem = getAllObjectInJsonArray(arrayGame);
                                    listGame.addAll(listItem);

                                }

                                // get first game is running here
                                Bundle GamePlay = getIDGamePlay(listGame);

                                HashMap<String, Object> parramHome = new HashMap<String, Object>();
                                parramHome.put("data", listHome);
                                parramHome.put("game", listGame);
                                parramHome.put("gameplay", GamePlay);

                                objectData.setData(parramHome);



                                break;


                            // Inside the 200 branch the status text is always "200", so that
                            // string is what gets stored.
                            case "InviteChallenge":
                                objectData.setData(status);

                                break;
                            // has() is used here rather than isNull(), so a data field that is
                            // present but null still reaches the helper, which returns null for
                            // it.
                            case "ChallengeRequest":
                                ///lấy danh sách yêu cầu
                                List<JSONObject> listDataChallengeRequest = new ArrayList<>();
                                if (jsonObjectRoot.has("data")) {

                                    JSONArray arrayJsonChallengeRequest = getJsonArrayFromJsonObject(
                                            jsonObjectRoot, "data");
                                    List<JSONObject> listChallengeRequest = ConverUnit.converJSONArrayToList(arrayJsonChallengeRequest);
                                    listDataChallengeRequest.addAll(listChallengeRequest);
                                }
                                objectData.setData(listDataChallengeRequest);


                                break;

                            // Only the first element of data is kept, and an empty array stores a
                            // fixed message string instead. A missing data array makes length()
                            // throw NullPointerException; the outer catch absorbs it and data
                            // stays unset.
                            case "ChallengeDetail":
                                JSONArray arrayDetailChanllenge = getJsonArrayFromJsonObject(
                                        jsonObjectRoot, "data");
                                if (arrayDetailChanllenge.length() > 0) {

                                    JSONObject objecInfor = arrayDetailChanllenge.getJSONObject(0);

                                    objectData.setData(objecInfor);

                                } else {

                                    objectData.setData("Không có thông tin !");
                                }

                                break;

                            // Same shape as ChallengeRequest: a list that is empty when the reply
                            // has no data field.
                            case "ChallengeResponse":
                                // lấy thông tin trả lời thách đấu
                                List<JSONObject> listDataRelust = new ArrayList<>();
                                if (jsonObjectRoot.has("data")) {

                                    JSONArray arrayJsonRelust = getJsonArrayFromJsonObject(
                                            jsonObjectRoot, "data");
                                    List<JSONObject> listRelust = ConverUnit.converJSONArrayToList(arrayJsonRelust);
                                    listDataRelust.addAll(listRelust);

                                }

                                objectData.setData(listDataRelust);

                                break;

                            // The status text is written into data.infor itself, so the returned
                            // object carries "status": "200" alongside the server's own fields.
                            case "JoinGame":
                                JSONObject objecRoot = jsonObjectRoot.getJSONObject("data");
                                JSONObject Infor = objecRoot.getJSONObject("infor");
                                Infor.put("status", status);
                                objectData.setData(Infor);
                                break;
                            case "UpdateFullName":
                                objectData.setData(jsonObjectRoot);
                                break;

                            // For TransferHistory, NotificationSever and MyUpLoadQuestion, a reply
                            // without data leaves data unset rather than giving an empty list.
                            case "TransferHistory":
                                if (jsonObjectRoot.has("data")) {
                                    JSONArray arrRelustTransfer = jsonObjectRoot
                                            .getJSONArray("data");
                                    List<JSONObject> listDatRelustTransfer = ConverUnit.converJSONArrayToList(arrRelustTransfer);
                                    objectData.setData(listDatRelustTransfer);
                                }
                                break;

                            case "NotificationSever":

                                if (jsonObjectRoot.has("data")) {
                                    JSONArray arrRelustNot = jsonObjectRoot
                                            .getJSONArray("data");
                                    List<JSONObject> listDataNot = ConverUnit.converJSONArrayToList(arrRelustNot);
                                    objectData.setData(listDataNot);
                                }
                                break;
                            case "MyUpLoadQuestion":

                                if (jsonObjectRoot.has("data")) {
                                    JSONArray arrMyUpLoadQuestion = jsonObjectRoot
                                            .getJSONArray("data");
                                    List<JSONObject> listDataMyUpLoadQuestion = ConverUnit.converJSONArrayToList(arrMyUpLoadQuestion);
                                    objectData.setData(listDataMyUpLoadQuestion);
                                }
                                break;
                            case "InforMember":

                                objectData.setData(jsonObjectRoot.getJSONObject("data"));
                                break;
                            // Register and UpdateInfo store the Integer 200 rather than any
                            // content from the reply.
                            case "Register":

                                objectData.setData(200);
                                break;
                            case "Login":
                                objectData.setData(jsonObjectRoot);
                                break;
                            case "UpdateInfo":

                                objectData.setData(200);
                                break;

                            case "HandleDevice":
                                objectData.setData(jsonObjectRoot);
                                break;
                            // A list of config objects, which is empty when data is absent.
                            case "LoadConfig":
                                // lấy danh sách cấu hình

                                List<JSONObject> listDataConfig = new ArrayList<JSONObject>();

                                if (jsonObjectRoot.has("data")) {
                                    JSONArray arrayJsonConfig = getJsonArrayFromJsonObject(
                                            jsonObjectRoot, "data");
                                    List<JSONObject> listConfig = ConverUnit.converJSONArrayToList(arrayJsonConfig);
                                    listDataConfig.addAll(listConfig);

                                }

                                objectData.setData(listDataConfig);

                                break;

                            // Like InviteChallenge, only the status text is stored.
                            case "ChallengeCanel":
                                objectData.setData(status);
                                break;

                            // Keys with no case of their own on 200 get the whole root object.
                            default:
                                objectData.setData(jsonObjectRoot);
                                break;
                        }
                        break;

                    //// chú ý hạn chế trường hợp ko có status
                    case "403":

                        // For 403, JoinGame keeps the whole root, and every other key stores the
                        // error text, including the default. A reply without an error field throws
                        // here and leaves data unset.
                        switch (keyQuery) {
                            //                dk hết hạn
                            case "JoinGame":
                                objectData.setData(jsonObjectRoot);
                                break;
                            case "Question":
                                String errorQuestion = jsonObjectRoot.getString("error");
                                objectData.setData(errorQuestion);
                                break;

                            case "InviteChallenge":

                                String errorInviteChallenge = jsonObjectRoot.getString("error");
                                objectData.setData(errorInviteChallenge);

                                break;
                            default:
                                String error = jsonObjectRoot.getString("error");
                                objectData.setData(error);
                                break;
                        }

                        break;
                    // hết thời gian ko có ma trận
                    case "401":
                        // chú ý hạn chế trường hợp ko có status
                        switch (keyQuery) {
                            // For 401 the keys behave as they do under 403, except BuyItem, which
                            // stores a map.
                            case "JoinGame":
                                objectData.setData(jsonObjectRoot);
                                break;
                            case "Question":
                                String errorQuestion = jsonObjectRoot.getString("error");
                                objectData.setData(errorQuestion);
                                break;

                            case "InviteChallenge":

                                String errorInviteChallenge = jsonObjectRoot.getString("error");
                                objectData.setData(errorInviteChallenge);

                                break;
                            // The map holds the error text and the status, plus a "data" list only
                            // when data is an array. When it is not, the helper returns null and
                            // the key is left out.
                            case "BuyItem":
                                HashMap<String, Object> paramstBuyItemFail = new HashMap<String, Object>();
                                JSONArray arrayItemFail = getJsonArrayFromJsonObject(
                                        jsonObjectRoot, "data");
                                String errorBuyItemFail = jsonObjectRoot.getString("error");
                                paramstBuyItemFail.put("error", errorBuyItemFail);
                                paramstBuyItemFail.put("status", status);
                                if (arrayItemFail != null) {
                                    // có lỗi là mảng rổng => có gói gợi ý
                                    List<JSONObject> listDataItemFailt = ConverUnit.converJSONArrayToList(arrayItemFail);
                                    paramstBuyItemFail.put("data", listDataItemFailt);
                                }
                                objectData.setData(paramstBuyItemFail);
                                break;

                            default:
                                String errorDateFailt = jsonObjectRoot.getString("error");
                                objectData.setData(errorDateFailt);
                                break;
                        }
                        break;


                    // Any other status, such as 500, stores the whole root as data.
                    default:
                        objectData.setData(jsonObjectRoot);
                        break;
                }
            }
        } catch (Exception e) {
            // The conversion ends where the exception occurred, and fields already set stay on the
            // returned object.
            e.printStackTrace();
        }

        return objectData;
    }

    // get id của game sắp đấu
    private static Bundle getIDGamePlay(List<JSONObject> listGame) {

        // Scans the games in list order and returns the first whose status is "1" or "2", as a
        // Bundle of id, title, datestart, dateend, status and Type (capital T). All six values are
        // read before any is stored, so a match missing one of them yields an empty Bundle. A game
        // earlier in the list without a status also ends the scan with an empty Bundle, and so
        // does finding no match.
        Bundle paramst = new Bundle();

        try {

            for (JSONObject objectGame : listGame) {
                // check game đang đấu hoặc đang chuẩn bị trên list

                String play = objectGame.getString("status");

                if ("1".equals(play) || "2".equals(play)) {

                    String IDGame = objectGame.getString("id");
                    String title = objectGame.getString("title");
                    String dateStart = objectGame.getString("datestart");
                    String dateEnd = objectGame.getString("dateend");
                    String status = objectGame.getString("status");
                    String type = objectGame.getString("type");

                    paramst.putString("id", IDGame);
                    paramst.putString("title", title);
                    paramst.putString("datestart", dateStart);
                    paramst.putString("dateend", dateEnd);
                    paramst.putString("status", status);
                    paramst.putString("Type", type);
                    return paramst;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramst;
    }

    // get một mảng JsonArray từ json object
    private static JSONArray getJsonArrayFromJsonObject(JSONObject objectRoot, String nodeArray) {

        // Returns the named array, or null when the key is missing or its value is not an array,
        // so callers must check for null.
        JSONArray jsonArray = null;
        try {
            jsonArray = objectRoot.getJSONArray(nodeArray);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Returns the root's data object, or null when data is missing or is not a JSONObject.
     */
    private static JSONObject getJsonObjectFromJSonObject(JSONObject jsonObject) {

        JSONObject data = null;
        try {
            data = jsonObject.getJSONObject("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * Keeps the data entries whose itemcount is above zero. For example,
     * [{itemcount:0},{itemcount:3}] gives [{itemcount:3}]. An entry that is not an object or has
     * no itemcount stops the scan, and the entries kept so far are returned.
     */
    @SuppressLint("NewApi")
    private static JSONArray getJsonArrayFromJsonObjectFilter(
            JSONObject objectRoot) {

        JSONArray arrayFilter = new JSONArray();

        try {
            // get arrayObject purchase
            JSONArray jsonArray = objectRoot.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject object = jsonArray.getJSONObject(i);
                int countItem = object.getInt("itemcount");
                if (countItem > 0) {

                    arrayFilter.put(object);

                }
            }

        } catch (JSONException e) {

            e.printStackTrace();

        }
        return arrayFilter;
    }

    // lấy tất cả đối tượng json object con
    private static List<JSONObject> getAllObjectInJsonArray(JSONArray jsonArray) {
        // For each element, adds every child value that is a non-empty JSONObject; the element
        // itself is added only when it has no keys at all. For example,
        // [{"a":{"id":1},"b":{},"c":5},{}] gives [{"id":1},{}]. An element with only primitive
        // values adds nothing, and an element that is not an object is skipped by the per-element
        // catch.
        List<JSONObject> lisObject = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {

                JSONObject object = jsonArray.getJSONObject(i);

                Iterator<?> keys = object.keys();

                // The flag drops on the first key, so any non-empty element is replaced by its
                // child objects, even when it has none.
                boolean addObjectRoot = true;
                while (keys.hasNext()) {
                    // xoá đối tượng gốc nếu có người con
                    addObjectRoot = false;
                    String key = (String) keys.next();

                    if (object.get(key) instanceof JSONObject) {

                        JSONObject jsonObject = (JSONObject) object.get(key);

                        // Empty child objects are recognised by their "{}" text and skipped.
                        if (!jsonObject.toString().equals("{}")) {
                            lisObject.add(jsonObject);
                        }
                    }
                }

                // nếu dối tượng gốc ko có con => là đối tượng cần tìm
                if (addObjectRoot) {
                    lisObject.add(object);

                }
            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return lisObject;
    }

    // lấy tất cả đối tượng json object con
    private static List<JSONObject> getAllObjectInJsonArray(JSONArray jsonArray, String keySkip) {
        // Same flattening as the one-argument version, except that a child object stored under
        // keySkip is never added. For example, with keySkip "infor",
        // {"infor":{"n":1},"q":{"id":2}} gives [{"id":2}].
        List<JSONObject> lisObject = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {

                JSONObject object = jsonArray.getJSONObject(i);

                Iterator<?> keys = object.keys();

                boolean addObjectRoot = true;
                while (keys.hasNext()) {
                    // xoá đối tượng gốc nếu có người con
                    addObjectRoot = false;
                    String key = (String) keys.next();

                    if (object.get(key) instanceof JSONObject) {

                        JSONObject jsonObject = (JSONObject) object.get(key);

                        if (!jsonObject.toString().equals("{}") && !key.equals(keySkip)) {
                            lisObject.add(jsonObject);
                        }
                    }
                }

                // nếu dối tượng gốc ko có con => là đối tượng cần tìm
                if (addObjectRoot) {
                    lisObject.add(object);

                }
            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return lisObject;
    }

    // convert từ chuỗi json sang object json
    private static JSONObject converStringToJSonObject(String stringJson) {

        // Returns null when the text is not valid JSON; the converter then leaves only the key set
        // on its result.
        JSONObject object = null;
        try {
            object = new JSONObject(stringJson);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return object;
    }
}
