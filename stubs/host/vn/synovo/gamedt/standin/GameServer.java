/*
 * Stand-in for the game's server. A plain in-memory HTTP server on a loopback port that answers
 * every request key the app sends (webservice/FormatLink) with the JSON the client parses
 * (webservice/ConverDataRelust). Each reply is computed from the request and the server's state:
 * players, tokens, contests with a small question bank each, points, wrong answers left, owls,
 * challenges, card codes, transfers, notices and uploaded questions. Replies are always HTTP 200,
 * uncompressed UTF-8 JSON, with the outcome in "status" and Vietnamese "error" text when refused.
 * It also serves the question, answer and contest pictures and the uploaded avatars over GET.
 *
 * Starts with: players an, binh, chi (password 123456); contests "1" open now, "2" finished,
 * "3" not yet open; card codes 1111-2222-3333 (50 owls), 4444-5555-6666 (100), 7777-8888-9999 (20).
 */
package vn.synovo.gamedt.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class GameServer implements HttpHandler {

    private static final String RELOGIN = "Phiên đăng nhập đã hết hạn, vui lòng đăng nhập lại";
    private static final String NO_WRONG_TIMES = "Bạn đã hết lượt trả lời sai, hãy mua thêm để chơi tiếp";
    private static final int QUESTION_SECONDS = 60;
    private static final int NEXT_QUESTION_SECONDS = 10;
    private static final int WRONG_TIMES = 3;
    private static final long DAY = 24L * 3600 * 1000;
    // challenge states
    private static final int PENDING = 0, ACCEPTED = 1, SETTLED = 2, REFUSED = 3, CANCELLED = 4;
    // wrong-answer packages: id, price (owls), extra wrong answers
    private static final int[][] PACKAGES = {{1, 5, 1}, {2, 12, 3}, {3, 18, 5}};
    // special questions: id, price (owls), bonus points
    private static final int[][] SPECIALS = {{1, 10, 20}, {2, 20, 50}};
    // rewards: points reached in a contest, owls given
    private static final int[][] REWARDS = {{50, 5}, {100, 10}, {200, 20}};
    // pictures: name, width, height, colour
    private static final Object[][] PICTURES = {{"red", 96, 96, 0xE53935}, {"green", 96, 96, 0x43A047},
            {"blue", 96, 96, 0x1E88E5}, {"yellow", 96, 96, 0xFDD835}, {"color", 200, 120, 0x43A047},
            {"contest", 240, 135, 0x3949AB}};

    // the port of the last server started in this JVM, taken again when free, so that a base URL
    // the app read once still reaches the next server
    private static int lastPort;
    private final HttpServer server;
    private final String base;
    private int expire = 3600;
    private int playerSeq = 1, contestSeq = 1, questionSeq = 1001, optionSeq = 1, challengeSeq = 1;
    private final Map<Integer, Player> players = new LinkedHashMap<>();
    private final Map<String, Player> tokens = new HashMap<>();
    private final Map<String, Long> tokenEnds = new HashMap<>();
    private final Map<String, Contest> contests = new LinkedHashMap<>();
    private final List<Question> specialQuestions = new ArrayList<>();
    private final List<Challenge> challenges = new ArrayList<>();
    private final Map<String, Integer> cards = new HashMap<>();
    private final Set<String> usedCards = new HashSet<>();
    private final List<String[]> notices = new ArrayList<>();
    private final List<Long> noticeTimes = new ArrayList<>();

    private static class Player {
        int id, owls, totalwin, isUpdate, avatarVersion;
        String username, password, email = "", fullname, firstname = "", lastname = "";
        String mobile = "", idpassport = "", bornyear = "", tokenapp, iddevice = "";
        byte[] avatar;
        final Map<String, String> device = new HashMap<>();
        final List<Object[]> history = new ArrayList<>();   // time, note, amount, balance
        final List<Object[]> uploads = new ArrayList<>();   // time, content
    }

    private static class Play {
        int points, wrongtimes = WRONG_TIMES, right, wrong, index, specialsBought, bonus;
        long servedAt;
        Question special;
        final Set<Integer> wrongOn = new HashSet<>();
    }

    private static class Contest {
        String id, title, type;
        long start, end;
        final List<Question> questions = new ArrayList<>();
        final Map<Integer, Play> plays = new LinkedHashMap<>();
        // live state of a type "2" contest: the open question and who answered which one right
        int live;
        long openedAt;
        final Map<Integer, Object[]> solved = new HashMap<>();   // question id -> player, option, time
    }

    private static class Question {
        int id, type, point = 10, right;
        boolean pictureOptions;
        String title, content, picture, hint, tokenhint;
        final List<Object[]> options = new ArrayList<>();   // id, title
    }

    private static class Challenge {
        int id, amount, state;
        long time;
        Contest contest;
        Player from, to;
    }

    private GameServer() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpServer bound;
        try {
            bound = HttpServer.create(new InetSocketAddress(loopback, lastPort), 0);
        } catch (BindException e) {
            bound = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        }
        server = bound;
        server.createContext("/", this);
        lastPort = server.getAddress().getPort();
        base = "http://127.0.0.1:" + lastPort;
        seed();
        server.start();
    }

    // ------------------------------------------------------------------ public API

    /**
     * Starts on a loopback port (the previous server's port when it is free, else a free one) and
     * points the app at it through the system property "gamedt.server".
     */
    public static GameServer start() {
        try {
            GameServer gameServer = new GameServer();
            System.setProperty("gamedt.server", gameServer.base);
            return gameServer;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
        if (base.equals(System.getProperty("gamedt.server"))) {
            System.clearProperty("gamedt.server");
        }
    }

    public String baseUrl() {
        return base;
    }

    /** Lifetime in seconds of the tokens given by later logins. */
    public synchronized void setExpire(int seconds) {
        expire = seconds;
    }

    /** Adds a player (who can log in) with the given owls, joined to the open contest with the given points. */
    public synchronized int addPlayer(String username, String password, String fullname, int points, int owls) {
        Player player = newPlayer(username, password, fullname);
        player.owls = owls;
        Contest contest = openContest();
        if (contest != null) {
            play(contest, player).points = points;
        }
        return player.id;
    }

    /** Id of the player with that user name, or -1. */
    public synchronized int idOf(String username) {
        Player player = byName(username);
        return player == null ? -1 : player.id;
    }

    public synchronized int owls(int playerId) {
        return players.get(playerId).owls;
    }

    /** Adds a server notice (newest first in NotificationSever). */
    public synchronized void addNotice(String title, String desc) {
        notices.add(new String[]{title, desc});
        noticeTimes.add(System.currentTimeMillis());
    }

    /** Adds a contest of type "1" or "2" with the standard question bank; returns its id. */
    public synchronized String addContest(String title, String type, long startMillis, long endMillis) {
        return newContest(title, type, startMillis, endMillis).id;
    }

    public synchronized void setContestTime(String contestId, long startMillis, long endMillis) {
        Contest contest = contests.get(contestId);
        contest.start = startMillis;
        contest.end = endMillis;
    }

    /** Moves every contest's time by the given milliseconds (back with a negative value). */
    public synchronized void moveContests(long millis) {
        for (Contest contest : contests.values()) {
            contest.start += millis;
            contest.end += millis;
        }
    }

    /** What HandleDevice stored for the player: id, reg, notifi, useragent. */
    public synchronized Map<String, String> device(int playerId) {
        return new HashMap<>(players.get(playerId).device);
    }

    /** Another player challenges a player, betting owls; returns the challenge id (-1 if refused). */
    public synchronized int sendChallenge(int fromPlayerId, int toPlayerId, String contestId, int amount) {
        Player from = players.get(fromPlayerId);
        String error = invite(from, contests.get(contestId), players.get(toPlayerId), amount);
        return error == null ? challenges.get(challenges.size() - 1).id : -1;
    }

    /** The challenged player accepts or refuses a pending challenge, as from his own list. */
    public synchronized void answerChallenge(int challengeId, boolean accept) {
        for (Challenge challenge : challenges) {
            if (challenge.id == challengeId && challenge.state == PENDING) {
                Map<String, String> p = new HashMap<>();
                p.put("id", challenge.contest.id);
                p.put("idinvite", String.valueOf(challenge.from.id));
                p.put("active", accept ? "1" : "0");
                try {
                    answerChallenge(challenge.to, p);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
    }

    /** Another player answers the question open for him in the contest right. */
    public synchronized void answerRight(int playerId, String contestId) {
        Contest contest = contests.get(contestId);
        Player player = players.get(playerId);
        Play play = play(contest, player);
        Question question = current(contest, play, "2".equals(contest.type));
        if (question != null) {
            answer(contest, player, play, question, question.right);
        }
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        String contentType = "application/json; charset=utf-8";
        int code = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (this) {
                if (path.startsWith("/img/") || path.startsWith("/avatar/")) {
                    reply = picture(path);
                    contentType = path.endsWith(".png") ? "image/png" : "image/jpeg";
                    if (reply == null) {
                        reply = new byte[0];
                        code = 404;
                    }
                } else {
                    Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
                    String type = exchange.getRequestHeaders().getFirst("Content-Type");
                    byte[] file = null;
                    if (type != null && type.startsWith("multipart/")) {
                        file = multipart(body, type, params);
                    } else {
                        params.putAll(params(new String(body, StandardCharsets.UTF_8)));
                    }
                    reply = answer(path, params, file).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = "{\"status\":\"500\",\"error\":\"Lỗi máy chủ\"}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
        exchange.close();
    }

    private JSONObject answer(String path, Map<String, String> p, byte[] file) throws Exception {
        settleChallenges();
        String key = path.startsWith("/api/") ? path.substring(5) : path;
        key = key.replaceFirst("^game2/", "games/");
        switch (key) {
            case "member/login.aspx":
                return login(p);
            case "member/register.aspx":
                return register(p);
        }
        Player me = tokens.get(p.get("token"));
        if (me == null || tokenEnds.get(p.get("token")) < System.currentTimeMillis()) {
            return fail("404", RELOGIN);
        }
        switch (key) {
            case "handleDevice.aspx":
                for (String name : new String[]{"id", "reg", "notifi", "useragent"}) {
                    me.device.put(name, text(p, name));
                }
                return ok();
            case "member/avatar/uploadAvatar.aspx":
                return uploadAvatar(me, file);
            case "member/getProfile.aspx":
                return profile(me, p);
            case "member/Inforofmember.aspx":
                return ok().put("data", info(me));
            case "member/updateinfo.aspx":
                return updateInfo(me, p);
            case "member/fullnameUpdate.aspx":
                return updateFullName(me, p);
            case "member/notifi/getdata.aspx":
                return notices(p);
            case "utils/postquest.aspx":
                return uploadQuestion(me, p);
            case "utils/myquests.aspx":
                return myQuestions(me, p);
            case "finance/card/active.aspx":
                return topUp(me, p);
            case "finance/transferto.aspx":
                return giftOwl(me, p);
            case "finance/transferhistory.aspx":
                return transferHistory(me, p);
            case "games/getDataHome.aspx":
                return dataHome(p);
            case "games/getinfoOfgame.aspx":
                return infoOfGame(p);
            case "games/joingame.aspx":
                return joinGame(me, p);
            case "games/getquestion.aspx":
                return question(me, p);
            case "games/submitquestion.aspx":
                return submitAnswer(me, p);
            case "games/skipquestion.aspx":
                return skipQuestion(me, p);
            case "games/getHint.aspx":
                return hint(me, p);
            case "games/QuestResult.aspx":
                return questionResult(p);
            case "games/getlistpackageofWrongQuestion.aspx":
                return ok().put("data", packages());
            case "games/requestspecialquestion.aspx":
                return specialQuestion(p);
            case "games/buyItem.aspx":
                return buyItem(me, p);
            case "games/getowl.aspx":
                return ok().put("data", json("amount", me.owls));
            case "games/Result.aspx":
                return result(me, p);
            case "games/getBXHOfgame.aspx":
                return tableRatings(me, p);
            case "games/getListOfPlayer.aspx":
                return listOfPlayer(p);
            case "games/loadconfig.aspx":
                JSONArray rewards = new JSONArray();
                for (int[] reward : REWARDS) {
                    rewards.put(json("point", reward[0], "amount", reward[1]));
                }
                return ok().put("data", rewards);
            case "games/InviteChallenge.aspx":
                Player to = players.get(number(p, "To_userid"));
                String error = invite(me, contests.get(text(p, "id")), to, number(p, "point"));
                return error == null ? ok() : fail("403", error);
            case "games/challenge.aspx":
                return challengeList(me, p, "received");
            case "games/challengeResponse.aspx":
                return challengeList(me, p, "sent");
            case "games/challengeRequest.aspx":
                return challengeList(me, p, "accepted");
            case "games/answerChallenge.aspx":
                return answerChallenge(me, p);
            case "games/challengeCancel.aspx":
                return cancelChallenge(me, p);
            case "games/challengeDetail.aspx":
                return challengeDetail(me, p);
            default:
                return fail("404", "Không tìm thấy yêu cầu");
        }
    }

    // ------------------------------------------------------------------ members

    private JSONObject login(Map<String, String> p) throws JSONException {
        Player player;
        if (p.containsKey("tokenapp") && !p.containsKey("u")) {
            player = byTokenapp(text(p, "tokenapp"));
            if (player == null) {
                return fail("401", "Tài khoản Facebook chưa được đăng ký");
            }
        } else {
            player = byName(text(p, "u"));
            if (player == null) {
                // the user name or the email
                player = byEmail(text(p, "u"));
            }
            if (player == null || player.password == null) {
                return fail("401", "Tài khoản không tồn tại");
            }
            if (!player.password.equals(text(p, "p"))) {
                return fail("401", "Sai mật khẩu");
            }
        }
        if (p.containsKey("iddevice")) {
            player.iddevice = text(p, "iddevice");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, player);
        tokenEnds.put(token, System.currentTimeMillis() + expire * 1000L);
        return ok().put("token", token).put("expire", expire)
                .put("data", json("id", player.id, "username", player.username, "fullname", player.fullname));
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String first = text(p, "firstname").trim(), last = text(p, "lastname").trim();
        if (p.containsKey("tokenapp") && !p.containsKey("u")) {
            String tokenapp = text(p, "tokenapp");
            if (tokenapp.isEmpty()) {
                return fail("403", "Thiếu mã đăng nhập Facebook");
            }
            if (byTokenapp(tokenapp) != null) {
                return fail("403", "Tài khoản Facebook đã được đăng ký");
            }
            Player player = newPlayer("facebook" + playerSeq, null, (last + " " + first).trim());
            player.firstname = first;
            player.lastname = last;
            player.tokenapp = tokenapp;
            player.iddevice = text(p, "iddevice");
            return ok();
        }
        String user = text(p, "u").trim();
        if (user.isEmpty() || text(p, "p").isEmpty()) {
            return fail("403", "Tên đăng nhập và mật khẩu không được để trống");
        }
        if (byName(user) != null) {
            return fail("403", "Tên đăng nhập đã tồn tại");
        }
        if (user.contains("@") && byEmail(user) != null) {
            return fail("403", "Email đã tồn tại");
        }
        Player player = newPlayer(user, text(p, "p"), (last + " " + first).trim());
        player.firstname = first;
        player.lastname = last;
        player.email = user.contains("@") ? user : "";
        player.mobile = text(p, "m");
        player.bornyear = text(p, "dateofbirth");
        player.idpassport = text(p, "cmt");
        return ok();
    }

    private JSONObject uploadAvatar(Player me, byte[] file) throws JSONException {
        if (file == null || file.length == 0) {
            return fail("403", "Không có ảnh đại diện");
        }
        me.avatar = file;
        me.avatarVersion++;
        return ok().put("data", json("avatar", avatar(me)));
    }

    private JSONObject profile(Player me, Map<String, String> p) throws JSONException {
        Player player = me;
        if (!text(p, "id").isEmpty()) {
            player = players.get(number(p, "id"));
            if (player == null) {
                return fail("403", "Người chơi không tồn tại");
            }
        }
        JSONObject game = new JSONObject();
        Contest contest = openContest();
        Play play = contest == null ? null : contest.plays.get(player.id);
        if (play != null) {
            // the client counts this one down in milliseconds
            game.put("id", contest.id).put("title", contest.title).put("point", play.points)
                    .put("wrongtimes", play.wrongtimes).put("rightquestion", play.right)
                    .put("wrongquestion", play.wrong).put("rank", rank(contest, player))
                    .put("timeremain", Math.max(0, contest.end - System.currentTimeMillis()));
        }
        return ok().put("data", info(player)).put("game", game);
    }

    private JSONObject info(Player player) throws JSONException {
        String avatar = avatar(player);
        return json("id", player.id, "username", player.username, "email", player.email,
                "fullname", player.fullname, "firstname", player.firstname, "Lastname", player.lastname,
                "avatar", avatar, "avatarbig", avatar, "avatarmedium", avatar, "avatarsmall", avatar,
                "mobile", player.mobile, "idpassport", player.idpassport, "bornyear", player.bornyear,
                "IsUpdate", player.isUpdate, "owl", player.owls, "totalwin", player.totalwin);
    }

    private JSONObject updateInfo(Player me, Map<String, String> p) throws JSONException {
        if (me.isUpdate == 1) {
            return fail("403", "Thông tin đã được cập nhật, không thể thay đổi nữa");
        }
        String email = text(p, "e").trim();
        Player owner = byEmail(email);
        if (!email.isEmpty() && owner != null && owner != me) {
            return fail("403", "Email đã tồn tại");
        }
        me.email = email;
        me.mobile = text(p, "m");
        me.bornyear = text(p, "dateofbirth");
        me.idpassport = text(p, "cmt");
        me.isUpdate = 1;
        return ok();
    }

    private JSONObject updateFullName(Player me, Map<String, String> p) throws JSONException {
        String first = text(p, "firstname").trim(), last = text(p, "lastname").trim();
        if (first.isEmpty() || last.isEmpty()) {
            return fail("403", "Họ và tên không được để trống");
        }
        me.firstname = first;
        me.lastname = last;
        me.fullname = last + " " + first;
        return ok().put("error", "Cập nhật họ tên thành công");
    }

    private JSONObject notices(Map<String, String> p) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = notices.size() - 1; i >= 0; i--) {
            rows.add(json("title", notices.get(i)[0], "desc", notices.get(i)[1],
                    "dateadded", show(noticeTimes.get(i))));
        }
        return ok().put("data", page(rows, p));
    }

    private JSONObject uploadQuestion(Player me, Map<String, String> p) throws JSONException {
        String content = text(p, "content");
        int answers = content.indexOf(" A. ");
        if ((answers < 0 ? content : content.substring(0, answers)).trim().isEmpty()) {
            return fail("403", "Câu hỏi không được để trống");
        }
        me.uploads.add(new Object[]{System.currentTimeMillis(), content});
        return ok().put("error", "Đăng câu hỏi thành công");
    }

    private JSONObject myQuestions(Player me, Map<String, String> p) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = me.uploads.size() - 1; i >= 0; i--) {
            Object[] upload = me.uploads.get(i);
            rows.add(json("content", upload[1], "ispublic", 0, "dateadded", show((Long) upload[0])));
        }
        return ok().put("data", page(rows, p));
    }

    // ------------------------------------------------------------------ owls

    private JSONObject topUp(Player me, Map<String, String> p) throws JSONException {
        String code = text(p, "code").replaceAll("[^0-9A-Za-z]", "").toUpperCase(Locale.ROOT);
        if (code.isEmpty()) {
            return fail("401", "Vui lòng nhập mã thẻ");
        }
        if (usedCards.contains(code)) {
            return fail("401", "Mã thẻ đã được sử dụng");
        }
        Integer owls = cards.get(code);
        if (owls == null) {
            return fail("401", "Mã thẻ không đúng");
        }
        usedCards.add(code);
        transfer(me, owls, "Nạp thẻ " + code.substring(0, 4) + "****");
        return ok().put("error", "Nạp thành công " + owls + " cú").put("amount", owls);
    }

    private JSONObject giftOwl(Player me, Map<String, String> p) throws JSONException {
        int amount = number(p, "amount");
        Player to = players.get(number(p, "receiverid"));
        if (amount <= 0) {
            return fail("403", "Số cú không hợp lệ");
        }
        if (to == null) {
            return fail("403", "Người nhận không tồn tại");
        }
        if (to == me) {
            return fail("403", "Không thể tặng cú cho chính mình");
        }
        if (me.owls < amount) {
            return fail("403", "Số cú không đủ");
        }
        transfer(me, -amount, "Tặng cú cho " + to.fullname);
        transfer(to, amount, "Nhận cú từ " + me.fullname);
        return ok().put("error", "Tặng " + amount + " cú cho " + to.fullname + " thành công");
    }

    private JSONObject transferHistory(Player me, Map<String, String> p) throws JSONException {
        long from = day(text(p, "datef"), 0), to = day(text(p, "datet"), DAY);
        JSONArray rows = new JSONArray();
        for (int i = me.history.size() - 1; i >= 0; i--) {
            Object[] row = me.history.get(i);
            long time = (Long) row[0];
            if ((from < 0 || time >= from) && (to < 0 || time < to)) {
                rows.put(json("Note", row[1], "fmDateAdded", show(time), "Amount", row[2], "Balance", row[3]));
            }
        }
        return ok().put("data", rows);
    }

    private void transfer(Player player, int amount, String note) {
        player.owls += amount;
        player.history.add(new Object[]{System.currentTimeMillis(), note, amount, player.owls});
    }

    // ------------------------------------------------------------------ contests

    private JSONObject dataHome(Map<String, String> p) throws JSONException {
        List<Contest> list = new ArrayList<>(contests.values());
        Collections.sort(list, new Comparator<Contest>() {
            @Override
            public int compare(Contest a, Contest b) {
                int byStatus = status(a).compareTo(status(b));
                if (byStatus != 0) {
                    return byStatus;
                }
                return "3".equals(status(a)) ? Long.compare(b.end, a.end) : Long.compare(a.start, b.start);
            }
        });
        List<JSONObject> rows = new ArrayList<>();
        for (Contest contest : list) {
            rows.add(contestJson(contest));
        }
        JSONArray data = new JSONArray(), game = new JSONArray();
        JSONArray slice = page(rows, p);
        if (slice.length() == 0 && number(p, "s") > 1) {
            // a page past the last one: the list's end (the client stops asking on a refusal)
            return fail("403", "Không còn cuộc thi nào");
        }
        for (int i = 0; i < slice.length(); i++) {
            JSONObject contest = slice.getJSONObject(i);
            // each contest is wrapped one level, as ConverDataRelust unwraps them
            ("3".equals(contest.getString("status")) ? data : game).put(json("game", contest));
        }
        return ok().put("data", data).put("game", game);
    }

    private JSONObject infoOfGame(Map<String, String> p) throws JSONException {
        Contest contest = contests.get(text(p, "id"));
        if (contest == null) {
            return fail("403", "Cuộc thi không tồn tại");
        }
        JSONObject game = contestJson(contest)
                .put("desc", "<b>" + contest.title + "</b>: cuộc thi kiến thức tổng hợp")
                .put("content", "<p>Mỗi câu trả lời đúng được " + 10 + " điểm. Mỗi người chơi có "
                        + WRONG_TIMES + " lượt trả lời sai, có thể mua thêm bằng cú.</p>"
                        + "<p>Câu hỏi đặc biệt cho thêm điểm thưởng.</p>");
        return ok().put("data", json("game", game));
    }

    private JSONObject contestJson(Contest contest) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
        return json("id", contest.id, "title", contest.title, "datestart", format.format(contest.start),
                "dateend", format.format(contest.end), "status", status(contest), "type", contest.type,
                "imgpath", base + "/img/contest.png");
    }

    private JSONObject joinGame(Player me, Map<String, String> p) throws JSONException {
        Contest contest = contests.get(text(p, "id"));
        if (contest == null) {
            return fail("403", "Cuộc thi không tồn tại").put("timeremain", 0);
        }
        if ("2".equals(status(contest))) {
            return fail("403", "Cuộc thi chưa bắt đầu").put("timeremain",
                    seconds(contest.start - System.currentTimeMillis()));
        }
        if ("3".equals(status(contest))) {
            return fail("403", "Cuộc thi đã kết thúc").put("timeremain", 0);
        }
        Play play = play(contest, me);
        if (play.wrongtimes <= 0) {
            return fail("403", NO_WRONG_TIMES).put("timeremain", 0);
        }
        return ok().put("data", json("infor", infor(contest, play)));
    }

    private JSONObject question(Player me, Map<String, String> p) throws JSONException {
        Contest contest = contests.get(text(p, "id"));
        JSONObject refused = refuse(contest, me);
        if (refused != null) {
            return refused;
        }
        Play play = contest.plays.get(me.id);
        JSONObject data = new JSONObject();
        if ("3".equals(status(contest))) {
            // time is over: the client shows the end of play when infor.timeremain is 0
            return ok().put("data", data.put("infor", infor(contest, play)));
        }
        if (play.wrongtimes <= 0) {
            return fail("403", NO_WRONG_TIMES);
        }
        long now = System.currentTimeMillis();
        Question question = current(contest, play, false);
        if ("2".equals(contest.type) && question != null) {
            Object[] solved = contest.solved.get(question.id);
            if (solved != null) {
                return fail("405", "Câu hỏi đã có người trả lời đúng").put("timespan",
                        seconds((Long) solved[2] + NEXT_QUESTION_SECONDS * 1000L - now));
            }
            if (play.wrongOn.contains(question.id)) {
                return fail("405", "Bạn đã trả lời sai câu hỏi này").put("timespan",
                        seconds(contest.openedAt + QUESTION_SECONDS * 1000L - now));
            }
        }
        if (question == null) {
            return ok().put("error", "Đã hết câu hỏi của cuộc thi")
                    .put("data", data.put("infor", infor(contest, play)));
        }
        long openedAt = contest.openedAt;
        if ("1".equals(contest.type)) {
            if (play.servedAt == 0) {
                play.servedAt = now;
            }
            openedAt = play.servedAt;
        }
        data.put("timeremain", seconds(openedAt + QUESTION_SECONDS * 1000L - now))
                .put("question", questionJson(question)).put("options", optionsJson(question))
                .put("infor", infor(contest, play));
        return ok().put("data", data);
    }

    private JSONObject submitAnswer(Player me, Map<String, String> p) throws JSONException {
        Contest contest = contests.get(text(p, "id"));
        JSONObject refused = refuse(contest, me);
        if (refused != null) {
            return refused;
        }
        if ("3".equals(status(contest))) {
            return fail("403", "Cuộc thi đã kết thúc");
        }
        Play play = contest.plays.get(me.id);
        if (play.wrongtimes <= 0) {
            return fail("403", NO_WRONG_TIMES);
        }
        int id = number(p, "idquestion");
        Question question = play.special != null && play.special.id == id ? play.special
                : current(contest, play, true);
        if (question == null || question.id != id) {
            return fail("405", "Câu hỏi đã hết thời gian hoặc đã được trả lời")
                    .put("point", play.points).put("wrongtimes", play.wrongtimes);
        }
        answer(contest, me, play, question, number(p, "answerid"));
        return ok().put("data", json("infor", infor(contest, play)));
    }

    private JSONObject skipQuestion(Player me, Map<String, String> p) throws JSONException {
        Contest contest = contests.get(text(p, "id"));
        JSONObject refused = refuse(contest, me);
        if (refused != null) {
            return refused;
        }
        Play play = contest.plays.get(me.id);
        int id = number(p, "idq");
        if (play.special != null && play.special.id == id) {
            play.special = null;
        } else if ("1".equals(contest.type)) {
            Question question = current(contest, play, false);
            if (question != null && question.id == id) {
                play.index++;
                play.servedAt = 0;
            }
        }
        return ok().put("data", json("infor", infor(contest, play)));
    }

    private JSONObject hint(Player me, Map<String, String> p) throws JSONException {
        Contest contest = contests.get(text(p, "id"));
        JSONObject refused = refuse(contest, me);
        if (refused != null) {
            return refused;
        }
        Play play = contest.plays.get(me.id);
        int id = number(p, "idquestion");
        List<Question> candidates = new ArrayList<>(contest.questions);
        if (play.special != null) {
            candidates.add(play.special);
        }
        for (Question question : candidates) {
            if (question.id == id && question.tokenhint.equals(text(p, "tokenhint"))) {
                return ok().put("data", question.hint);
            }
        }
        return fail("403", "Gợi ý không hợp lệ");
    }

    private JSONObject questionResult(Map<String, String> p) throws JSONException {
        Contest contest = contests.get(text(p, "id"));
        if (contest == null) {
            return fail("403", "Cuộc thi không tồn tại");
        }
        int id = number(p, "idquestion");
        Question open = "2".equals(contest.type) && "1".equals(status(contest)) ? current(contest, null, false) : null;
        Object[] solved = contest.solved.get(id);
        if (solved != null) {
            Player player = (Player) solved[0];
            return ok().put("timespan", seconds((Long) solved[2] + NEXT_QUESTION_SECONDS * 1000L
                    - System.currentTimeMillis())).put("data", json("fullname", player.fullname,
                    "optiontitle", solved[1], "avatarmedium", avatar(player)));
        }
        if (open != null && open.id == id) {
            return fail("402", "Chưa có người trả lời đúng");
        }
        return fail("403", "Không có người trả lời đúng câu hỏi này");
    }

    /** The refusal for a question request when the contest is unknown, not open yet or not joined. */
    private JSONObject refuse(Contest contest, Player me) throws JSONException {
        if (contest == null) {
            return fail("403", "Cuộc thi không tồn tại");
        }
        if ("2".equals(status(contest))) {
            return fail("403", "Cuộc thi chưa bắt đầu");
        }
        if (!contest.plays.containsKey(me.id)) {
            return fail("403", "Bạn chưa tham gia cuộc thi này");
        }
        return null;
    }

    /**
     * The question open for the player: in a type "1" contest each player goes through the bank at
     * his own pace (a question served too long ago counts as skipped); in a type "2" contest all
     * players share one open question, which stays open QUESTION_SECONDS or, once answered right,
     * NEXT_QUESTION_SECONDS more. With forAnswer, a question the player may not answer is null.
     */
    private Question current(Contest contest, Play play, boolean forAnswer) {
        long now = System.currentTimeMillis();
        List<Question> bank = contest.questions;
        if ("1".equals(contest.type)) {
            while (play.index < bank.size() && play.servedAt != 0
                    && now - play.servedAt >= QUESTION_SECONDS * 1000L) {
                play.index++;
                play.servedAt = 0;
            }
            if (play.index >= bank.size() || (forAnswer && play.servedAt == 0)) {
                return null;
            }
            return bank.get(play.index);
        }
        if (contest.openedAt == 0) {
            contest.openedAt = now;
        }
        while (contest.live < bank.size()) {
            Object[] solved = contest.solved.get(bank.get(contest.live).id);
            long closes = solved != null ? (Long) solved[2] + NEXT_QUESTION_SECONDS * 1000L
                    : contest.openedAt + QUESTION_SECONDS * 1000L;
            if (now < closes) {
                break;
            }
            contest.openedAt = closes;
            contest.live++;
        }
        if (contest.live >= bank.size()) {
            return null;
        }
        Question question = bank.get(contest.live);
        if (forAnswer && (contest.solved.containsKey(question.id) || play.wrongOn.contains(question.id))) {
            return null;
        }
        return question;
    }

    private void answer(Contest contest, Player player, Play play, Question question, int optionId) {
        Object[] chosen = null;
        for (Object[] option : question.options) {
            if ((Integer) option[0] == optionId) {
                chosen = option;
            }
        }
        boolean right = chosen != null && optionId == question.right;
        if (right) {
            addPoints(player, play, question == play.special ? play.bonus : question.point);
            play.right++;
        } else {
            play.wrongtimes--;
            play.wrong++;
        }
        if (question == play.special) {
            play.special = null;
        } else if ("2".equals(contest.type)) {
            if (right) {
                contest.solved.put(question.id, new Object[]{player, chosen[1], System.currentTimeMillis()});
            } else {
                play.wrongOn.add(question.id);
            }
        } else {
            play.index++;
            play.servedAt = 0;
        }
    }

    private void addPoints(Player player, Play play, int points) {
        int before = play.points;
        play.points += points;
        for (int[] reward : REWARDS) {
            if (before < reward[0] && play.points >= reward[0]) {
                transfer(player, reward[1], "Thưởng cú tăng cấp " + reward[0] + " điểm");
            }
        }
    }

    private JSONObject specialQuestion(Map<String, String> p) throws JSONException {
        if (!contests.containsKey(text(p, "id"))) {
            return fail("403", "Cuộc thi không tồn tại");
        }
        // the client drops the first row of the list, so a header row comes first
        JSONArray data = new JSONArray().put(json("header", json("id", 0, "title", "Câu hỏi đặc biệt",
                "count", SPECIALS.length)));
        for (int[] special : SPECIALS) {
            data.put(json("special", json("id", special[0], "price", special[1], "point", special[2])));
        }
        return ok().put("data", data);
    }

    private JSONObject buyItem(Player me, Map<String, String> p) throws JSONException {
        Contest contest = contests.containsKey(text(p, "id")) ? contests.get(text(p, "id")) : openContest();
        int item = number(p, "idItem");
        String type = text(p, "type");
        int[] bought = null;
        for (int[] row : "1".equals(type) ? PACKAGES : "2".equals(type) ? SPECIALS : new int[0][]) {
            if (row[0] == item) {
                bought = row;
            }
        }
        if (bought == null) {
            return fail("403", "Vật phẩm không tồn tại");
        }
        if (contest == null || "3".equals(status(contest))) {
            return fail("403", "Không có cuộc thi đang diễn ra");
        }
        if ("2".equals(type) && (!"1".equals(status(contest)) || !contest.plays.containsKey(me.id))) {
            return fail("403", "Bạn chưa tham gia cuộc thi đang diễn ra");
        }
        if (me.owls < bought[1]) {
            return fail("405", "Bạn không đủ cú, hãy nạp thêm cú để mua");
        }
        Play play = play(contest, me);
        if ("1".equals(type)) {
            transfer(me, -bought[1], "Mua gói " + bought[2] + " lượt trả lời sai");
            play.wrongtimes += bought[2];
            return ok().put("data", json("package", new JSONArray().put(packageJson(bought)),
                    "infor", infor(contest, play)));
        }
        transfer(me, -bought[1], "Mua câu hỏi đặc biệt +" + bought[2] + " điểm");
        Question question = specialQuestions.get(play.specialsBought++ % specialQuestions.size());
        play.special = question;
        play.bonus = bought[2];
        return ok().put("data", json("question", questionJson(question).put("timeanswer", QUESTION_SECONDS),
                "options", optionsJson(question), "infor", infor(contest, play)));
    }

    private JSONArray packages() throws JSONException {
        JSONArray rows = new JSONArray();
        for (int[] row : PACKAGES) {
            rows.put(packageJson(row));
        }
        return rows;
    }

    private JSONObject packageJson(int[] row) throws JSONException {
        return json("id", row[0], "title", "Gói " + row[2] + " lượt trả lời sai", "price", row[1], "time", row[2]);
    }

    private JSONObject result(Player me, Map<String, String> p) throws JSONException {
        Contest contest = contests.containsKey(text(p, "id")) ? contests.get(text(p, "id")) : openContest();
        if (contest == null) {
            return fail("403", "Cuộc thi không tồn tại");
        }
        List<Player> ranking = ranking(contest);
        JSONArray bxh = new JSONArray();
        for (int i = 0; i < Math.min(ranking.size(), number(p, "c") > 0 ? number(p, "c") : 10); i++) {
            bxh.put(row(contest, ranking.get(i), i + 1));
        }
        Play play = contest.plays.get(me.id);
        JSONObject infor = play == null ? new JSONObject() : infor(contest, play)
                .put("rightquestion", play.right).put("wrongquestion", play.wrong);
        return ok().put("pos", play == null ? 0 : rank(contest, me))
                .put("data", json("bxh", bxh, "infor", infor));
    }

    private JSONObject tableRatings(Player me, Map<String, String> p) throws JSONException {
        Contest contest = contests.containsKey(text(p, "id")) ? contests.get(text(p, "id")) : openContest();
        if (contest == null) {
            return fail("403", "Cuộc thi không tồn tại");
        }
        List<JSONObject> rows = new ArrayList<>();
        List<Player> ranking = ranking(contest);
        for (int i = 0; i < ranking.size(); i++) {
            rows.add(row(contest, ranking.get(i), i + 1));
        }
        JSONObject result = new JSONObject();
        if (contest.plays.containsKey(me.id)) {
            int rank = rank(contest, me);
            result.put("pos", rank).put("page", (rank - 1) / count(p) + 1);
        }
        return ok().put("data", page(rows, p)).put("result", result);
    }

    private JSONObject listOfPlayer(Map<String, String> p) throws JSONException {
        final Contest contest = contests.containsKey(text(p, "id")) ? contests.get(text(p, "id")) : openContest();
        List<Player> all = new ArrayList<>(players.values());
        Collections.sort(all, new Comparator<Player>() {
            @Override
            public int compare(Player a, Player b) {
                return Integer.compare(points(contest, b), points(contest, a));
            }
        });
        String filter = plain(text(p, "filter"));
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            Player player = all.get(i);
            if (plain(player.username).contains(filter) || plain(player.fullname).contains(filter)) {
                rows.add(row(contest, player, i + 1));
            }
        }
        return ok().put("data", page(rows, p));
    }

    private JSONObject row(Contest contest, Player player, int no) throws JSONException {
        return json("id", player.id, "username", player.username, "fullname", player.fullname, "no", no,
                "point", points(contest, player), "totalwin", player.totalwin, "avatarbig", avatar(player),
                "avatarmedium", avatar(player));
    }

    private List<Player> ranking(Contest contest) {
        List<Player> ranking = new ArrayList<>();
        for (int id : contest.plays.keySet()) {
            ranking.add(players.get(id));
        }
        final Contest by = contest;
        Collections.sort(ranking, new Comparator<Player>() {
            @Override
            public int compare(Player a, Player b) {
                return Integer.compare(points(by, b), points(by, a));
            }
        });
        return ranking;
    }

    private int rank(Contest contest, Player player) {
        return ranking(contest).indexOf(player) + 1;
    }

    private int points(Contest contest, Player player) {
        Play play = contest == null ? null : contest.plays.get(player.id);
        return play == null ? 0 : play.points;
    }

    private JSONObject infor(Contest contest, Play play) throws JSONException {
        return json("point", play.points, "wrongtimes", play.wrongtimes,
                "timeremain", Math.max(0, seconds(contest.end - System.currentTimeMillis())));
    }

    private JSONObject questionJson(Question question) throws JSONException {
        return json("id", question.id, "tokenhint", question.tokenhint, "title", question.title,
                "Content", question.content, "type", question.type,
                "imgpath", question.picture.isEmpty() ? "" : base + "/img/" + question.picture + ".png");
    }

    private JSONArray optionsJson(Question question) throws JSONException {
        JSONArray options = new JSONArray();
        for (Object[] option : question.options) {
            // type 0: text answers in one column; type 1: pictures (domain + title) in two columns
            options.put(question.pictureOptions
                    ? json("id", option[0], "title", option[1], "type", 1, "domain", base + "/img/")
                    : json("id", option[0], "title", option[1], "type", 0));
        }
        return options;
    }

    private String status(Contest contest) {
        long now = System.currentTimeMillis();
        return now < contest.start ? "2" : now >= contest.end ? "3" : "1";
    }

    private Contest openContest() {
        for (Contest contest : contests.values()) {
            if ("1".equals(status(contest))) {
                return contest;
            }
        }
        return null;
    }

    private Play play(Contest contest, Player player) {
        Play play = contest.plays.get(player.id);
        if (play == null) {
            play = new Play();
            contest.plays.put(player.id, play);
        }
        return play;
    }

    // ------------------------------------------------------------------ challenges

    private String invite(Player me, Contest contest, Player to, int amount) {
        if (contest == null) {
            return "Cuộc thi không tồn tại";
        }
        if ("3".equals(status(contest))) {
            return "Cuộc thi đã kết thúc";
        }
        if (amount <= 0) {
            return "Số cú cược không hợp lệ";
        }
        if (to == null) {
            return "Người chơi không tồn tại";
        }
        if (to == me) {
            return "Bạn không thể thách đấu chính mình";
        }
        for (Challenge challenge : challenges) {
            if (challenge.contest == contest && challenge.from == me && challenge.to == to
                    && challenge.state <= ACCEPTED) {
                return "Bạn đã thách đấu người chơi này trong cuộc thi";
            }
        }
        if (me.owls < amount) {
            return "Bạn không đủ cú để thách đấu";
        }
        transfer(me, -amount, "Cược thách đấu " + to.fullname);
        Challenge challenge = new Challenge();
        challenge.id = challengeSeq++;
        challenge.contest = contest;
        challenge.from = me;
        challenge.to = to;
        challenge.amount = amount;
        challenge.time = System.currentTimeMillis();
        challenges.add(challenge);
        return null;
    }

    private JSONObject challengeList(Player me, Map<String, String> p, String list) throws JSONException {
        Contest contest = contests.get(text(p, "id"));
        JSONArray rows = new JSONArray();
        for (int i = challenges.size() - 1; i >= 0; i--) {
            Challenge challenge = challenges.get(i);
            boolean show = "received".equals(list) ? challenge.to == me && challenge.state == PENDING
                    : "sent".equals(list) ? challenge.from == me && challenge.state == PENDING
                    : (challenge.to == me || challenge.from == me)
                    && (challenge.state == ACCEPTED || challenge.state == SETTLED);
            if (show && (contest == null || challenge.contest == contest)) {
                rows.put(challengeJson(challenge, "received".equals(list) ? challenge.from : challenge.to));
            }
        }
        return ok().put("data", rows);
    }

    private JSONObject challengeJson(Challenge challenge, Player shown) throws JSONException {
        // inviteid is the inviter's id, memberid the invited player's id
        return json("id", challenge.id, "gameid", challenge.contest.id, "inviteid", challenge.from.id,
                "memberid", challenge.to.id, "amount", String.valueOf(challenge.amount),
                "point", points(challenge.contest, shown), "fullname", shown.fullname, "avatar", avatar(shown),
                "fullnameinvite", challenge.from.fullname, "avatarinvite", avatar(challenge.from),
                "dateadded", show(challenge.time));
    }

    private Challenge pending(Map<String, String> p, Player from, Player to) {
        Contest contest = contests.get(text(p, "id"));
        for (Challenge challenge : challenges) {
            if (challenge.state == PENDING && (contest == null || challenge.contest == contest)
                    && (from == null ? challenge.from.id == number(p, "idinvite") : challenge.from == from)
                    && (to == null ? challenge.to.id == number(p, "idinvite") : challenge.to == to)) {
                return challenge;
            }
        }
        return null;
    }

    private JSONObject answerChallenge(Player me, Map<String, String> p) throws JSONException {
        Challenge challenge = pending(p, null, me);
        if (challenge == null) {
            return fail("403", "Lời mời thách đấu không tồn tại hoặc đã hết hạn");
        }
        if ("1".equals(text(p, "active"))) {
            if (me.owls < challenge.amount) {
                return fail("403", "Bạn không đủ cú để nhận lời thách đấu");
            }
            transfer(me, -challenge.amount, "Cược thách đấu " + challenge.from.fullname);
            challenge.state = ACCEPTED;
            return ok().put("error", "Bạn đã nhận lời thách đấu");
        }
        if ("0".equals(text(p, "active"))) {
            challenge.state = REFUSED;
            transfer(challenge.from, challenge.amount, "Hoàn cược: " + me.fullname + " từ chối thách đấu");
            return ok().put("error", "Bạn đã từ chối lời thách đấu");
        }
        return fail("403", "Yêu cầu không hợp lệ");
    }

    private JSONObject cancelChallenge(Player me, Map<String, String> p) throws JSONException {
        Challenge challenge = pending(p, me, null);
        if (challenge == null) {
            return fail("403", "Lời thách đấu không tồn tại hoặc đã được trả lời");
        }
        challenge.state = CANCELLED;
        transfer(me, challenge.amount, "Hoàn cược: hủy thách đấu " + challenge.to.fullname);
        return ok();
    }

    private JSONObject challengeDetail(Player me, Map<String, String> p) throws JSONException {
        for (Challenge challenge : challenges) {
            if (challenge.id == number(p, "id") && (challenge.to == me || challenge.from == me)) {
                return ok().put("data", new JSONArray().put(challengeJson(challenge, challenge.from)));
            }
        }
        return ok().put("error", "Lời mời thách đấu không tồn tại").put("data", new JSONArray());
    }

    /** Challenges of finished contests: pending ones are refunded, accepted ones paid to the winner. */
    private void settleChallenges() {
        for (Challenge challenge : challenges) {
            if (challenge.state > ACCEPTED || !"3".equals(status(challenge.contest))) {
                continue;
            }
            if (challenge.state == PENDING) {
                challenge.state = CANCELLED;
                transfer(challenge.from, challenge.amount, "Hoàn cược: lời thách đấu hết hạn");
                continue;
            }
            challenge.state = SETTLED;
            int from = points(challenge.contest, challenge.from), to = points(challenge.contest, challenge.to);
            if (from == to) {
                transfer(challenge.from, challenge.amount, "Hoàn cược: thách đấu hòa");
                transfer(challenge.to, challenge.amount, "Hoàn cược: thách đấu hòa");
            } else {
                Player winner = from > to ? challenge.from : challenge.to;
                Player loser = from > to ? challenge.to : challenge.from;
                winner.totalwin++;
                transfer(winner, 2 * challenge.amount, "Thắng thách đấu với " + loser.fullname);
            }
        }
    }

    // ------------------------------------------------------------------ state helpers

    private Player newPlayer(String username, String password, String fullname) {
        Player player = new Player();
        player.id = playerSeq++;
        player.username = username;
        player.password = password;
        player.fullname = fullname.isEmpty() ? username : fullname;
        players.put(player.id, player);
        return player;
    }

    private Player byName(String username) {
        for (Player player : players.values()) {
            if (player.username.equalsIgnoreCase(username)) {
                return player;
            }
        }
        return null;
    }

    private Player byEmail(String email) {
        for (Player player : players.values()) {
            if (!email.isEmpty() && player.email.equalsIgnoreCase(email)) {
                return player;
            }
        }
        return null;
    }

    private Player byTokenapp(String tokenapp) {
        for (Player player : players.values()) {
            if (tokenapp.equals(player.tokenapp)) {
                return player;
            }
        }
        return null;
    }

    private String avatar(Player player) {
        return player.avatar == null ? "" : base + "/avatar/" + player.id + ".jpg?v=" + player.avatarVersion;
    }

    private Contest newContest(String title, String type, long start, long end) {
        Contest contest = new Contest();
        contest.id = String.valueOf(contestSeq++);
        contest.title = title;
        contest.type = type;
        contest.start = start;
        contest.end = end;
        contest.questions.add(newQuestion("Câu 1", "Thủ đô của Việt Nam là thành phố nào?", "",
                "Thành phố nghìn năm văn hiến", false, "Hà Nội", "Huế", "Đà Nẵng", "TP. Hồ Chí Minh"));
        contest.questions.add(newQuestion("Câu 2", "Hình bên có màu gì?", "color",
                "Màu của lá cây", false, "Xanh lá", "Đỏ", "Xanh dương", "Vàng"));
        contest.questions.add(newQuestion("Câu 3", "Chọn hình có màu xanh dương.", "",
                "Màu của bầu trời", true, "blue.png", "red.png", "green.png", "yellow.png"));
        contest.questions.add(newQuestion("Câu 4", "1 + 2 × 3 = ?", "",
                "Nhân trước, cộng sau", false, "7", "9", "6", "5"));
        contest.questions.add(newQuestion("Câu 5", "Năm nhuận có bao nhiêu ngày?", "",
                "", false, "366", "365", "364", "360"));   // a question with no hint
        contests.put(contest.id, contest);
        return contest;
    }

    /** A question whose first option is the right one; the options are listed in a shuffled order. */
    private Question newQuestion(String title, String content, String picture, String hint,
                                 boolean pictureOptions, String... options) {
        Question question = new Question();
        question.id = questionSeq++;
        question.title = title;
        question.content = content;
        question.picture = picture;
        question.type = picture.isEmpty() ? 0 : 1;
        question.hint = hint;
        question.tokenhint = "h" + question.id;
        question.pictureOptions = pictureOptions;
        for (String option : options) {
            question.options.add(new Object[]{optionSeq++, option});
        }
        question.right = (Integer) question.options.get(0)[0];
        Collections.rotate(question.options, question.id % options.length);
        return question;
    }

    private void seed() {
        long now = System.currentTimeMillis();
        Contest open = newContest("Vòng 1 - Tuần này", "1", now - 3600 * 1000L, now + 2 * DAY);
        Contest finished = newContest("Vòng khởi động", "1", now - 8 * DAY, now - 7 * DAY);
        newContest("Vòng 2 - Tuần sau", "1", now + 5 * DAY, now + 6 * DAY);
        specialQuestions.add(newQuestion("Câu hỏi đặc biệt", "Núi cao nhất Việt Nam là núi nào?", "",
                "Nóc nhà Đông Dương", false, "Phan Xi Păng", "Bà Đen", "Ngọc Linh", "Bạch Mã"));
        specialQuestions.add(newQuestion("Câu hỏi đặc biệt", "Đơn vị tiền tệ của Việt Nam là gì?", "",
                "Viết tắt là VND", false, "Đồng", "Hào", "Xu", "Nguyên"));
        String[][] seedPlayers = {{"an", "Nguyễn", "An"}, {"binh", "Trần", "Bình"}, {"chi", "Lê", "Chi"}};
        int[][] seedNumbers = {{120, 50, 90}, {80, 30, 140}, {40, 10, 60}};   // points now, owls, points before
        for (int i = 0; i < seedPlayers.length; i++) {
            Player player = newPlayer(seedPlayers[i][0], "123456", seedPlayers[i][1] + " " + seedPlayers[i][2]);
            player.lastname = seedPlayers[i][1];
            player.firstname = seedPlayers[i][2];
            player.email = seedPlayers[i][0] + "@example.com";
            player.owls = seedNumbers[i][1];
            play(open, player).points = seedNumbers[i][0];
            play(finished, player).points = seedNumbers[i][2];
        }
        cards.put("111122223333", 50);
        cards.put("444455556666", 100);
        cards.put("777788889999", 20);
        addNotice("Chào mừng", "Chào mừng bạn đến với cuộc thi kiến thức!");
        addNotice("Cuộc thi mới", "Vòng 1 đã bắt đầu, hãy tham gia ngay.");
    }

    // ------------------------------------------------------------------ plain helpers

    private static JSONObject ok() throws JSONException {
        return json("status", "200", "error", "");
    }

    private static JSONObject fail(String status, String error) throws JSONException {
        return json("status", status, "error", error);
    }

    private static JSONObject json(Object... keysAndValues) throws JSONException {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    /** Page "s" (from 1; 0 counts as 1) of "c" rows. */
    private static JSONArray page(List<JSONObject> rows, Map<String, String> p) {
        int count = count(p), start = (Math.max(1, number(p, "s")) - 1) * count;
        JSONArray page = new JSONArray();
        for (int i = start; i < Math.min(rows.size(), start + count); i++) {
            page.put(rows.get(i));
        }
        return page;
    }

    private static int count(Map<String, String> p) {
        return number(p, "c") > 0 ? number(p, "c") : 10;
    }

    private static String text(Map<String, String> p, String name) {
        String value = p.get(name);
        return value == null ? "" : value;
    }

    private static int number(Map<String, String> p, String name) {
        try {
            return Integer.parseInt(text(p, name).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int seconds(long millis) {
        return (int) Math.max(0, (millis + 999) / 1000);
    }

    private static String show(long time) {
        return new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.ROOT).format(time);
    }

    /** Start of the day dd/MM/yyyy plus offset, or -1 when there is no such date. */
    private static long day(String date, long offset) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT);
            format.setLenient(false);
            return format.parse(date.trim()).getTime() + offset;
        } catch (Exception e) {
            return -1;
        }
    }

    private static String plain(String text) {
        String normalized = Normalizer.normalize(text == null ? "" : text, Normalizer.Form.NFD);
        return normalized.replaceAll("\\p{InCombiningDiacriticalMarks}+", "").replace('đ', 'd')
                .replace('Đ', 'D').toLowerCase(Locale.ROOT).trim();
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // GET parameters are sent unencoded; keep the raw text when it does not decode
            }
            params.put(name, value);
        }
        return params;
    }

    /** Puts the text parts into params and returns the bytes of the file part (FileData). */
    private static byte[] multipart(byte[] body, String contentType, Map<String, String> params) {
        byte[] boundary = ("--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"))
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int headersStart = at + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            int length = next - 2 - (headersEnd + 4);
            byte[] content = new byte[Math.max(0, length)];
            System.arraycopy(body, headersEnd + 4, content, 0, content.length);
            if (headers.contains("filename=")) {
                file = content;
            } else {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
        return file;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private byte[] picture(String path) throws IOException {
        if (path.startsWith("/avatar/")) {
            String id = path.replaceAll("^/avatar/(\\d+)\\.jpg$", "$1");
            Player player = id.matches("\\d+") ? players.get(Integer.parseInt(id)) : null;
            return player == null ? null : player.avatar;
        }
        for (Object[] picture : PICTURES) {
            if (path.equals("/img/" + picture[0] + ".png")) {
                return png((Integer) picture[1], (Integer) picture[2], (Integer) picture[3]);
            }
        }
        return null;
    }

    /** A PNG of one colour with a white frame. */
    private static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                boolean frame = x < 4 || y < 4 || x >= width - 4 || y >= height - 4;
                int colour = frame ? 0xFFFFFF : rgb;
                raw.write(colour >> 16);
                raw.write(colour >> 8 & 0xFF);
                raw.write(colour & 0xFF);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(zipped);
        deflater.write(raw.toByteArray());
        deflater.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                .put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
