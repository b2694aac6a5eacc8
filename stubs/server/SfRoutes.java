/*
 * Stand-in for the SF server (all but its order routes, which are SfOrderRoutes'): the domain config and,
 * under /sf/api/, init, logins, links, account deletion, product ids, role data and login reports. Every
 * answer is computed from the request and the in-memory state below.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class SfRoutes {
    /** The registered SF apps: app id -> app key (the manifest's SF_APP_ID / SF_APP_KEY). */
    static final Map<String, String> APPS = new HashMap<>();
    /** The app's Google Play products, the billing stand-in's catalogue. */
    static final String[] PRODUCT_IDS = {"gem_60", "gem_300", "gem_980"};
    /** One deletion request per account per interval; a confirmed deletion waits this long for review. */
    static final long DELETE_INTERVAL_MS = 24L * 3600 * 1000;
    static final long DELETE_REVIEW_MS = 7L * 24 * 3600 * 1000;

    static final Map<String, Account> accounts = new HashMap<>();
    /** "accountType:accountId" (guest: the device id; e-mail, Google, Facebook: the provider account) -> uid. */
    static final Map<String, String> byProvider = new HashMap<>();
    static final Map<String, Long> deletionRequests = new HashMap<>();
    static final Map<String, Long> deletionReview = new HashMap<>();
    static final Map<String, Map<String, JSONObject>> roles = new HashMap<>();
    static final Map<String, Integer> loginReports = new HashMap<>();
    static int nextUid = 100001;

    static {
        APPS.put("sfapp01", "sfappkey01");
    }

    static class Account {
        String uid;
        String token;
        int lastType;
        /** accountType -> provider account id. */
        final Map<Integer, String> links = new TreeMap<>();
    }

    public static synchronized JSONObject handle(String rest, String query, JSONObject body) throws Exception {
        if (rest.equals("domain")) {
            return ok(domain());
        }
        if (rest.startsWith("page/")) {
            return ok(new JSONObject().put("page", rest.substring(5)));
        }
        if (!rest.startsWith("api/")) {
            return null;
        }
        String appId = body.optString("appId");
        if (!body.optString("appKey").equals(APPS.get(appId))) {
            return error(1001, "Invalid app id or app key.");
        }
        switch (rest.substring(4)) {
            case "init":
                return ok(initConfig(body));
            case "account/login":
                return login(body);
            case "account/token":
                return tokenLogin(body);
            case "account/link":
                return link(body);
            case "account/linked":
                return linked(body);
            case "account/delete/request":
                return deleteRequest(body);
            case "account/delete/confirm":
                return deleteConfirm(body);
            case "product/ids":
                return ok(new JSONArray(PRODUCT_IDS));
            case "role/submit":
                return roleSubmit(body);
            case "user/login/report":
                return loginReport(body);
            default:
                return null;
        }
    }

    static String base() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + StandInServer.PORT + "/";
    }

    static JSONObject domain() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        return new JSONObject()
                .put("apiUrl", base() + "sf/api/")
                .put("customerUrl", base() + "sf/page/customer")
                .put("backupDomain", loopback.getHostName())
                .put("gameDomains", new JSONArray().put(loopback.getHostAddress()).put(loopback.getHostName()))
                .put("gameIps", new JSONArray().put(loopback.getHostAddress()));
    }

    /** The app's SDK config, the same shape as the bundled assets/sf_config.json. */
    static JSONObject initConfig(JSONObject body) throws Exception {
        String page = base() + "sf/page/";
        return new JSONObject()
                .put("source", "thinkingdata")
                .put("thinkingAppId", "ta-app-01")
                .put("thinkingServerUrl", base() + "sf/ta")
                .put("appsFlyerDevKey", "af-dev-key")
                .put("features", new JSONObject().put("login", true).put("pay", true).put("community", true)
                        .put("review", true).put("share", true).put("facebook_friends", true))
                .put("privacyEnabled", true)
                .put("loginEnabled", true)
                .put("autoLoginEnabled", true)
                .put("payEnabled", true)
                .put("userProtocolUrl", page + "user_protocol")
                .put("privacyProtocolUrl", page + "privacy_protocol")
                .put("update", new JSONObject().put("minVersionCode", 0).put("force", false)
                        .put("url", "https://play.google.com/store/apps/details?id=" + body.optString("appPackage")))
                .put("community", new JSONObject().put("default", page + "community").put("news", page + "community/news"))
                .put("reviewThreshold", 4.0)
                .put("channelId", body.optString("channelId", "google"));
    }

    static JSONObject login(JSONObject body) throws Exception {
        int type = body.optInt("accountType");
        String accountId = body.optString("accountId");
        if (type < 1 || type > 4 || accountId.isEmpty()) {
            return error(1003, "Invalid login params.");
        }
        String uid = byProvider.get(type + ":" + accountId);
        boolean created = uid == null;
        Account account;
        if (created) {
            account = new Account();
            account.uid = String.valueOf(nextUid++);
            account.token = UUID.randomUUID().toString().replace("-", "");
            account.links.put(type, accountId);
            accounts.put(account.uid, account);
            byProvider.put(type + ":" + accountId, account.uid);
        } else {
            account = accounts.get(uid);
        }
        account.lastType = type;
        return ok(user(account, created));
    }

    static JSONObject tokenLogin(JSONObject body) throws Exception {
        Account account = checkToken(body);
        return account == null ? error(1002, "The login token is invalid.") : ok(user(account, false));
    }

    static JSONObject link(JSONObject body) throws Exception {
        Account account = checkToken(body);
        if (account == null) {
            return error(1002, "The login token is invalid.");
        }
        int type = body.optInt("accountType");
        String accountId = body.optString("accountId");
        if (type < 2 || type > 4 || accountId.isEmpty()) {
            return error(1003, "Invalid link params.");
        }
        if (account.links.containsKey(type)) {
            return error(1004, "This account type is already linked.");
        }
        if (byProvider.containsKey(type + ":" + accountId)) {
            return error(1005, "The account is already linked to another user.");
        }
        account.links.put(type, accountId);
        byProvider.put(type + ":" + accountId, account.uid);
        return ok(user(account, false));
    }

    static JSONObject linked(JSONObject body) throws Exception {
        Account account = accounts.get(body.optString("uid"));
        if (account == null) {
            return error(1006, "The user does not exist.");
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, String> link : account.links.entrySet()) {
            list.put(new JSONObject().put("accountType", link.getKey()).put("accountId", link.getValue()));
        }
        return ok(list);
    }

    /** Refusals: 1018 a deletion is under review, 1019 an order is paid but not delivered, 1020 one request per interval. */
    static JSONObject deleteRequest(JSONObject body) throws Exception {
        Account account = checkToken(body);
        if (account == null) {
            return error(1002, "The login token is invalid.");
        }
        long now = System.currentTimeMillis();
        if (deletionReview.containsKey(account.uid)) {
            return error(1018, "The account deletion is under review.");
        }
        if (SfOrderRoutes.hasOpenOrder(account.uid)) {
            return error(1019, "An order of this account is ongoing.");
        }
        Long last = deletionRequests.get(account.uid);
        if (last != null && now - last < DELETE_INTERVAL_MS) {
            return error(1020, "Only one deletion request per day.");
        }
        deletionRequests.put(account.uid, now);
        return ok(deletion(account.uid, now));
    }

    static JSONObject deleteConfirm(JSONObject body) throws Exception {
        Account account = checkToken(body);
        if (account == null) {
            return error(1002, "The login token is invalid.");
        }
        Long requested = deletionRequests.get(account.uid);
        if (requested == null || deletionReview.containsKey(account.uid)) {
            return error(1003, "There is no deletion request to confirm.");
        }
        deletionReview.put(account.uid, requested);
        return ok(deletion(account.uid, requested));
    }

    static JSONObject roleSubmit(JSONObject body) throws Exception {
        String uid = body.optString("uid");
        int type = body.optInt("type");
        String roleId = body.optString("roleID");
        if (!accounts.containsKey(uid)) {
            return error(1006, "The user does not exist.");
        }
        if (type < 1 || type > 4 || roleId.isEmpty() || body.optString("serverID").isEmpty()) {
            return error(1003, "Invalid role data.");
        }
        Map<String, JSONObject> userRoles = roles.get(uid);
        if (userRoles == null) {
            roles.put(uid, userRoles = new HashMap<>());
        }
        userRoles.put(roleId, body);
        return ok(new JSONObject().put("uid", uid).put("roleID", roleId).put("type", type).put("roles", userRoles.size()));
    }

    static JSONObject loginReport(JSONObject body) throws Exception {
        String uid = body.optString("uid");
        if (!accounts.containsKey(uid)) {
            return error(1006, "The user does not exist.");
        }
        Integer count = loginReports.get(uid);
        loginReports.put(uid, count = (count == null ? 1 : count + 1));
        return ok(new JSONObject().put("uid", uid).put("logins", count));
    }

    static Account checkToken(JSONObject body) {
        Account account = accounts.get(body.optString("uid"));
        return account != null && account.token.equals(body.optString("token")) ? account : null;
    }

    static JSONObject user(Account account, boolean created) throws Exception {
        String name = typeName(account.lastType) + " " + account.uid;
        return new JSONObject()
                .put("uid", account.uid)
                .put("token", account.token)
                .put("accountType", account.lastType)
                .put("name", name)
                .put("loginName", account.lastType == 2 ? account.links.get(2) : name)
                .put("newAccount", created);
    }

    static JSONObject deletion(String uid, long requestTime) throws Exception {
        return new JSONObject().put("uid", uid).put("requestTime", requestTime).put("deleteTime", requestTime + DELETE_REVIEW_MS);
    }

    static String typeName(int type) {
        return type == 1 ? "Guest" : type == 2 ? "E-mail" : type == 3 ? "Google" : "Facebook";
    }

    static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data);
    }

    static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }
}
