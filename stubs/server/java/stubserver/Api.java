// The API of the replacement server (stubs/server): every endpoint the app's request classes call,
// doing the work on in-memory state (accounts, members, tokens, SMS codes, plans, friends, messages,
// vouchers, addresses, moods, tests graded into reports, rankings, unpaid orders). Starts from the
// catalogue in stubs/server/resources/stubserver/catalogue.json. Answers {"code","msg","result"}.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;

@SuppressWarnings("unchecked")
public class Api {
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    static final long DAY = 86400000L;

    /** A refusal: a non-zero code with the message the app shows. */
    static class No extends RuntimeException { final int code; No(int code, String msg) { super(msg); this.code = code; } No(String msg) { this(1, msg); } }
    interface H { Object run(Map<String, String> p) throws Exception; }
    private static class Raw { final Object body; Raw(Object b) { body = b; } }

    final String base;
    final Map<String, Object> cat;
    private final Map<String, H> routes = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1000;

    final Map<Integer, Map<String, Object>> users = new LinkedHashMap<>(), accounts = new LinkedHashMap<>();
    final Map<Integer, String> passwords = new HashMap<>();          // account id -> the account's password
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String[]> sms = new HashMap<>();               // smsKey -> phone, code
    final Map<String, String> lastSms = new HashMap<>();             // phone -> last code (read by tests)
    final Map<String, String> remarks = new HashMap<>();             // "user:target" -> remark
    final Set<String> friends = new HashSet<>(), liked = new HashSet<>(), bought = new HashSet<>();
    final Map<Integer, Integer> likes = new HashMap<>();
    final List<Map<String, Object>> invites = new ArrayList<>(), system = new ArrayList<>(), vouchers = new ArrayList<>(),
            moods = new ArrayList<>(), games = new ArrayList<>(), reports = new ArrayList<>(), orders = new ArrayList<>();
    final Map<Integer, Map<String, Object>> addresses = new HashMap<>(), solutions = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> plans = new HashMap<>();  // "user:week" -> defaultDetailId
    final Map<String, Map<String, String>> answers = new HashMap<>(); // "user:task" -> exercise id -> data
    final Map<String, String> times = new HashMap<>();               // "user:task" -> time spent so far, HH:mm:ss
    final Map<String, byte[]> avatars = new HashMap<>();
    final Map<String, Set<Object>> course = new HashMap<>();         // "user:target" -> growth-log records already sent

    Api(String base) {
        this.base = base;
        try (InputStreamReader r = new InputStreamReader(Api.class.getResourceAsStream("/stubserver/catalogue.json"), StandardCharsets.UTF_8)) {
            StringBuilder sb = new StringBuilder(); char[] b = new char[4096]; int n;
            while ((n = r.read(b)) > 0) sb.append(b, 0, n);
            cat = GSON.fromJson(sb.toString().replace("\"@/", "\"" + base + "/"), new TypeToken<Map<String, Object>>() { }.getType());
        } catch (Exception e) { throw new IllegalStateException("catalogue", e); }
        userRoutes(); socialRoutes(); systemRoutes(); trainingRoutes(); testRoutes(); payRoutes();
    }

    /** The JSON answer for an API path, or null if there is no such path. */
    synchronized String call(String path, Map<String, String> p, byte[] upload) {
        H h = routes.get(path.startsWith("/") ? path : "/" + path);
        if (h == null) return null;
        if (upload != null) p.put("\0upload", new String(upload, StandardCharsets.ISO_8859_1));
        try {
            Object r = h.run(p);
            return GSON.toJson(r instanceof Raw ? ((Raw) r).body : o("code", 0, "msg", "ok", "result", r));
        } catch (No e) {
            return GSON.toJson(o("code", e.code, "msg", e.getMessage()));
        } catch (Exception e) {
            return GSON.toJson(o("code", 9, "msg", "参数错误：" + e));
        }
    }

    // ---------------------------------------------------------------- users and accounts
    private void userRoutes() {
        routes.put("/user/login", p -> signin(byName(p.get("username")), p.get("password")));
        routes.put("/user/login.userId", p -> signin(users.get(i(p, "userId")), p.get("password")));
        routes.put("/user/loginNew", p -> {
            Map<String, Object> u = users.get(i(p, "account"));
            if (u == null) throw new No("用户不存在");
            if (i(p, "loginType") == 2) {
                if (!p.getOrDefault("password", "").equals(u.get("gesturePass"))) throw new No("手势密码错误");
                return userResult(u, token(u));
            }
            return signin(u, p.get("password"));
        });
        routes.put("/user/register", p -> {
            String name = p.getOrDefault("name", ""), pwd = p.get("password");
            boolean phone = !"0".equals(p.get("type"));   // type 0: a user name and password, no SMS
            if (phone) checkSms(name, p.get("smsKey"), p.get("smsCode"));
            if (byName(name) != null) throw new No(phone ? "该手机号已注册" : "该用户名已被注册");
            Map<String, Object> u = newAccount(name, pwd, p.getOrDefault("accountName", name));
            sms.remove(p.get("smsKey"));
            if (phone) { u.put("phoneNum", name); u.put("isPhoneValid", 1); }
            edit(u, p);
            u.put("countyId", p.containsKey("countryId") ? i(p, "countryId") : i(p, "countyId"));
            if (p.containsKey("birthday")) u.put("birthDate", day(Long.parseLong(p.get("birthday"))));
            place(u);
            Map<String, Object> share = (Map<String, Object>) cat.get("share");
            vouchers.add(o("id", nextId++, "userId", u.get("id"), "name", "注册奖励", "money", share.get("registerAmount"),
                    "description", "购买时抵用", "endTime", System.currentTimeMillis() + 30 * DAY));
            return userResult(u, token(u));
        });
        routes.put("/user/register.namecheck", p -> { if (byName(p.get("userName")) != null) throw new No("该用户名已被注册"); return null; });
        routes.put("/user/emailRegister", p -> {
            String email = p.getOrDefault("email", "");
            if (!email.contains("@")) throw new No("邮箱格式错误");
            if (byName(email) != null) throw new No("该邮箱已注册");
            Map<String, Object> u = newAccount(email, p.get("password"), email);
            u.put("email", email); u.put("isEmailValid", 0);
            return null;
        });
        routes.put("/user/get", p -> {
            Map<String, Object> me = auth(p), u = user(i(p, "id"));
            Map<String, Object> r = userResult(u, null);
            r.put("remark", remarks.get(me.get("id") + ":" + u.get("id")));
            return r;
        });
        routes.put("/user/update", p -> {
            Map<String, Object> t = editable(auth(p), i(p, "targetId"));
            edit(t, p); place(t);
            return null;
        });
        routes.put("/user/uploadUhead", p -> {
            Map<String, Object> t = editable(auth(p), i(p, "targetId"));
            t.put("avatarUri", upload(t, p));
            return o("user", o("avatar", t.get("avatarUri")));
        });
        routes.put("/buddy/uploadCover", p -> {
            Map<String, Object> me = auth(p);
            me.put("coverUrl", upload(me, p));
            return o("coverUrl", me.get("coverUrl"));
        });
        routes.put("/user/mood", p -> {
            Map<String, Object> me = auth(p);
            moods.removeIf(m -> m.get("userId").equals(me.get("id")) && m.get("day").equals(day(now())));
            moods.add(o("userId", me.get("id"), "day", day(now()), "mood", i(p, "mood")));
            me.put("mood", i(p, "mood"));
            return userResult(me, null);
        });
        routes.put("/user/resetPassword", p -> {
            Map<String, Object> me = auth(p);
            int acc = n(me.get("accountId"));
            if (!passwords.get(acc).equals(p.get("oriPassword"))) throw new No("原密码错误");
            setPassword(acc, p.get("newPassword"));
            return null;
        });
        routes.put("/user/me", p -> me(auth(p), user(i(p, "targetId")), i(p, "timeUnit")));
        routes.put("/user/vouchers", p -> { Object id = auth(p).get("id"); return vouchers.stream().filter(v -> v.get("userId").equals(id)).collect(Collectors.toList()); });
        routes.put("/user/shareUrl", p -> base + "/share/invite?u=" + auth(p).get("id"));
        routes.put("/user/updateConfig", p -> { auth(p).put("pushMessage", i(p, "pushMessage")); return null; });
        routes.put("/user/newMsgCount", p -> o("count", unread(auth(p))));
        routes.put("/user/setRemark", p -> { remarks.put(auth(p).get("id") + ":" + user(i(p, "targetId")).get("id"), p.get("remark")); return null; });

        routes.put("/account/addUser", p -> {
            Map<String, Object> me = admin(auth(p)), acc = accounts.get(n(me.get("accountId")));
            if (members(n(acc.get("id"))).size() >= n(acc.get("maxMember"))) throw new No("家庭成员已满，请升级VIP或购买成员位置");
            Map<String, Object> u = newUser(n(acc.get("id")), acc.get("name") + "#" + (members(n(acc.get("id"))).size() + 1), 0);
            edit(u, p);
            if (p.containsKey("birthday")) u.put("birthDate", day(Long.parseLong(p.get("birthday"))));
            place(u);
            return userResult(u, null);
        });
        routes.put("/account/update", p -> { admin(auth(p)); accounts.get(i(p, "accountId")).put("name", p.get("name")); return null; });
        routes.put("/account/center", p -> members(n(auth(p).get("accountId"))).stream().map(u -> buddy(u, null)).collect(Collectors.toList()));
        routes.put("/account/kick", p -> {
            Map<String, Object> me = admin(auth(p)), k = user(i(p, "kickId"));
            if (!k.get("accountId").equals(me.get("accountId")) || n(k.get("isAdmin")) == 1) throw new No("不能移除该成员");
            users.remove(n(k.get("id")));
            tokens.values().removeIf(v -> v.equals(k.get("id")));
            return null;
        });
        routes.put("/account/invite", p -> {
            Map<String, Object> me = admin(auth(p));
            for (String id : p.getOrDefault("userIds", "").split(",")) {
                Map<String, Object> t = user(Integer.parseInt(id.trim()));
                if (t.get("accountId").equals(me.get("accountId"))) throw new No("对方已在您的家庭组");
                invites.add(o("id", nextId++, "type", 0, "status", 0, "message", "", "createDate", now(), "from", me.get("id"),
                        "to", t.get("id"), "accountId", me.get("accountId")));
            }
            return null;
        });
        routes.put("/account/acceptInvite", p -> {
            Map<String, Object> me = auth(p), m = invite(me, i(p, "inviteId"));
            boolean yes = "0".equals(p.get("accept"));     // the app's only call sends "0" to accept
            if (yes) {
                int acc = n(m.get("accountId"));
                if (members(acc).size() >= n(accounts.get(acc).get("maxMember"))) throw new No("对方家庭组已满");
                if (n(me.get("isAdmin")) == 1 && members(n(me.get("accountId"))).size() > 1) throw new No("请先移除您家庭组的其他成员");
                me.put("accountId", acc); me.put("isAdmin", 0);
            }
            m.put("status", yes ? 1 : 2);
            return new HashMap<>();
        });
        routes.put("/account/getRecInfo", p -> addresses.get(n(auth(p).get("id"))));
        routes.put("/account/saveRecInfo", p -> {
            Map<String, Object> me = auth(p);
            Map<String, Object> a = addresses.computeIfAbsent(n(me.get("id")), k -> o("id", nextId++));
            for (String k : new String[]{"userName", "mobile", "area", "addrDetail"}) a.put(k, p.getOrDefault(k, ""));
            a.put("selected", i(p, "selected"));
            return null;
        });
    }

    /** Keeps an uploaded image and returns its address. */
    private String upload(Map<String, Object> u, Map<String, String> p) {
        String data = p.get("\0upload");
        if (data == null) throw new No("没有收到图片");
        String path = "/files/avatar/" + u.get("id") + "_" + (nextId++) + ".jpg";
        avatars.put(path, data.getBytes(StandardCharsets.ISO_8859_1));
        return base + path;
    }

    private Map<String, Object> newAccount(String name, String pwd, String accountName) {
        int acc = nextId++;
        Map<String, Object> tier = tier(1);
        setPassword(acc, pwd);
        accounts.put(acc, o("id", acc, "name", accountName, "level", 1, "maxMember", n(tier.get("maxMember")), "vipEndTime", "",
                "vipIconUrl", tier.get("icon")));
        return newUser(acc, name, 1);
    }

    private void setPassword(int acc, String pwd) {
        if (pwd == null || pwd.length() < 6) throw new No("密码至少6位");
        passwords.put(acc, pwd);
    }

    private Map<String, Object> newUser(int acc, String name, int admin) {
        int id = nextId++;
        Map<String, Object> u = o("id", id, "accountId", acc, "name", name, "nickname", "", "avatarUri", base + "/files/icon.png",
                "isAdmin", admin, "gender", 0, "isCity", 0, "isPhoneValid", 0, "isEmailValid", 0, "pushMessage", 1, "status", 0,
                "regionId", 0, "cityId", 0, "countyId", 0, "birthDate", "", "realName", "");
        users.put(id, u);
        return u;
    }

    private Map<String, Object> signin(Map<String, Object> u, String pwd) {
        if (u == null || pwd == null || !pwd.equals(passwords.get(n(u.get("accountId"))))) throw new No("用户名或密码错误");
        return userResult(u, token(u));
    }

    private String token(Map<String, Object> u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, n(u.get("id")));
        return t;
    }

    private Map<String, Object> userResult(Map<String, Object> u, String token) {
        Map<String, Object> acc = new LinkedHashMap<>(accounts.get(n(u.get("accountId"))));
        acc.put("members", members(n(acc.get("id"))));
        return o("token", token, "user", u, "account", acc);
    }

    /** The acting user, if the token belongs to them or to a member of their family group. */
    private Map<String, Object> auth(Map<String, String> p) {
        Integer by = tokens.get(p.get("token"));
        Map<String, Object> me = users.get(i(p, "userId"));
        if (by == null || me == null || !users.containsKey(by) || !users.get(by).get("accountId").equals(me.get("accountId")))
            throw new No(2, "请求失效(token已过期)");   // the text UAlertDialog answers with a sign-out
        return me;
    }

    private Map<String, Object> admin(Map<String, Object> me) {
        if (n(me.get("isAdmin")) != 1) throw new No("只有家长账号可以操作");
        return me;
    }

    private Map<String, Object> editable(Map<String, Object> me, int target) {
        Map<String, Object> t = user(target);
        if (!t.get("id").equals(me.get("id")) && !(n(me.get("isAdmin")) == 1 && t.get("accountId").equals(me.get("accountId"))))
            throw new No("无权修改该成员");
        return t;
    }

    private static final Set<String> FIXED = new HashSet<>(Arrays.asList("id", "accountId", "isAdmin", "status", "name", "phoneNum",
            "isPhoneValid", "isEmailValid", "token", "userId", "targetId", "accountName", "password", "smsKey", "smsCode", "type",
            "clientId", "birthday", "countryId", "client"));
    private static final Set<String> INTS = new HashSet<>(Arrays.asList("gender", "regionId", "cityId", "countyId", "isCity", "pushMessage"));

    private void edit(Map<String, Object> u, Map<String, String> p) {
        for (Map.Entry<String, String> e : p.entrySet())
            if (!FIXED.contains(e.getKey()) && !e.getKey().startsWith("\0"))
                u.put(e.getKey(), INTS.contains(e.getKey()) ? (Object) i(p, e.getKey()) : e.getValue());
    }

    /** Fills the region, city and county names from their ids. */
    private void place(Map<String, Object> u) {
        String[] names = {"region", "city", "county"}, ids = {"regionId", "cityId", "countyId"};
        List<Map<String, Object>> level = (List<Map<String, Object>>) cat.get("regions");
        for (int k = 0; k < 3 && level != null; k++) {
            Map<String, Object> hit = null;
            for (Map<String, Object> r : level) if (n(r.get("id")) == n(u.get(ids[k]))) hit = r;
            if (hit == null) break;
            u.put(names[k], hit.get("name"));
            level = (List<Map<String, Object>>) hit.get("child");
        }
    }

    // ---------------------------------------------------------------- friends and messages
    private void socialRoutes() {
        routes.put("/buddy/search", p -> {
            Map<String, Object> me = auth(p);
            String k = p.getOrDefault("keyword", "");
            List<Map<String, Object>> hits = new ArrayList<>();
            for (Map<String, Object> u : users.values())
                if (!u.get("id").equals(me.get("id")) && (String.valueOf(u.get("name")).contains(k) || String.valueOf(u.get("nickname")).contains(k) || String.valueOf(u.get("id")).equals(k)))
                    hits.add(o("id", u.get("id"), "nickname", u.get("nickname"), "avatarUri", u.get("avatarUri"),
                            // accountFlag: 2 the caller's family group, 0 alone in one's group (invitable), 1 a group with others;
                            // buddyFlag: 2 a friend, else 1 (SearchUserListAdapter sends a family invite on a 0)
                            "accountFlag", u.get("accountId").equals(me.get("accountId")) ? 2 : members(n(u.get("accountId"))).size() == 1 ? 0 : 1,
                            "buddyFlag", isFriend(me, u) ? 2 : 1));
            return o("users", page(hits, p), "pageinfo", pageInfo(hits, p));
        });
        routes.put("/buddy/list", p -> {
            Map<String, Object> me = auth(p);
            List<Map<String, Object>> list = users.values().stream().filter(u -> isFriend(me, u)).map(u -> buddy(u, me))
                    .sorted(Comparator.comparingInt(b -> n(b.get("rank")))).collect(Collectors.toList());   // a leaderboard
            Map<String, Object> self = buddy(me, me);
            self.put("coverUrl", me.getOrDefault("coverUrl", base + "/files/icon.png"));
            return o("selfInfo", self, "buddyList", list);
        });
        routes.put("/buddy/like", p -> {
            Map<String, Object> me = auth(p), t = user(i(p, "targetId"));
            if (!liked.add(me.get("id") + ":" + t.get("id") + ":" + day(now()))) throw new No("今天已经赞过了");
            likes.merge(n(t.get("id")), 1, Integer::sum);
            return null;
        });
        routes.put("/buddy/match", p -> {
            Map<String, Object> me = auth(p);
            List<Map<String, Object>> items = new ArrayList<>();
            for (String phone : GSON.fromJson(p.getOrDefault("phones", "[]"), String[].class)) {
                Map<String, Object> u = byPhone(phone);
                items.add(o("userId", u == null ? 0 : u.get("id"), "name", u == null ? "" : u.get("nickname"), "phoneNum", phone,
                        "azyFlag", u == null ? 1 : 2, "buddyFlag", u != null && isFriend(me, u) ? 2 : 1));   // 1 = no, 2 = yes
            }
            return o("items", items);
        });
        routes.put("/buddy/add", p -> {
            Map<String, Object> me = auth(p), t = user(i(p, "targetId"));
            if (t == me || isFriend(me, t)) throw new No("你们已经是好友了");
            invites.add(o("id", nextId++, "type", 1, "status", 0, "message", name(me) + "请求加您为好友", "createDate", now(),
                    "from", me.get("id"), "to", t.get("id"), "accountId", me.get("accountId")));
            return null;
        });
        routes.put("/buddy/respAdd", p -> {
            Map<String, Object> me = auth(p), m = invite(me, i(p, "messageId"));
            if (!m.get("from").equals(i(p, "targetId"))) throw new No("请求不存在");
            boolean yes = i(p, "response") == 1;
            m.put("status", yes ? 1 : 2);
            if (yes) { friends.add(me.get("id") + ":" + m.get("from")); friends.add(m.get("from") + ":" + me.get("id")); }
            return null;
        });
        routes.put("/buddy/del", p -> {
            Object a = auth(p).get("id"), b = user(i(p, "targetId")).get("id");
            if (!friends.remove(a + ":" + b)) throw new No("你们还不是好友");
            friends.remove(b + ":" + a);
            return null;
        });

        routes.put("/notification/polling", p -> o("count", unread(auth(p))));
        routes.put("/notification/system", p -> {
            Object id = auth(p).get("id");
            List<Map<String, Object>> mine = system.stream().filter(m -> m.get("to").equals(id)).collect(Collectors.toList());
            Collections.reverse(mine);
            return o("system", page(mine, p), "pageinfo", pageInfo(mine, p));
        });
        routes.put("/notification/invites", p -> {
            Object id = auth(p).get("id");
            List<Map<String, Object>> mine = new ArrayList<>();
            for (int k = invites.size() - 1; k >= 0; k--) {
                Map<String, Object> m = invites.get(k);
                if (!m.get("to").equals(id)) continue;
                Map<String, Object> v = new LinkedHashMap<>(m);
                v.put("inviter", users.getOrDefault(n(m.get("from")), o("id", m.get("from"), "nickname", "已注销")));
                v.put("account", accounts.get(n(m.get("accountId"))));
                mine.add(v);
            }
            return o("invites", page(mine, p), "pageinfo", pageInfo(mine, p));
        });
        routes.put("/notification/clear", p -> {
            Object id = auth(p).get("id");
            for (Map<String, Object> m : system) if (m.get("to").equals(id)) m.put("read", 1);
            for (Map<String, Object> m : invites) if (m.get("to").equals(id)) m.put("read", 1);
            return null;
        });
    }

    private boolean isFriend(Map<String, Object> a, Map<String, Object> b) { return friends.contains(a.get("id") + ":" + b.get("id")); }

    private Map<String, Object> invite(Map<String, Object> me, int id) {
        for (Map<String, Object> m : invites) if (n(m.get("id")) == id && m.get("to").equals(me.get("id"))) {
            if (n(m.get("status")) != 0) throw new No("该请求已处理");
            return m;
        }
        throw new No("请求不存在");
    }

    private int unread(Map<String, Object> me) {
        int c = 0;
        for (Map<String, Object> m : system) if (m.get("to").equals(me.get("id")) && !m.containsKey("read")) c++;
        for (Map<String, Object> m : invites) if (m.get("to").equals(me.get("id")) && !m.containsKey("read")) c++;
        return c;
    }

    private void notify(Object to, int command, String subject, String content) {
        system.add(o("id", nextId++, "to", to, "command", command, "subject", subject, "content", content, "createDate", now(),
                "shareImgUrl", base + "/files/icon.png"));
    }

    /** A member or friend row: name, head, score totals, likes. */
    private Map<String, Object> buddy(Map<String, Object> u, Map<String, Object> viewer) {
        int id = n(u.get("id"));
        String remark = viewer == null ? null : remarks.get(viewer.get("id") + ":" + id);
        return o("userId", id, "name", remark != null ? remark : name(u), "head", u.get("avatarUri"), "rank", rank(id, 0),
                "totalScore", total(id, 0), "score", gameSum(id, "score", now() - DAY), "likes", likes.getOrDefault(id, 0),
                "likeFlag", viewer != null && liked.contains(viewer.get("id") + ":" + id + ":" + day(now())) ? 2 : 1);   // 2 = liked today
    }

    // ---------------------------------------------------------------- SMS, passwords, regions
    private void systemRoutes() {
        routes.put("/system/sendSms", p -> o("smsKey", sendSms(p.get("mobile"))));
        routes.put("/system/validPhone", p -> {
            String phone = p.getOrDefault("phone", "");
            boolean exists = byPhone(phone) != null;
            if (exists) throw new No(i(p, "type") == 3 ? "该手机号已注册" : "该手机号已绑定其他账号");
            return o("smsKey", sendSms(phone), "alreadyExist", 0);
        });
        routes.put("/system/validSmsCode", p -> { checkSms(p.get("phone"), p.get("smsKey"), p.get("smsCode")); return null; });
        routes.put("/system/findPassword", p -> {
            Map<String, Object> u = byName(p.get("value"));
            if (u == null) throw new No("该账号不存在");
            if (i(p, "type") == 2) return o("smsKey", "");   // a reset mail: nothing is sent from here
            return o("smsKey", sendSms(p.get("value")));
        });
        routes.put("/system/resetForgetPass", p -> { checkSms(p.get("info"), p.get("value"), p.get("smsCode")); return o("smsKey", p.get("value")); });
        routes.put("/system/resetPassword", p -> {
            Map<String, Object> u = byName(p.get("info"));
            if (u == null) throw new No("该账号不存在");
            checkSms(p.get("info"), p.get("smsKey"), p.get("smsCode"));
            setPassword(n(u.get("accountId")), p.get("value"));
            sms.remove(p.get("smsKey"));
            return null;
        });
        routes.put("/system/bindPhone", p -> {
            Map<String, Object> me = auth(p);
            checkSms(p.get("phone"), p.get("smsKey"), p.get("smsCode"));
            if (byPhone(p.get("phone")) != null) throw new No("该手机号已绑定其他账号");
            me.put("phoneNum", p.get("phone")); me.put("isPhoneValid", 1);
            return null;
        });
        routes.put("/system/sendBindEmail", p -> {
            Map<String, Object> me = auth(p);
            if (!p.getOrDefault("email", "").contains("@")) throw new No("邮箱格式错误");
            // No mail is sent from here, as the route name implies. The address is only kept,
            // unconfirmed, with isEmailValid at 0.
            me.put("email", p.get("email")); me.put("isEmailValid", 0);
            return null;
        });
        routes.put("/system/areaConfig", p -> o("data", GSON.toJson(cat.get("regions"))));
        routes.put("/voucher/shareConfig", p -> cat.get("share"));
    }

    private String sendSms(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new No("手机号格式错误");
        // The code is never texted to the phone here, unlike a real SMS send. It is held only in
        // sms and lastSms.
        String key = UUID.randomUUID().toString().replace("-", ""), code = String.format("%06d", random.nextInt(1000000));
        sms.put(key, new String[]{phone, code});
        lastSms.put(phone, code);
        return key;
    }

    private void checkSms(String phone, String key, String code) {
        String[] s = key == null ? null : sms.get(key);
        if (s == null || !s[0].equals(phone) || !s[1].equals(code)) throw new No("验证码错误");
    }

    // ---------------------------------------------------------------- training: catalogue, plans, records
    private void trainingRoutes() {
        routes.put("/training/abilityList", p -> abilities().stream().map(a -> o("id", a.get("id"), "name", a.get("name"),
                "games", gamesOf(a).stream().map(g -> o("code", g.get("id"), "name", g.get("name"))).collect(Collectors.toList()))).collect(Collectors.toList()));
        routes.put("/training/centerV6", p -> {
            Map<String, Object> me = auth(p);
            Map<String, Object> config = config(plan(n(me.get("id")), weekday()));
            int played = gameSum(n(me.get("id")), "minutes", today());   // every game: the app keeps the plan's, or all when self-training
            return o("config", config, "games", allGames(), "remainingTime", Math.max(0, n(config.get("duration")) - played));
        });
        routes.put("/training/getPlanV6", p -> {
            Map<String, Object> me = auth(p), t = user(i(p, "targetId"));
            sameFamily(me, t);
            int week = i(p, "week");
            Map<String, Object> plan = plan(n(t.get("id")), week);
            List<Map<String, Object>> details = solutionsOf(n(t.get("id")));
            Map<String, Object> def = solutions.get(n(plan.get("defaultDetailId")));
            List<Map<String, Object>> abil = abilities().stream().map(a -> o("id", a.get("id"), "name", a.get("name"), "games",
                    gamesOf(a).stream().map(g -> o("id", g.get("id"), "name", g.get("name"), "description", g.get("description"),
                            "iconUri", base + "/files/icon.png", "level", g.get("level"))).collect(Collectors.toList()))).collect(Collectors.toList());
            return o("defaultDetailId", plan.get("defaultDetailId"), "details", details, "config", config(plan),
                    "allGames", allGames(), "plan", o("userId", t.get("id"), "week", week, "detail", def), "abilities", abil);
        });
        routes.put("/training/updatePlanV6", p -> {
            Map<String, Object> me = auth(p), t = user(i(p, "targetId"));
            planner(me, t);
            int week = p.containsKey("week") ? i(p, "week") : i(p, "planId");
            for (int w = week == 0 ? 1 : week; w <= (week == 0 ? 7 : week); w++) {
                Map<String, Object> plan = plan(n(t.get("id")), w);
                Map<String, Object> s = solutions.get(p.containsKey("defaultDetailId") && i(p, "defaultDetailId") > 0 ? i(p, "defaultDetailId") : n(plan.get("defaultDetailId")));
                if (s == null || !t.get("id").equals(s.get("owner"))) throw new No("方案不存在");
                if (i(p, "type") != 2) plan.put("defaultDetailId", s.get("id"));   // type 1 chooses the day's solution, 2 edits the given one
                Map<String, Object> config = GSON.fromJson(p.getOrDefault("configJson", "null"), Map.class);
                if (config != null && i(p, "type") == 2) s.put("config", config);
            }
            if (p.containsKey("detailJson")) saveSolution(n(t.get("id")), GSON.fromJson(p.get("detailJson"), Map.class));
            return null;
        });
        routes.put("/training/addDetail", p -> {
            Map<String, Object> me = auth(p), t = user(i(p, "targetId"));
            planner(me, t);
            vip(t);
            Map<String, Object> s;
            if (p.containsKey("detailJson")) s = GSON.fromJson(p.get("detailJson"), Map.class);
            else {
                Map<String, Object> from = solutions.get(i(p, "copyDetailId"));
                if (from == null) throw new No("方案不存在");
                s = new LinkedHashMap<>(from);
                s.put("name", p.get("name"));
            }
            s.remove("id");
            return saveSolution(n(t.get("id")), s).get("id");
        });
        routes.put("/training/deleteDetail", p -> {
            Map<String, Object> me = auth(p), t = user(i(p, "targetId"));
            planner(me, t);
            Map<String, Object> s = solutions.get(i(p, "detailId"));
            if (s == null || !t.get("id").equals(s.get("owner"))) throw new No("方案不存在");
            if (plans.values().stream().anyMatch(pl -> pl.get("defaultDetailId").equals(s.get("id")))) throw new No("正在使用的方案不能删除");
            solutions.remove(n(s.get("id")));
            return null;
        });
        routes.put("/training/formulate", p -> { formulate(auth(p), p.get("formulateJson")); return null; });
        routes.put("/training/addV6", p -> { Map<String, Object> me = auth(p); vip(me); return formulate(me, p.get("formulateJson")); });
        routes.put("/training/dailyResultNew", p -> {
            Map<String, Object> me = auth(p), t = user(i(p, "targetId"));
            sameFamily(me, t);
            String dayStr = p.getOrDefault("taskTime", day(now())).substring(0, Math.min(10, p.getOrDefault("taskTime", day(now())).length()));
            List<Map<String, Object>> recs = new ArrayList<>();
            for (Map<String, Object> g : games)
                if (g.get("userId").equals(t.get("id")) && day(longValue(g.get("time"))).equals(dayStr)) {
                    Map<String, Object> game = game(n(g.get("gameId")));
                    recs.add(o("type", 2, "name", game.get("name"), "description", game.get("description"), "icon", base + "/files/icon.png",
                            "shareImgUrl", base + "/files/icon.png", "score", g.get("score"), "overPercent", 0, "createTime", g.get("time")));
                }
            return o("records", recs);
        });
        routes.put("/training/trainingCourse", p -> {
            Map<String, Object> me = auth(p), t = user(i(p, "targetId"));
            sameFamily(me, t);
            // games played (type 1, "已训练") and tests passed (type 2, "已测评"), newest first
            List<Map<String, Object>> src = new ArrayList<>();
            for (Map<String, Object> g : games) if (g.get("userId").equals(t.get("id"))) src.add(g);
            for (Map<String, Object> r : reports) if (r.get("userId").equals(t.get("id"))) src.add(r);
            Collections.reverse(src);   // the later of two at the same time first
            src.sort((a, b) -> Long.compare(longValue(b.getOrDefault("time", b.get("createTime"))), longValue(a.getOrDefault("time", a.get("createTime")))));
            // no cursor is sent: 0 starts over with the newest 10, 1 (pull-up) gives the next older 10, 2 (pull-down) what is newer than all sent
            Set<Object> sent = course.computeIfAbsent(me.get("id") + ":" + t.get("id"), k -> Collections.newSetFromMap(new IdentityHashMap<>()));
            if (i(p, "loadType") == 0) sent.clear();
            int first = -1, last = -1;
            for (int k = 0; k < src.size(); k++) if (sent.contains(src.get(k))) { if (first < 0) first = k; last = k; }
            List<Map<String, Object>> pick = i(p, "loadType") == 2 ? src.subList(0, first < 0 ? 0 : first) : src.subList(last + 1, Math.min(src.size(), last + 11));
            sent.addAll(pick);
            List<Map<String, Object>> recs = new ArrayList<>();
            for (Map<String, Object> r : pick) {
                boolean game = r.containsKey("gameId");
                recs.add(o("type", game ? 1 : 2, "name", game ? game(n(r.get("gameId"))).get("name") : r.get("taskName"),
                        "description", (game ? "训练得分" : "测评得分") + "<font color=\"#ff7c00\">" + r.get("score") + "</font>", "icon", base + "/files/icon.png",
                        "shareImgUrl", base + "/files/icon.png", "score", r.get("score"), "overPercent", r.getOrDefault("overPercent", 0), "createTime", r.getOrDefault("time", r.get("createTime"))));
            }
            return o("records", recs);
        });
        routes.put("/rank/composite", p -> {
            int me = i(p, "userId"), gameId = i(p, "gameId"), start = i(p, "start"), size = Math.max(1, i(p, "size"));
            Map<String, Object> m = user(me);
            int type = i(p, "type");   // 1 everyone, 2 the member's city, 3 the member's family group
            List<Map<String, Object>> all = ranking(gameId, u -> type == 2 ? u.get("cityId").equals(m.get("cityId")) : type != 3 || u.get("accountId").equals(m.get("accountId")));
            Map<String, Object> cur = null;
            for (Map<String, Object> r : all) if (n(r.get("id")) == me) cur = r;
            List<Map<String, Object>> pageList = all.subList(Math.min(start, all.size()), Math.min(start + size, all.size()));
            return o("users", pageList, "current", cur, "pageinfo", o("totalPage", (all.size() + size - 1) / size, "nowPage", start / size + 1, "pageNum", size));
        });
    }

    private List<Map<String, Object>> abilities() { return (List<Map<String, Object>>) cat.get("abilities"); }
    private List<Map<String, Object>> catGames() { return (List<Map<String, Object>>) cat.get("games"); }
    private List<Map<String, Object>> gamesOf(Map<String, Object> a) { return catGames().stream().filter(g -> n(g.get("ab")) == n(a.get("id"))).collect(Collectors.toList()); }
    private List<Map<String, Object>> allGames() { return catGames().stream().map(this::trainingGame).collect(Collectors.toList()); }

    Map<String, Object> game(int id) {
        for (Map<String, Object> g : catGames()) if (n(g.get("id")) == id) return g;
        throw new No("游戏不存在");
    }

    private Map<String, Object> trainingGame(Map<String, Object> g) {
        Map<String, Object> a = abilities().stream().filter(x -> n(x.get("id")) == n(g.get("ab"))).findFirst().get();
        return o("id", g.get("id"), "name", g.get("name"), "description", g.get("description"), "iconUri", base + "/files/icon.png",
                "downloadUri", base + "/files/game/" + g.get("appKey") + "_" + g.get("version") + ".apk", "appKey", g.get("appKey"), "version", g.get("version"),
                "level", g.get("level"), "abId", Collections.singletonList(o("id", a.get("id"), "name", a.get("name"))));
    }

    /** A training config of the given games, minutes split evenly over their abilities. */
    private Map<String, Object> config(List<Integer> gameIds, int duration, String start, String end) {
        Map<Integer, List<Integer>> byAb = new LinkedHashMap<>();
        for (int g : gameIds) byAb.computeIfAbsent(n(game(g).get("ab")), k -> new ArrayList<>()).add(g);
        List<Map<String, Object>> abList = new ArrayList<>();
        for (Map.Entry<Integer, List<Integer>> e : byAb.entrySet()) abList.add(o("abId", e.getKey(), "time", duration / Math.max(1, byAb.size()), "games", e.getValue()));
        return o("startTime", start, "endTime", end, "duration", duration, "enableMore", 1, "selfTraining", 0, "games", gameIds, "abilityList", abList);
    }

    /** The member's solutions; a free system solution is made on first use. */
    private List<Map<String, Object>> solutionsOf(int uid) {
        List<Map<String, Object>> mine = solutions.values().stream().filter(s -> s.get("owner").equals(uid)).collect(Collectors.toList());
        if (!mine.isEmpty()) return mine;
        List<Integer> free = catGames().stream().filter(g -> n(g.get("level")) == 1).map(g -> n(g.get("id"))).collect(Collectors.toList());
        Map<String, Object> s = o("name", "每日基础训练", "type", 3, "level", 1, "icon", base + "/files/icon.png",
                "description", "系统推荐方案", "config", config(free, 20, "00:00", "23:59"));
        return Collections.singletonList(saveSolution(uid, s));
    }

    private Map<String, Object> saveSolution(int uid, Map<String, Object> s) {
        if (s.get("id") != null && n(s.get("id")) > 0) {
            Map<String, Object> old = solutions.get(n(s.get("id")));
            if (old == null || !old.get("owner").equals(uid)) throw new No("方案不存在");
            s.put("owner", uid);
            old.putAll(s);
            return old;
        }
        int id = nextId++;
        s.put("id", id); s.put("owner", uid);
        s.putIfAbsent("type", 2); s.putIfAbsent("level", 1); s.putIfAbsent("icon", base + "/files/icon.png"); s.putIfAbsent("description", "");
        s.putIfAbsent("config", config(new ArrayList<>(), 20, "00:00", "23:59"));
        solutions.put(id, s);
        return s;
    }

    private Map<String, Object> plan(int uid, int week) {
        return plans.computeIfAbsent(uid + ":" + week, k -> {
            Map<String, Object> s = solutionsOf(uid).get(0);
            return o("defaultDetailId", s.get("id"));
        });
    }

    /** A day's plan runs its default solution's config. */
    private Map<String, Object> config(Map<String, Object> plan) {
        return (Map<String, Object>) solutions.get(n(plan.get("defaultDetailId"))).get("config");
    }

    private Map<String, Object> formulate(Map<String, Object> me, String json) {
        Map<String, Object> f = GSON.fromJson(json, Map.class);
        Map<String, Object> t = user(n(f.get("targetId")));
        planner(me, t);
        List<Integer> abIds = ((List<Object>) f.getOrDefault("abilityList", new ArrayList<>())).stream().map(Api::n).collect(Collectors.toList());
        int level = n(accounts.get(n(t.get("accountId"))).get("level"));
        solutionsOf(n(t.get("id")));   // the free system solution comes first
        List<Integer> ids = catGames().stream().filter(g -> abIds.isEmpty() || abIds.contains(n(g.get("ab"))))
                .filter(g -> n(g.get("level")) <= level).map(g -> n(g.get("id"))).collect(Collectors.toList());
        Map<String, Object> s = saveSolution(n(t.get("id")), o("name", f.getOrDefault("name", "我的方案"), "type", f.containsKey("name") ? 2 : 1, "level", 1,
                "description", "定制方案", "config", config(ids, f.get("duration") == null ? 20 : n(f.get("duration")),
                        String.valueOf(f.getOrDefault("startTime", "00:00")), String.valueOf(f.getOrDefault("endTime", "23:59")))));
        for (int w = 1; w <= 7 && !f.containsKey("name"); w++) plan(n(t.get("id")), w).put("defaultDetailId", s.get("id"));   // a named (own) solution is only added
        return s;
    }

    private void sameFamily(Map<String, Object> me, Map<String, Object> t) {
        if (!me.get("accountId").equals(t.get("accountId"))) throw new No("只能查看家庭成员");
    }

    /** Plans are made by the family's parent, or by a member for themselves. */
    private void planner(Map<String, Object> me, Map<String, Object> t) {
        sameFamily(me, t);
        if (n(me.get("isAdmin")) != 1 && !me.get("id").equals(t.get("id"))) throw new No("只有家长账号可以修改");
    }

    /** Own solutions are a VIP feature. */
    private void vip(Map<String, Object> t) {
        if (n(accounts.get(n(t.get("accountId"))).get("level")) < 2) throw new No("免费用户不能自定义训练方案，请升级VIP");
    }

    void recordGame(int uid, int gameId, int score, int minutes) {
        games.add(o("userId", uid, "gameId", gameId, "score", score, "minutes", minutes, "time", now()));
    }

    private int gameSum(int uid, String what, long since) {
        int s = 0;
        for (Map<String, Object> g : games) if (n(g.get("userId")) == uid && longValue(g.get("time")) >= since) s += n(g.get(what));
        return s;
    }

    /** Best result per game (or only for gameId) plus, for the composite list, the best score per test. */
    private int total(int uid, int gameId) {
        Map<Object, Integer> best = new HashMap<>();
        for (Map<String, Object> g : games)
            if (n(g.get("userId")) == uid && (gameId == 0 || n(g.get("gameId")) == gameId)) best.merge(g.get("gameId"), n(g.get("score")), Math::max);
        int t = best.values().stream().mapToInt(x -> x).sum();
        if (gameId == 0) {
            Map<Object, Integer> tests = new HashMap<>();
            for (Map<String, Object> r : reports) if (n(r.get("userId")) == uid) tests.merge(r.get("taskId"), n(r.get("score")), Math::max);
            t += tests.values().stream().mapToInt(x -> x).sum();
        }
        return t;
    }

    private List<Map<String, Object>> ranking(int gameId) { return ranking(gameId, u -> true); }

    private List<Map<String, Object>> ranking(int gameId, java.util.function.Predicate<Map<String, Object>> among) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> u : users.values()) {
            if (!among.test(u)) continue;
            int id = n(u.get("id"));
            all.add(o("id", id, "nickname", name(u), "avatarUri", u.get("avatarUri"), "score", total(id, gameId), "gameAllScore", total(id, gameId),
                    "bci", 0, "iqLevel", 0));
        }
        all.sort((a, b) -> n(b.get("score")) - n(a.get("score")));
        for (int k = 0; k < all.size(); k++) {
            Map<String, Object> r = all.get(k);
            int lower = (int) all.stream().filter(x -> n(x.get("score")) < n(r.get("score"))).count();
            r.put("rank", k + 1);
            r.put("overPercent", all.size() > 1 ? (float) lower / (all.size() - 1) : 1f);
        }
        return all;
    }

    private int rank(int uid, int gameId) {
        for (Map<String, Object> r : ranking(gameId)) if (n(r.get("id")) == uid) return n(r.get("rank"));
        return 0;
    }

    private Map<String, Object> me(Map<String, Object> me, Map<String, Object> t, int timeUnit) {
        sameFamily(me, t);
        // week, month, quarter, half year, year (timeUnit 0..4): points of one day, one day, a week, a week, 30 days
        int id = n(t.get("id")), points = new int[]{7, 30, 13, 26, 12}[timeUnit], span = new int[]{1, 1, 7, 7, 30}[timeUnit];
        List<Integer> scores = new ArrayList<>(), times = new ArrayList<>();
        for (int d = points - 1; d >= 0; d--) {
            long from = today() - (d * span + span - 1) * DAY;
            int s = 0, m = 0;
            for (Map<String, Object> g : games)
                if (n(g.get("userId")) == id && longValue(g.get("time")) >= from && longValue(g.get("time")) < from + span * DAY) { s += n(g.get("score")); m += n(g.get("minutes")); }
            scores.add(s); times.add(m);
        }
        Map<String, Double> byScore = new LinkedHashMap<>(), byTime = new LinkedHashMap<>();
        double ts = 0, tt = 0;
        for (Map<String, Object> g : games) {
            if (n(g.get("userId")) != id) continue;
            String ab = String.valueOf(abilities().stream().filter(a -> n(a.get("id")) == n(game(n(g.get("gameId"))).get("ab"))).findFirst().get().get("name"));
            byScore.merge(ab, (double) n(g.get("score")), Double::sum); byTime.merge(ab, (double) n(g.get("minutes")), Double::sum);
            ts += n(g.get("score")); tt += n(g.get("minutes"));
        }
        int best = reports.stream().filter(r -> n(r.get("userId")) == id).mapToInt(r -> n(r.get("score"))).max().orElse(0);
        return o("targetId", id, "nickName", name(t), "head", t.get("avatarUri"), "detailName", solutions.get(n(plan(id, weekday()).get("defaultDetailId"))).get("name"),
                "totalTrainingScore", (int) ts, "totalTrainingTime", (int) tt, "bestEvalScore", best, "timeUnit", timeUnit,
                "trainingScoreCurve", scores, "trainingTimeCurve", times, "scoreAbilityPie", pie(byScore, ts), "timeAbilityPie", pie(byTime, tt),
                "passLimitless", 0, "passMission", 0);
    }

    private static List<Map<String, Object>> pie(Map<String, Double> parts, double total) {
        return parts.entrySet().stream().map(e -> o("name", e.getKey(), "percent", (float) (total == 0 ? 0 : e.getValue() / total))).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- tests, reports
    private void testRoutes() {
        routes.put("/interactive/gameList", p -> { auth(p); return cat.get("interactive"); });
        routes.put("/solution/get", p -> { auth(p); return papers().stream().map(x -> o("level", x.get("level"), "name", x.get("taskName"))).collect(Collectors.toList()); });
        routes.put("/solution/dailyList", p -> {
            Map<String, Object> me = auth(p);
            List<Map<String, Object>> exams = papers().stream().map(x -> exam(me, x)).collect(Collectors.toList());
            return o("taskId", i(p, "taskId"), "taskCount", exams.size(), "exams", exams);
        });
        routes.put("/solution/start", p -> start(auth(p), i(p, "solutionId")));
        routes.put("/solution/startNew", p -> start(auth(p), i(p, "taskId")));
        routes.put("/solution/submitPart", p -> {
            Map<String, Object> me = auth(p), paper = paper(i(p, "taskId"));
            open(me, paper);
            Map<String, String> saved = answers.computeIfAbsent(me.get("id") + ":" + paper.get("id"), k -> new HashMap<>());
            for (Map<String, Object> a : (List<Map<String, Object>>) GSON.fromJson(p.getOrDefault("answers", "[]"), List.class)) {
                saved.putAll(parseAnswers(String.valueOf(a.get("data"))));
                times.put(me.get("id") + ":" + paper.get("id"), String.valueOf(a.get("time")));
            }
            return null;
        });
        routes.put("/solution/submit", p -> {
            Map<String, Object> me = auth(p), paper = paper(i(p, "taskId"));
            open(me, paper);
            Map<String, String> given = new HashMap<>();     // the sheet's answers: choices by answer id
            parseAnswers(p.getOrDefault("answers", "")).forEach((k, v) -> { if (!v.equals("-1")) given.put(k, v); });
            int right = 0, all = 0;
            for (Map<String, Object> ex : exercises(paper)) {
                all++;
                String a = given.get(String.valueOf(n(ex.get("id"))));
                if (a != null && !a.equals("-1") && (n(ex.get("type")) == 4 || a.equals(String.valueOf(n(ex.get("key")))))) right++;
            }
            int score = all == 0 ? 0 : Math.round(100f * right / all);
            List<Map<String, Object>> others = reports.stream().filter(r -> r.get("taskId").equals(paper.get("id")) && !r.get("userId").equals(me.get("id"))).collect(Collectors.toList());
            float over = others.isEmpty() ? 1f : (float) others.stream().filter(r -> n(r.get("score")) < score).count() / others.size();
            reports.removeIf(r -> r.get("taskId").equals(paper.get("id")) && r.get("userId").equals(me.get("id")));
            int id = nextId++;
            Map<String, Object> r = o("id", id, "taskId", n(paper.get("id")), "userId", me.get("id"), "nick", name(me), "head", me.get("avatarUri"),
                    "taskName", paper.get("taskName"), "taskTime", day(now()), "createTime", now(), "score", score, "overPercent", over,
                    "pdfUrl", base + "/files/report/" + id + ".pdf");
            reports.add(r);
            answers.remove(me.get("id") + ":" + paper.get("id"));
            times.remove(me.get("id") + ":" + paper.get("id"));
            notify(me.get("id"), 1003, "测评报告已生成", "《" + paper.get("taskName") + "》的测评报告已生成");
            return new Raw(o("code", 0, "msg", "ok", "result", r));
        });
        routes.put("/solution/showReport", p -> {
            Map<String, Object> me = auth(p);
            for (Map<String, Object> r : reports)   // a report list row's own report (its "taskId"), for the family group
                if (n(r.get("id")) == i(p, "taskId") && members(n(me.get("accountId"))).contains(users.get(n(r.get("userId"))))) return r;
            for (Map<String, Object> r : reports)   // the caller's report of a test (the test tab)
                if (n(r.get("taskId")) == i(p, "taskId") && r.get("userId").equals(me.get("id"))) return r;
            throw new No("报告还未生成");
        });
        routes.put("/solution/reportList", p -> {
            Map<String, Object> me = auth(p);
            int t = i(p, "targetId");    // 0: every member of the family group (the report list's "所有报告")
            if (t != 0) sameFamily(me, user(t));
            return reports.stream().filter(r -> t == 0 ? members(n(me.get("accountId"))).stream().anyMatch(u -> u.get("id").equals(r.get("userId")))
                    : n(r.get("userId")) == t).map(r -> { Map<String, Object> row = new LinkedHashMap<>(r); row.put("taskId", r.get("id")); return row; })
                    .collect(Collectors.toList());   // a row's "taskId" names its own report (TestReportAdapter passes only that)
        });
        routes.put("/solution/selectPayType", p -> {
            auth(p);
            Map<String, Object> paper = paper(i(p, "taskId")), tier = tier(n(paper.get("level")));
            double price = ((Number) paper.get("price")).doubleValue();
            return o("vipPay", o("level", tier.get("level"), "name", tier.get("name"), "price", firstMealPrice(tier), "discountDesc", tier.get("discountDesc")),
                    "solutionPay", o("sourcePrice", price, "ctuallyPrice", price, "discountMoney", 0));
        });
    }

    private List<Map<String, Object>> papers() { return (List<Map<String, Object>>) cat.get("papers"); }

    private Map<String, Object> paper(int id) {
        for (Map<String, Object> x : papers()) if (n(x.get("id")) == id) return x;
        throw new No("测评不存在");
    }

    private List<Map<String, Object>> exercises(Map<String, Object> paper) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> s : (List<Map<String, Object>>) paper.get("sections"))
            for (Map<String, Object> sub : (List<Map<String, Object>>) s.get("subjects")) l.add((Map<String, Object>) sub.get("excercise"));
        return l;
    }

    /** "examId:sectionId:subjectId:exerciseId:-1:-1:type:data;..." -> exercise id -> data */
    private static Map<String, String> parseAnswers(String s) {
        Map<String, String> m = new HashMap<>();
        for (String part : s.split(";")) {
            String[] f = part.split(":", 8);
            if (f.length == 8) m.put(f[3], f[7]);
        }
        return m;
    }

    private boolean opened(Map<String, Object> me, Map<String, Object> paper) {
        int level = n(accounts.get(n(me.get("accountId"))).get("level"));
        if (bought.contains(me.get("id") + ":" + n(paper.get("id")))) return true;
        return level >= n(paper.get("level")) && n(paper.get("onlyBuy")) == 0;
    }

    private void open(Map<String, Object> me, Map<String, Object> paper) {
        if (opened(me, paper)) return;
        throw new No(n(paper.get("onlyBuy")) == 1 ? "该测评需要购买后才能开始" : "该测评需要" + tier(n(paper.get("level"))).get("name") + "才能开始");
    }

    private Map<String, Object> exam(Map<String, Object> me, Map<String, Object> x) {
        Map<String, Object> tier = tier(n(x.get("level")));
        Map<String, Object> rep = reports.stream().filter(r -> r.get("taskId").equals(n(x.get("id"))) && r.get("userId").equals(me.get("id"))).findFirst().orElse(null);
        Map<String, String> saved = answers.getOrDefault(me.get("id") + ":" + n(x.get("id")), Collections.emptyMap());
        double price = ((Number) x.get("price")).doubleValue();
        String today = new SimpleDateFormat("yyyy年M月d日").format(new Date());   // the form the app compares with today
        return o("id", n(x.get("id")), "level", x.get("level"), "taskName", x.get("taskName"), "taskTime", today,
                "icon", base + "/files/icon.png", "complete", rep != null ? 2 : saved.isEmpty() ? 0 : 1, "score", rep == null ? 0 : rep.get("score"), "questions", exercises(x).size(), "resolved", saved.size(),
                "expireTime", today + " 23:59", "vipLevel", x.get("level"), "vipName", tier.get("name"), "onlyBuy", x.get("onlyBuy"), "canBuy", price > 0 ? 1 : 0,
                "opened", opened(me, x) ? 1 : 0, "price", price, "discount", price, "buyDesc", price > 0 ? "单独购买 ¥" + price : "");
    }

    private Map<String, Object> start(Map<String, Object> me, int paperId) {
        Map<String, Object> x = paper(paperId);
        open(me, x);
        Map<String, String> saved = answers.getOrDefault(me.get("id") + ":" + paperId, Collections.emptyMap());
        Map<String, Object> copy = GSON.fromJson(GSON.toJson(x), Map.class);
        for (Map<String, Object> ex : exercises(copy)) {
            String a = saved.get(String.valueOf(n(ex.get("id"))));   // a choice is kept as its position 0-3, as submitPart sends it
            ex.put("currentAnswer", a == null ? "" : a);
            ex.remove("key");
        }
        return o("pid", paperId, "subId", paperId, "examination", o("id", paperId, "description", x.get("description"), "time", times.getOrDefault(me.get("id") + ":" + paperId, "00:00:00"),
                "sections", copy.get("sections")));
    }

    boolean isBankTest(String name) { return bankNames().contains(name); }

    /** The test-bank index: each interactive test's folder name, version and zip (no id: the app numbers its own rows). */
    String bankIndex() {
        List<Map<String, Object>> versions = new ArrayList<>();
        for (String name : bankNames()) versions.add(o("name", name, "version", "1", "downloadUrl", "/" + name + ".zip"));
        return GSON.toJson(o("commonUrl", "/common.zip", "versions", versions));
    }

    private Set<String> bankNames() {
        Set<String> s = new LinkedHashSet<>();
        for (Map<String, Object> x : papers()) for (Map<String, Object> ex : exercises(x))
            if (n(ex.get("type")) == 4) s.add(String.valueOf(ex.get("mediaUrl")).split("/")[3]);
        return s;
    }

    // ---------------------------------------------------------------- VIP, orders
    private void payRoutes() {
        routes.put("/vip/payList", p -> cat.get("vip"));
        routes.put("/order/buildPayOrderV6", p -> {
            Map<String, Object> me = auth(p);
            int type = i(p, "productType"), pid = i(p, "productId"), num = Math.max(1, i(p, "productNum"));
            double price;
            String name;
            if (type == 1) { Map<String, Object> m = meal(pid); price = ((Number) m.get("ctuallyPrice")).doubleValue(); name = m.get("tier") + m.get("name").toString(); }
            else if (type == 2) {
                Map<String, Object> x = paper(pid);
                if (opened(me, x)) throw new No("该测评已可使用，无需购买");
                price = ((Number) x.get("price")).doubleValue(); name = x.get("taskName").toString();
                if (price <= 0) throw new No("该测评需要" + tier(n(x.get("level"))).get("name") + "才能开始");
            } else if (type == 3) { admin(me); price = num * ((Number) cat.get("spacePrice")).doubleValue(); name = "家庭成员位置×" + num; }
            else throw new No("不支持的商品类型");
            String no = "NO" + (nextId++) + System.currentTimeMillis() % 100000;
            long mine = vouchers.stream().filter(v -> v.get("userId").equals(me.get("id"))).count();
            orders.add(o("orderNo", no, "userId", me.get("id"), "productType", type, "productId", pid, "productNum", num, "price", price,
                    "vipName", name, "status", 2, "createTime", day(now()), "validEndTime", ""));
            return o("sourcePrice", price, "discountPrice", 0, "ctuallyMoney", price, "useVoucher", 0, "useVoucherCount", 0, "voucherMoney", 0,
                    "orderNo", no, "totalDiscountMoney", 0, "usableVoucherCount", mine, "maxVoucherMoney", 0, "usedVoucherList", new ArrayList<>());
        });
        routes.put("/voucher/selectVouchers", p -> {   // PayActivity: the order priced again with the chosen vouchers
            Map<String, Object> me = auth(p);
            Map<String, Object> od = orders.stream().filter(x -> x.get("orderNo").equals(p.get("orderNo")) && x.get("userId").equals(me.get("id")))
                    .findFirst().orElseThrow(() -> new No("订单不存在"));
            List<Number> ids = GSON.fromJson(p.get("vouchersJson"), new TypeToken<List<Number>>() { }.getType());
            double price = ((Number) od.get("price")).doubleValue(), off = 0;
            for (Number id : ids)
                off += ((Number) vouchers.stream().filter(v -> n(v.get("id")) == id.intValue() && v.get("userId").equals(me.get("id")))
                        .findFirst().orElseThrow(() -> new No("代金券不可用")).get("money")).doubleValue();
            off = Math.min(off, price);
            long mine = vouchers.stream().filter(v -> v.get("userId").equals(me.get("id"))).count();
            return o("sourcePrice", price, "discountPrice", 0, "ctuallyMoney", price - off, "useVoucher", ids.isEmpty() ? 0 : 1,
                    "useVoucherCount", ids.size(), "voucherMoney", off, "orderNo", od.get("orderNo"), "totalDiscountMoney", off,
                    "usableVoucherCount", mine, "maxVoucherMoney", off, "usedVoucherList", ids);
        });
        routes.put("/order/list", p -> {
            Object id = auth(p).get("id");
            int type = i(p, "type");     // the product type: PayRecordActivity asks 2 on its test page, 1 on its VIP page
            String[] names = {"", "已支付", "待支付", "已过期", "已删除"};
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> od : orders)
                if (od.get("userId").equals(id) && (type == 0 || n(od.get("productType")) == type)) {
                    Map<String, Object> v = new LinkedHashMap<>(od);
                    v.put("statusName", names[n(od.get("status"))]);
                    l.add(v);
                }
            return o("orders", l);
        });
    }

    private Map<String, Object> tier(int level) {
        for (Map<String, Object> t : (List<Map<String, Object>>) cat.get("vip")) if (n(t.get("level")) == level) return t;
        throw new No("没有该VIP等级");
    }

    private Object firstMealPrice(Map<String, Object> tier) {
        List<Map<String, Object>> m = (List<Map<String, Object>>) tier.get("meals");
        return m.isEmpty() ? 0 : m.get(0).get("ctuallyPrice");
    }

    private Map<String, Object> meal(int id) {
        for (Map<String, Object> t : (List<Map<String, Object>>) cat.get("vip"))
            for (Map<String, Object> m : (List<Map<String, Object>>) t.get("meals"))
                if (n(m.get("id")) == id) { Map<String, Object> r = new LinkedHashMap<>(m); r.put("tier", t.get("name")); r.put("level", t.get("level")); return r; }
        throw new No("套餐不存在");
    }

    /** A test's own call: the order is paid, and what it bought is given. */
    void pay(String orderNo) {
        Map<String, Object> od = orders.stream().filter(x -> x.get("orderNo").equals(orderNo)).findFirst().orElseThrow(() -> new No("订单不存在"));
        if (n(od.get("status")) == 1) return;
        od.put("status", 1);
        Map<String, Object> u = users.get(n(od.get("userId")));
        int type = n(od.get("productType"));
        if (type == 1) {
            Map<String, Object> m = meal(n(od.get("productId")));
            setLevel(n(u.get("accountId")), n(m.get("level")));
            long end = System.currentTimeMillis() + n(m.get("months")) * 30 * DAY;
            accounts.get(n(u.get("accountId"))).put("vipEndTime", day(end));
            od.put("validEndTime", day(end));
        } else if (type == 2) bought.add(u.get("id") + ":" + n(od.get("productId")));
        else accounts.get(n(u.get("accountId"))).merge("maxMember", n(od.get("productNum")), (a, b) -> n(a) + n(b));
        notify(u.get("id"), type == 1 ? 1001 : 10001, "支付成功", "订单" + orderNo + "已支付");
    }

    void setLevel(int acc, int level) {
        Map<String, Object> a = accounts.get(acc), t = tier(level);
        a.put("level", level);
        a.put("maxMember", Math.max(n(a.get("maxMember")), n(t.get("maxMember"))));
        a.put("vipIconUrl", t.get("icon"));
    }

    // ---------------------------------------------------------------- small helpers
    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    static int n(Object o) { return o == null ? 0 : o instanceof Number ? ((Number) o).intValue() : (int) Double.parseDouble(o.toString()); }
    static long longValue(Object o) { return ((Number) o).longValue(); }

    private static int i(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null || v.isEmpty() || v.equals("null") ? 0 : (int) Double.parseDouble(v);
    }

    private Map<String, Object> user(int id) {
        Map<String, Object> u = users.get(id);
        if (u == null) throw new No("用户不存在");
        return u;
    }

    private Map<String, Object> byName(String name) {
        for (Map<String, Object> u : users.values()) if (name != null && name.equals(u.get("name"))) return u;
        return null;
    }

    private Map<String, Object> byPhone(String phone) {
        for (Map<String, Object> u : users.values()) if (phone != null && (phone.equals(u.get("phoneNum")) || phone.equals(u.get("name")))) return u;
        return null;
    }

    private List<Map<String, Object>> members(int acc) {
        return users.values().stream().filter(u -> n(u.get("accountId")) == acc).collect(Collectors.toList());
    }

    private static String name(Map<String, Object> u) {
        String nick = (String) u.get("nickname");
        return nick == null || nick.isEmpty() ? (String) u.get("name") : nick;
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> l, Map<String, String> p) {
        int now = Math.max(1, i(p, "nowPage")), size = i(p, "pageNum") > 0 ? i(p, "pageNum") : 20;
        return l.subList(Math.min(l.size(), (now - 1) * size), Math.min(l.size(), now * size));
    }

    private static Map<String, Object> pageInfo(List<Map<String, Object>> l, Map<String, String> p) {
        int size = i(p, "pageNum") > 0 ? i(p, "pageNum") : 20;
        return o("totalPage", (l.size() + size - 1) / size, "nowPage", Math.max(1, i(p, "nowPage")), "pageNum", size);
    }

    private static long now() { return System.currentTimeMillis(); }
    private static String day(long t) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t)); }
    private static long today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
    /** Monday = 1 ... Sunday = 7, as the app's getPlan sends it. */
    private static int weekday() { return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; }
}
