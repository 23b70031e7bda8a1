/*
 * Imitates the server the app talks to, entirely in memory. The constructor copies a JSON seed
 * into maps keyed by id, and register binds each route name to a handler. A handler usually
 * authenticates through the Auth-Token header, then checks access by walking up folder parents for
 * ownership, collaborations, a share link's headers or a review. It then changes the maps and
 * answers with a JSON-shaped map or with Raw bytes. File contents are stored as one file per
 * version in a temporary directory that close deletes. New records take ids from the shared nextId
 * counter, which load first moves past every seeded item id.
 */
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Raw;
import stubserver.StubServer.Req;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import static stubserver.Json.obj;

/**
 * The server's state (enterprises, users, departments, groups, folders and files, collaborations,
 * share links, comments, reviews, messages) and the handlers of the routes the client calls.
 * Every handler runs while holding this object's lock. Times are epoch seconds.
 */
final class Cloud {

    static final class Ent {
        long id;
        String name;
        boolean expired, forceTwoStep;
        int planId;
        long inviteId, inviteDue;
        String inviteCode;
    }

    static final class User {
        long id, entId, spaceTotal;
        String email, phone, name, password, picKey, deviceToken, loginType = "email";
        boolean admin, demo, demoHandedOut, twoStep, deleted;
        byte[] pic;
        final Set<Long> starred = new LinkedHashSet<>();
        final Set<Long> bookmarks = new LinkedHashSet<>();
    }

    static final class Dept {
        long id, entId, parentId, directorId, groupId, created;
        String name;
        List<Long> users = new ArrayList<>();
    }

    static final class Group {
        long id, entId, adminId, created;
        String name;
        List<Long> users = new ArrayList<>();
    }

    static final class Item {
        long id, parentId, ownerId, created, modified, deletedAt, deletedBy;
        String name, folderType = "normal", description = "";
        boolean folder, trash;
        final List<Version> versions = new ArrayList<>();

        Version head() {
            return versions.get(versions.size() - 1);
        }
    }

    static final class Version {
        long id, fileId, size, created, updaterId;
        String key, name, kind;
        File path;
    }

    /** A collaboration on a folder, for a user or for a group (departments collaborate through their group id). */
    static final class Collab {
        long id, folderId, userId, groupId, inviterId, created;
        String role, message;
        int accepted;
    }

    static final class Link {
        long id, itemId, creatorId, created, due;
        String unique, access = "public", password;
        boolean disableDownload, deleted;
        int views, downloads;
    }

    static final class Comment {
        long id, itemId, reviewId, userId, created;
        String content;
        boolean voice;
        int voiceLength;
        byte[] voiceData;
    }

    static final class Review {
        long id, inviterId, due, created;
        String name, description;
        List<Long> reviewers = new ArrayList<>(), items = new ArrayList<>();
        boolean complete;
    }

    static final class Msg {
        long id, userId, modified;
        String type, object, content;
        int unread;
        Map<String, Object> recent, additional;
    }

    static final class Session {
        long userId, expiresAt;
        boolean expired;
    }

    static final String[] ROLES = {"owner", "coowner", "editor", "viewer_uploader", "previewer_uploader", "viewer", "previewer", "uploader"};
    static final long TOKEN_TTL = 24 * 3600;
    static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    final Map<String, Handler> routes = new HashMap<>();
    final Map<Long, Ent> ents = new LinkedHashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, Dept> depts = new LinkedHashMap<>();
    final Map<Long, Group> groups = new LinkedHashMap<>();
    final Map<Long, Item> items = new LinkedHashMap<>();
    final Map<Long, Collab> collabs = new LinkedHashMap<>();
    final Map<Long, Link> links = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final Map<Long, Review> reviews = new LinkedHashMap<>();
    final Map<Long, Msg> msgs = new LinkedHashMap<>();
    final Map<String, Session> tokens = new HashMap<>();
    final Map<String, Long> refreshTokens = new HashMap<>();
    final Map<String, long[]> presigns = new HashMap<>();
    final File dataDir;
    final SecureRandom random = new SecureRandom();
    long nextId = 1000;
    int latestCode;
    String latestName, latestLog;
    byte[] latestApk;

    Cloud(File seed) throws IOException {
        dataDir = Files.createTempDirectory("stubserver").toFile();
        load(cast(Json.parse(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8))));
        register();
    }

    void close() {
        File[] files = dataDir.listFiles();
        if (files != null) for (File f : files) f.delete();
        dataDir.delete();
    }

    // ---------------------------------------------------------------- seed

    private void load(Map<String, Object> seed) throws IOException {
        for (Map<String, Object> m : maps(seed.get("enterprises"))) {
            Ent e = new Ent();
            e.id = num(m, "id");
            e.name = (String) m.get("name");
            e.expired = Boolean.TRUE.equals(m.get("expired"));
            e.forceTwoStep = Boolean.TRUE.equals(m.get("force_two_step"));
            e.planId = (int) num(m, "plan_id");
            if (m.get("invite_code") != null) {
                // a seeded invitation link is valid for a week from the start
                e.inviteId = nextId++;
                e.inviteCode = (String) m.get("invite_code");
                e.inviteDue = now() + 7 * 24 * 3600;
            }
            ents.put(e.id, e);
        }
        for (Map<String, Object> m : maps(seed.get("users"))) {
            User u = new User();
            u.id = num(m, "id");
            u.entId = num(m, "enterprise_id");
            u.email = (String) m.get("email");
            u.phone = (String) m.get("phone");
            if (m.containsKey("login_type")) u.loginType = (String) m.get("login_type");
            u.name = (String) m.get("name");
            u.password = (String) m.get("password");
            u.admin = Boolean.TRUE.equals(m.get("admin"));
            u.demo = Boolean.TRUE.equals(m.get("demo"));
            u.twoStep = Boolean.TRUE.equals(m.get("two_step"));
            u.spaceTotal = m.containsKey("space_total") ? num(m, "space_total") : 10L << 30;
            users.put(u.id, u);
        }
        for (Map<String, Object> m : maps(seed.get("departments"))) {
            Dept d = new Dept();
            d.id = num(m, "id");
            d.parentId = num(m, "parent");
            d.entId = d.parentId > 0 ? depts.get(d.parentId).entId : num(m, "enterprise_id");
            d.name = (String) m.get("name");
            d.directorId = num(m, "director");
            d.users = longs(m.get("users"));
            d.created = now();
            depts.put(d.id, d);
        }
        for (Map<String, Object> m : maps(seed.get("groups"))) {
            Group g = new Group();
            g.id = num(m, "id");
            g.entId = num(m, "enterprise_id");
            g.name = (String) m.get("name");
            g.adminId = num(m, "admin");
            g.users = longs(m.get("users"));
            g.created = now();
            groups.put(g.id, g);
        }
        for (Map<String, Object> m : maps(seed.get("items"))) {
            nextId = Math.max(nextId, num(m, "id") + 1);
        }
        for (Dept d : depts.values()) d.groupId = nextId++;
        for (Map<String, Object> m : maps(seed.get("items"))) {
            Item it = newItem(num(m, "id"), !(m.containsKey("text") || m.containsKey("base64")),
                    (String) m.get("name"), num(m, "parent"), num(m, "owner"));
            if (!it.folder) {
                byte[] data = m.containsKey("text") ? ((String) m.get("text")).getBytes(StandardCharsets.UTF_8)
                        : Base64.getDecoder().decode((String) m.get("base64"));
                addVersion(it, data, it.ownerId);
            }
            if (m.containsKey("department")) {
                it.folderType = "department_main";
                addCollab(it.id, 0, depts.get(num(m, "department")).groupId, it.ownerId, "editor", 1, null);
            }
        }
        for (Map<String, Object> m : maps(seed.get("collabs"))) {
            addCollab(num(m, "folder"), num(m, "user"), num(m, "group"), items.get(num(m, "folder")).ownerId,
                    (String) m.get("role"), (int) num(m, "accepted"), null);
        }
        Map<String, Object> v = cast(seed.get("latest_version"));
        setLatestVersion((int) num(v, "version_code"), (String) v.get("version_name"),
                ((String) v.get("apk_text")).getBytes(StandardCharsets.UTF_8), (String) v.get("update_log"));
    }

    // ---------------------------------------------------------------- test hooks

    void expireTokens(String login) {
        User u = findLogin(login);
        for (Session s : tokens.values()) if (u != null && s.userId == u.id) s.expired = true;
    }

    void setTwoStep(String login, boolean on) {
        findLogin(login).twoStep = on;
    }

    void setEnterpriseExpired(String name, boolean expired) {
        for (Ent e : ents.values()) if (e.name.equals(name)) e.expired = expired;
    }

    void setLatestVersion(int code, String name, byte[] apk, String log) {
        latestCode = code;
        latestName = name;
        latestApk = apk;
        latestLog = log;
    }

    // ---------------------------------------------------------------- helpers

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    @SuppressWarnings("unchecked")
    static <T> T cast(Object o) {
        return (T) o;
    }

    static List<Map<String, Object>> maps(Object o) {
        return o == null ? new ArrayList<>() : cast(o);
    }

    static long num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? 0 : ((Number) v).longValue();
    }

    static List<Long> longs(Object list) {
        List<Long> out = new ArrayList<>();
        if (list instanceof List) {
            for (Object o : (List<?>) list) {
                if (o instanceof Map) o = ((Map<?, ?>) o).get("id");
                if (o != null && !String.valueOf(o).trim().isEmpty()) out.add(o instanceof Number ? ((Number) o).longValue() : typedId(String.valueOf(o)));
            }
        }
        return out;
    }

    /** "folder_12", "file_12" or "12" -> 12. */
    static long typedId(String s) {
        String t = s.trim();
        return Long.parseLong(t.substring(t.lastIndexOf('_') + 1));
    }

    static ApiError err(String error) {
        return new ApiError(error, error.replace('_', ' '));
    }

    static Map<String, Object> ok() {
        return obj("success", true);
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String md5(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Epoch seconds from "never_expire"/empty (0), seconds, milliseconds, or a date / ISO date-time. */
    static long parseTime(String s) {
        if (s == null || s.isEmpty() || "never_expire".equals(s) || "0".equals(s)) return 0;
        if (s.matches("\\d+")) {
            long v = Long.parseLong(s);
            return v > 100000000000L ? v / 1000 : v;
        }
        for (String f : new String[]{"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat fmt = new SimpleDateFormat(f);
                fmt.setTimeZone(TimeZone.getDefault());
                fmt.setLenient(false);
                return fmt.parse(s.length() > 19 && f.contains("T") ? s.substring(0, 19) : s).getTime() / 1000;
            } catch (Exception ignored) {
                // try the next pattern
            }
        }
        throw err("user_input_validation_error");
    }

    User findLogin(String login) {
        for (User u : users.values()) {
            if (login != null && (login.equalsIgnoreCase(u.email) || login.equals(u.phone))) return u;
        }
        return null;
    }

    User user(long id) {
        User u = users.get(id);
        if (u == null) throw err("user_not_found");
        return u;
    }

    Item newItem(long id, boolean folder, String name, long parentId, long ownerId) {
        Item it = new Item();
        it.id = id > 0 ? id : nextId++;
        it.folder = folder;
        it.name = name;
        it.parentId = parentId;
        it.ownerId = ownerId;
        it.created = it.modified = now();
        items.put(it.id, it);
        return it;
    }

    Version addVersion(Item it, byte[] data, long updater) throws IOException {
        Version v = new Version();
        v.id = nextId++;
        v.fileId = it.id;
        v.key = randomHex(16);
        v.name = it.name;
        v.size = data.length;
        v.kind = sniff(data);
        v.created = now();
        v.updaterId = updater;
        v.path = new File(dataDir, "v" + v.id);
        Files.write(v.path.toPath(), data);
        it.versions.add(v);
        it.modified = v.created;
        return v;
    }

    Collab addCollab(long folderId, long userId, long groupId, long inviter, String role, int accepted, String message) {
        Collab c = new Collab();
        c.id = nextId++;
        c.folderId = folderId;
        c.userId = userId;
        c.groupId = groupId;
        c.inviterId = inviter;
        c.role = role;
        c.accepted = accepted;
        c.message = message;
        c.created = now();
        collabs.put(c.id, c);
        return c;
    }

    /** Adds to, or updates, the user's conversation about one object and counts it unread. */
    void notify(long to, long actor, String type, String object, Map<String, Object> recent, Map<String, Object> additional, String content) {
        if (to == actor || !users.containsKey(to)) return;
        Msg m = null;
        for (Msg x : msgs.values()) if (x.userId == to && x.type.equals(type) && x.object.equals(object)) m = x;
        if (m == null) {
            m = new Msg();
            m.id = nextId++;
            m.userId = to;
            m.type = type;
            m.object = object;
            msgs.put(m.id, m);
        }
        m.unread++;
        m.modified = now();
        m.recent = recent;
        m.additional = additional;
        m.content = content;
    }

    // ---------------------------------------------------------------- auth

    User auth(Req r) {
        return authToken(r.header("Auth-Token"));
    }

    User authToken(String t) {
        Session s = t == null ? null : tokens.get(t);
        User u = s == null ? null : users.get(s.userId);
        if (u == null || u.deleted) throw err("authentication_failed");
        if (s.expired || s.expiresAt < now()) throw err("auth_token_expired");
        checkEnterprise(u);
        return u;
    }

    void checkEnterprise(User u) {
        Ent e = ents.get(u.entId);
        if (e != null && e.expired) throw new ApiError("enterprise_expired", "The enterprise " + e.name + " has expired.");
    }

    Map<String, Object> session(User u) {
        Session s = new Session();
        s.userId = u.id;
        s.expiresAt = now() + TOKEN_TTL;
        String token = randomHex(16);
        tokens.put(token, s);
        String refresh = null;
        for (Map.Entry<String, Long> e : refreshTokens.entrySet()) if (e.getValue() == u.id) refresh = e.getKey();
        if (refresh == null) refreshTokens.put(refresh = randomHex(16), u.id);
        return obj("success", true, "auth_token", token, "refresh_token", refresh, "expires_at", s.expiresAt, "user", userJson(u, u, true));
    }

    void dropToken(Req r) {
        String t = r.header("Auth-Token");
        if (t != null) tokens.remove(t);
    }

    // ---------------------------------------------------------------- access

    Ent ent(long id) {
        return ents.get(id);
    }

    boolean inDeptTree(long deptId, long userId) {
        Dept d = depts.get(deptId);
        if (d == null) return false;
        if (d.users.contains(userId)) return true;
        for (Dept c : depts.values()) if (c.parentId == deptId && inDeptTree(c.id, userId)) return true;
        return false;
    }

    /** Users a group id stands for: a group's members or a department's whole subtree. */
    List<Long> groupMembers(long groupId) {
        List<Long> out = new ArrayList<>();
        Group g = groups.get(groupId);
        if (g != null) out.addAll(g.users);
        for (Dept d : depts.values()) {
            if (d.groupId == groupId) for (User u : users.values()) if (inDeptTree(d.id, u.id)) out.add(u.id);
        }
        return out;
    }

    boolean covers(Collab c, long userId) {
        return c.userId == userId || c.groupId != 0 && groupMembers(c.groupId).contains(userId);
    }

    Item parent(Item it) {
        return it.parentId == 0 ? null : items.get(it.parentId);
    }

    /** True when the item or a folder above it is in the trash or gone. */
    boolean gone(Item it) {
        for (Item x = it; x != null; x = parent(x)) {
            if (x.trash) return true;
            if (x.parentId != 0 && !items.containsKey(x.parentId)) return true;
        }
        return it == null;
    }

    static int rank(String role) {
        for (int k = 0; k < ROLES.length; k++) if (ROLES[k].equals(role)) return k;
        return ROLES.length;
    }

    /** A role a collaboration may be given: a known one other than owner. */
    static void checkRole(String role) {
        if (rank(role) == 0 || rank(role) >= ROLES.length) throw err("invalid_request_data");
    }

    /** The user's role on an item through ownership or the nearest collaboration above it, or null. */
    String role(User u, Item it) {
        if (it.ownerId == u.id) return "owner";
        for (Item f = it; f != null; f = parent(f)) {
            String best = null;
            for (Collab c : collabs.values()) {
                if (c.folderId == f.id && c.accepted == 1 && covers(c, u.id) && (best == null || rank(c.role) < rank(best))) best = c.role;
            }
            if (best != null) return best;
        }
        return null;
    }

    static List<String> perms(String role) {
        List<String> p = new ArrayList<>();
        if (role == null) return p;
        boolean full = rank(role) <= 1, edit = rank(role) <= 2;
        p.add("item_view");
        if (!"uploader".equals(role)) p.add("item_preview");
        if (!"uploader".equals(role)) p.add("item_create_comment");
        if (role.contains("uploader") || edit) p.add("item_upload");
        if (role.startsWith("viewer") || edit || "share".equals(role)) p.add("item_download");
        if (edit) {
            p.add("item_delete");
            p.add("item_share");
            p.add("edit_properties");
            p.add("item_create_tag");
            p.add("item_create_collab");
            p.add("item_restore");
        }
        if (full) p.add("permanent_delete");
        if ("owner".equals(role)) p.add("item_own");
        return p;
    }

    /** Role plus the access a share link (headers) or a review (from_review_id) gives. */
    List<String> access(Req r, User u, Item it) {
        List<String> p = perms(role(u, it));
        if (r == null) return p;
        Link l = shareLinkOf(r);
        if (l != null) {
            for (Item x = it; x != null; x = parent(x)) {
                if (x.id == l.itemId) {
                    for (String s : perms(l.disableDownload ? "previewer" : "share")) if (!p.contains(s)) p.add(s);
                    p.remove("item_create_comment");
                }
            }
        }
        Review rv = reviews.get(r.lng("from_review_id", 0));
        if (rv != null && (rv.inviterId == u.id || rv.reviewers.contains(u.id)) && rv.items.contains(it.id)) {
            for (String s : perms("previewer")) if (!p.contains(s)) p.add(s);
        }
        return p;
    }

    Link shareLinkOf(Req r) {
        String unique = r.header("Share-Link-Token");
        if (unique == null) return null;
        for (Link l : links.values()) {
            if (l.unique.equals(unique) && !l.deleted && (l.due == 0 || l.due > now())
                    && verification(l).equals(r.header("Share-Link-Verification-Code"))) return l;
        }
        return null;
    }

    String verification(Link l) {
        return md5((l.unique + ":" + l.password + ":" + l.id).getBytes(StandardCharsets.UTF_8)).substring(0, 16);
    }

    /** The live item with the given id, checked for a permission of the user. */
    Item need(Req r, User u, long id, String perm) {
        Item it = items.get(id);
        if (it == null || gone(it)) throw err("resource_not_found");
        List<String> p = access(r, u, it);
        if (p.isEmpty()) throw err("resource_access_denied");
        if (perm != null && !p.contains(perm)) throw err("action_permission_denied");
        return it;
    }

    /** A target folder for new content: 0 is the user's own root. Returns the owner of new items. */
    long targetOwner(Req r, User u, long folderId) {
        if (folderId == 0) return u.id;
        Item f = need(r, u, folderId, "item_upload");
        if (!f.folder) throw err("bad_resource_id");
        return f.ownerId;
    }

    List<Item> children(long folderId, long ownerForRoot) {
        List<Item> out = new ArrayList<>();
        for (Item it : items.values()) {
            if (it.parentId == folderId && !it.trash && (folderId != 0 || it.ownerId == ownerForRoot)) out.add(it);
        }
        return out;
    }

    void checkName(String name, long folderId, long owner, Item self) {
        if (name == null || name.trim().isEmpty() || name.contains("/")) throw err("user_input_validation_error");
        for (Item it : children(folderId, owner)) {
            if (it != self && it.name.equalsIgnoreCase(name.trim())) throw err("item_name_conflicted");
        }
    }

    List<Item> subtree(Item root, boolean withTrashed) {
        List<Item> out = new ArrayList<>();
        out.add(root);
        for (int k = 0; k < out.size(); k++) {
            for (Item it : items.values()) if (it.parentId == out.get(k).id && (withTrashed || !it.trash)) out.add(it);
        }
        return out;
    }

    boolean isDirectCollabFolder(Item f, long userId) {
        for (Collab c : collabs.values()) if (c.folderId == f.id && c.accepted == 1 && covers(c, userId)) return true;
        return false;
    }

    boolean hasCollabs(Item f) {
        for (Collab c : collabs.values()) if (c.folderId == f.id) return true;
        return false;
    }

    boolean external(Item it, User u) {
        return user(it.ownerId).entId != u.entId || u.entId == 0 && it.ownerId != u.id;
    }

    /** The top entries of a root listing: own, collab, department, marked, external or all. */
    List<Item> rootItems(User u, String type) {
        Set<Item> out = new LinkedHashSet<>();
        for (Item it : items.values()) {
            if (gone(it)) continue;
            boolean dept = "department_main".equals(it.folderType);
            boolean own = it.ownerId == u.id && it.parentId == 0 && !dept;
            boolean invited = it.folder && it.ownerId != u.id && isDirectCollabFolder(it, u.id)
                    && (parent(it) == null || role(u, parent(it)) == null);
            boolean ext = invited && external(it, u);
            boolean deptVisible = dept && role(u, it) != null;
            if ("own".equals(type) && own
                    || "collab".equals(type) && !dept && !ext && (invited || own && it.folder && hasCollabs(it))
                    || "department".equals(type) && deptVisible
                    || "external_collab".equals(type) && ext
                    || "marked".equals(type) && u.bookmarks.contains(it.id) && role(u, it) != null
                    || ("all".equals(type) || type == null) && (own || invited && !ext || deptVisible)) {
                out.add(it);
            }
        }
        return new ArrayList<>(out);
    }

    // ---------------------------------------------------------------- JSON views

    static String firstLetter(String name) {
        char c = name == null || name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    long spaceUsed(User u) {
        long used = 0;
        for (Item it : items.values()) if (it.ownerId == u.id && !it.folder) used += it.head().size;
        return used;
    }

    Map<String, Object> userJson(User x, User viewer, boolean full) {
        Ent e = ent(x.entId);
        Map<String, Object> m = obj("id", x.id, "login", "phone".equals(x.loginType) ? x.phone : x.email, "email", x.email, "name", x.name,
                "phone", x.phone, "profile_pic_key", x.picKey, "login_type", x.loginType, "enterprise_id", x.entId,
                "name_first_letter", firstLetter(x.name), "is_group", false, "company_name", e == null ? null : e.name,
                "full_name_pinyin", x.name.toLowerCase(), "is_active", !x.deleted, "is_phone_public", true,
                "is_frequently_used_user", viewer != null && viewer.starred.contains(x.id),
                "current_user_type", x.entId > 0 ? "enterprise_user" : "personal_user");
        if (full) {
            int unread = 0;
            for (Msg g : msgs.values()) if (g.userId == x.id) unread += g.unread;
            Dept root = rootDept(x.entId);
            m.putAll(obj("space_used", String.valueOf(spaceUsed(x)), "space_total", String.valueOf(x.spaceTotal),
                    "trash_period", 30, "unread_message_count", unread, "plan_id", e == null ? 0 : e.planId,
                    "user_group", x.admin ? "admin" : "user", "can_invite", x.admin, "is_email_verified", true,
                    "is_phone_verified", x.phone != null, "is_demo_user", x.demo, "department_visible", true,
                    "root_department", root == null ? null : deptJson(root, false)));
        }
        return m;
    }

    /** The enterprise's top department, or null (personal users have none). */
    Dept rootDept(long entId) {
        Dept root = null;
        for (Dept d : depts.values()) if (d.parentId == 0 && d.entId == entId && entId > 0) root = d;
        return root;
    }

    Map<String, Object> userDetailJson(User x, User viewer) {
        Map<String, Object> m = userJson(x, viewer, true);
        List<Object> ds = new ArrayList<>();
        for (Dept d : depts.values()) if (d.users.contains(x.id)) ds.add(deptJson(d, false));
        m.putAll(obj("departments", ds, "delete_allowed", viewer.admin && !x.admin && x.entId == viewer.entId, "is_deleted", x.deleted));
        return m;
    }

    String deptPath(Dept d, boolean ids) {
        Dept p = depts.get(d.parentId);
        String self = ids ? String.valueOf(d.id) : d.name;
        return p == null ? self : deptPath(p, ids) + (ids ? ";" : ">") + self;
    }

    Map<String, Object> deptJson(Dept d, boolean tree) {
        List<Object> kids = new ArrayList<>();
        for (Dept c : depts.values()) if (c.parentId == d.id) kids.add(tree ? deptJson(c, true) : deptJson(c, false, null));
        return deptJson(d, true, kids);
    }

    private Map<String, Object> deptJson(Dept d, boolean withChildren, List<Object> kids) {
        User dir = users.get(d.directorId);
        Map<String, Object> m = obj("id", d.id, "name", d.name, "enterprise_id", d.entId, "parent_id", d.parentId,
                "group_id", d.groupId, "path", deptPath(d, false), "path_ids", deptPath(d, true), "user_count", d.users.size(),
                "director", dir == null ? null : userJson(dir, null, false), "created", d.created, "is_group", false,
                "collab_item_count", 0);
        if (withChildren) m.put("children", kids);
        return m;
    }

    Map<String, Object> groupJson(Group g, User viewer) {
        User admin = users.get(g.adminId);
        return obj("id", g.id, "name", g.name, "is_group", true, "enterprise_id", g.entId, "user_count", g.users.size(),
                "admin_user", admin == null ? null : userJson(admin, viewer, false), "current_user", g.users.contains(viewer.id),
                "collab_auto_accepted", true, "created", g.created, "name_first_letter", firstLetter(g.name));
    }

    static String extCategory(String name) {
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        if (ext.matches("jpe?g|png|gif|bmp|webp")) return "image";
        if (ext.matches("pdf|docx?|xlsx?|pptx?|rtf|odt")) return "document";
        if (ext.matches("txt|log|csv|json|xml")) return "text";
        if (ext.equals("md")) return "markdown";
        if (ext.matches("mp3|wav|ogg|amr|m4a")) return "audio";
        if (ext.matches("mp4|mov|avi|mkv|3gp")) return "video";
        return "other";
    }

    static byte[] read(Version v) {
        try {
            return Files.readAllBytes(v.path.toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the bytes are, from their first 12: "pdf", an image MIME type, or null. */
    static String sniff(byte[] data) {
        String head = new String(data, 0, Math.min(data.length, 12), StandardCharsets.ISO_8859_1);
        if (head.startsWith("%PDF")) return "pdf";
        if (head.startsWith("\u0089PNG")) return "image/png";
        if (head.startsWith("\u00ff\u00d8")) return "image/jpeg";
        if (head.startsWith("GIF8")) return "image/gif";
        if (head.startsWith("BM")) return "image/bmp";
        if (head.startsWith("RIFF") && head.endsWith("WEBP")) return "image/webp";
        return null;
    }

    Map<String, Object> itemJson(Item it, User viewer, Req r) {
        boolean bookmarked = viewer.bookmarks.contains(it.id);
        int shared = 0;
        for (Link l : links.values()) if (l.itemId == it.id && !l.deleted) shared = 1;
        long size = 0;
        for (Item x : it.folder ? subtree(it, false) : Collections.singletonList(it)) if (!x.folder) size += x.head().size;
        Item p = parent(it);
        Map<String, Object> m = obj("id", it.id, "parent_folder_id", p == null || access(r, viewer, p).isEmpty() ? 0L : p.id,
                "size", size, "type", it.folder ? "folder" : "file", "user_id", it.ownerId,
                "created_at", it.created, "modified_at", it.modified, "permissions", access(r, viewer, it),
                "name", it.name, "is_frequently_used_item", bookmarked, "frequently_used_item_id", bookmarked ? it.id : null,
                "description", it.description, "lock_user", null, "owned_by", userJson(user(it.ownerId), viewer, false),
                "in_trash", it.trash, "deleted_at", it.trash ? it.deletedAt : null, "shared", shared, "is_share_disabled", false,
                "tags", new ArrayList<>(), "copy_move_allowed", true);
        if (it.folder) {
            boolean owned = it.ownerId == viewer.id;
            m.putAll(obj("is_invited_collab_folder", !owned && isDirectCollabFolder(it, viewer.id),
                    "is_owned_collab_folder", owned && hasCollabs(it), "is_external_collab_folder", external(it, viewer),
                    "folder_type", it.folderType));
        } else {
            int count = 0;
            for (Comment c : comments.values()) if (c.itemId == it.id && c.reviewId == 0) count++;
            String kind = it.head().kind;
            String cat = extCategory(it.name);
            m.putAll(obj("comments_count", count, "small_thumbnail_generated", kind != null && kind.startsWith("image"),
                    "median_thumbnail_generated", kind != null && kind.startsWith("image"), "is_deleted", false,
                    "extension_category", cat, "preview_category", kind == null ? ("document".equals(cat) ? "pdf" : null) : kind.startsWith("image") ? "image" : "pdf",
                    "file_version_key", it.head().key));
        }
        return m;
    }

    Map<String, Object> rootJson() {
        return obj("id", 0L, "name", "\u5168\u90e8\u6587\u4ef6", "type", "folder", "parent_folder_id", 0L);
    }

    /** Folders above the item that the user can see, top first. */
    List<Object> pathJson(Req r, User u, Item it) {
        List<Object> path = new ArrayList<>();
        for (Item p = parent(it); p != null && !access(r, u, p).isEmpty(); p = parent(p)) path.add(0, itemJson(p, u, r));
        return path;
    }

    Map<String, Object> versionJson(Version v, User viewer) {
        return obj("id", v.id, "file_id", v.fileId, "file_version_key", v.key, "name", v.name, "size", v.size,
                "modified_at", v.created, "created_at", v.created, "updater", userJson(user(v.updaterId), viewer, false), "remark", "");
    }

    Map<String, Object> commentJson(Comment c, User viewer) {
        return obj("id", c.id, "is_voice", c.voice, "item_type", c.reviewId == 0 ? "file" : "review", "content", c.content,
                "voice_length", c.voiceLength, "voice_storage_path_ogg", c.voice ? "voice-" + c.id : null, "item_id", c.reviewId == 0 ? c.itemId : c.reviewId,
                "user", userJson(user(c.userId), viewer, false), "created_at", c.created);
    }

    Map<String, Object> linkJson(Link l, User viewer, Req r) {
        return obj("id", l.id, "unique_name", l.unique, "access", l.access, "due_time", l.due == 0 ? null : l.due,
                "disable_download", l.disableDownload, "password_protected", l.password != null, "view_count", l.views,
                "download_count_total", l.downloads, "created_at", l.created, "customized_page_title", null,
                "owned_by", userJson(user(l.creatorId), viewer, false), "is_expired", l.due != 0 && l.due < now(),
                "item", itemJson(items.get(l.itemId), viewer, r));
    }

    Map<String, Object> reviewJson(Review rv, User viewer, Req r) {
        List<Object> rs = new ArrayList<>(), its = new ArrayList<>();
        for (long id : rv.reviewers) rs.add(userJson(user(id), viewer, false));
        for (long id : rv.items) if (items.containsKey(id) && !gone(items.get(id))) its.add(itemJson(items.get(id), viewer, r));
        int count = 0;
        for (Comment c : comments.values()) if (c.reviewId == rv.id) count++;
        return obj("id", rv.id, "name", rv.name, "description", rv.description, "inviter", userJson(user(rv.inviterId), viewer, false),
                "reviewers", rs, "due_time", rv.due, "is_complete", rv.complete, "is_expired", rv.due > 0 && rv.due < now(),
                "items", its, "created_at", rv.created, "comment_count", count);
    }

    Map<String, Object> collaberJson(Collab c, User viewer, boolean manage) {
        Map<String, Object> m = obj("collab_id", c.id, "final_role", c.role, "direct_role", true, "accepted", c.accepted == 1,
                "is_editable", manage && !"owner".equals(c.role), "is_system_created", false,
                "current_user", c.userId == viewer.id, "quit_collab_allowed", c.userId == viewer.id && !"owner".equals(c.role),
                "is_group", c.groupId != 0);
        if (c.userId != 0) m.put("user", userJson(user(c.userId), viewer, false));
        for (Dept d : depts.values()) if (c.groupId != 0 && d.groupId == c.groupId) m.put("department", deptJson(d, false, null));
        if (groups.containsKey(c.groupId)) m.put("group", groupJson(groups.get(c.groupId), viewer));
        return m;
    }

    /** The owner first, then every collaboration on the folder. */
    Map<String, Object> collabBundle(Req r, User u, Item f) {
        Collab owner = new Collab();
        owner.folderId = f.id;
        owner.userId = f.ownerId;
        owner.role = "owner";
        owner.accepted = 1;
        boolean manage = access(r, u, f).contains("item_create_collab");
        List<Object> list = new ArrayList<>();
        list.add(collaberJson(owner, u, manage));
        for (Collab c : collabs.values()) if (c.folderId == f.id && c.accepted != 2) list.add(collaberJson(c, u, manage));
        return obj("success", true, "collab_users_info", list, "item", itemJson(f, u, r));
    }

    Map<String, Object> msgJson(Msg m) {
        return obj("id", m.id, "modified_at", m.modified, "type", m.type, "object_typed_id", m.object,
                "most_recent_message", Json.write(m.recent), "unread_count", m.unread, "additional_info", m.additional,
                "message_content", m.content, "include_current_user", m.content != null && m.content.contains("@[" + m.userId + ":"));
    }

    static Map<String, Object> page(List<?> all, int pageNumber, int pageSize, String key) {
        int size = pageSize <= 0 ? Math.max(all.size(), 1) : pageSize;
        int from = Math.min(Math.max(pageNumber - 1, 0) * size, all.size());
        return obj(key, new ArrayList<>(all.subList(from, Math.min(from + size, all.size()))), "page_number", pageNumber,
                "page_count", Math.max(1, (all.size() + size - 1) / size));
    }

    Map<String, Object> itemList(Req r, User u, List<Item> list) {
        list.sort(Comparator.comparing((Item it) -> !it.folder).thenComparing(it -> it.name.toLowerCase()));
        List<Object> out = new ArrayList<>();
        for (Item it : list) out.add(itemJson(it, u, r));
        Map<String, Object> m = page(out, (int) r.lng("page_number", 1), (int) r.lng("page_size", 0), "items");
        m.put("children_count", list.size());
        return m;
    }

    // ---------------------------------------------------------------- routes

    private void register() {
        // session and account
        routes.put("client/get_base_url", r -> obj("success", true, "base_api_url", r.base() + "/",
                "base_login_url", r.base() + "/login"));
        routes.put("user/auth", r -> login(r.str("login"), r.str("password"), r.bool("is_from_demo_login")));
        routes.put("user/refresh_auth_token", r -> {
            Long uid = refreshTokens.get(r.str("refresh_token"));
            if (uid == null || users.get(uid).deleted) throw err("invalid_refresh_token");
            checkEnterprise(users.get(uid));
            dropToken(r);
            Map<String, Object> s = session(users.get(uid));
            return obj("success", true, "auth_token", s.get("auth_token"), "refresh_token", s.get("refresh_token"), "expires_at", s.get("expires_at"));
        });
        Handler logout = r -> {
            dropToken(r);
            return ok();
        };
        routes.put("user/logout", logout);
        routes.put("sso/api/confirm_logout", logout);
        routes.put("user/check_two_step", r -> obj("success", true, "two_step_verification", auth(r).twoStep));
        routes.put("user/fetch_unused_demo_user", r -> {
            for (User u : users.values()) {
                if (u.demo && !u.demoHandedOut && !u.deleted) {
                    u.demoHandedOut = true;
                    return obj("success", true, "user", userJson(u, null, false));
                }
            }
            throw err("failed_to_fetch_unused_demo_user");
        });
        routes.put("user/device_register", r -> {
            User u = auth(r);
            if (r.str("device_token") == null || r.str("device_token").isEmpty()) throw err("register_device_token_denied");
            if (ent(u.entId) != null && ent(u.entId).forceTwoStep && !u.twoStep) throw err("force_to_open_two_step_verification");
            u.deviceToken = r.str("device_token");
            return obj("success", true, "device_token", u.deviceToken);
        });
        routes.put("user/language_setting", r -> {
            auth(r);
            if (r.str("language") == null) throw err("invalid_request_data");
            return ok();
        });
        routes.put("device/version_check", r -> {
            boolean newer = r.lng("version_code", 0) < latestCode;
            return obj("success", true, "update", newer ? "Yes" : "No", "new_version", latestName, "new_md5", md5(latestApk),
                    "apk_url", r.base() + "/apk/app-" + latestName + ".apk", "target_size", String.valueOf(latestApk.length),
                    "update_log", latestLog);
        });
        routes.put("apk", r -> new Raw(latestApk, "application/vnd.android.package-archive", "app-" + latestName + ".apk"));
        routes.put("user/account_info", r -> userJson(auth(r), auth(r), true));
        routes.put("user/edit", r -> {
            User u = auth(r);
            String name = r.str("name");
            if (name == null || name.trim().isEmpty() || name.length() > 64) throw err("invalid_user_name");
            u.name = name.trim();
            return obj("success", true, "user", userJson(u, u, true));
        });
        routes.put("user/profile_pic_upload", r -> {
            User u = auth(r);
            if (r.files.isEmpty()) throw err("user_profile_pic_upload_failure");
            byte[] pic = r.files.values().iterator().next();
            String kind = sniff(pic);
            if (kind == null || !kind.startsWith("image")) throw err("user_profile_pic_invalid_type");
            u.pic = pic;
            u.picKey = randomHex(8);
            return obj("success", true, "profile_pic_key", u.picKey, "user", userJson(u, u, true));
        });
        routes.put("user/pic_download", r -> {
            User x = user(r.id(0));
            if (r.header("Auth-Token") != null) auth(r);
            else if (x.picKey == null || !x.picKey.equals(r.str("profile_pic_key"))) throw err("resource_access_denied");
            if (x.pic == null) throw err("resource_not_found");
            return new Raw(x.pic, "image/png", null);
        });

        // contacts and organisation
        routes.put("user/contacts", r -> contacts(r, auth(r)));
        routes.put("user/detail", r -> {
            User u = auth(r);
            return obj("success", true, "user", userDetailJson(user(r.lng("user_id", 0)), u));
        });
        routes.put("user/delete", r -> {
            User u = auth(r);
            if (!u.admin) throw err("action_permission_denied");
            for (long id : longs(r.list("users"))) {
                User x = user(id);
                if (x.entId != u.entId) throw err("user_not_found");
                if (x.admin) throw err("cannot_delete_admin");
                for (Dept d : depts.values()) if (d.directorId == id) throw err("cannot_delete_department_director");
                if (x.deleted) throw err("user_already_deleted");
                x.deleted = true;
                tokens.values().removeIf(s -> s.userId == id);
            }
            return ok();
        });
        routes.put("user/invite", r -> {
            User u = auth(r);
            Ent e = ent(u.entId);
            if (e == null || !u.admin) throw err("action_permission_denied");
            long expire = r.lng("expire_time", 7 * 24 * 3600);
            e.inviteId = nextId++;
            e.inviteCode = randomHex(8);
            e.inviteDue = now() + (expire > 100000000000L ? expire / 1000 - now() : expire);
            return inviteJson(e);
        });
        routes.put("enterprise/get_invite_link", r -> {
            Ent e = ent(auth(r).entId);
            if (e == null || e.inviteCode == null) throw err("invite_link_not_exist");
            return inviteJson(e);
        });
        routes.put("user/disinvite", r -> {
            Ent e = ent(auth(r).entId);
            if (e == null || e.inviteCode == null) throw err("invite_link_not_exist");
            e.inviteCode = null;
            return ok();
        });
        routes.put("bookmark_user/get_list", r -> {
            User u = auth(r);
            List<Object> list = new ArrayList<>();
            for (long id : u.starred) list.add(userJson(user(id), u, false));
            return obj("success", true, "users", list);
        });
        routes.put("bookmark_user/add", r -> {
            User u = auth(r);
            u.starred.add(user(r.lng("user_id", 0)).id);
            return ok();
        });
        routes.put("bookmark_user/delete", r -> {
            auth(r).starred.remove(r.lng("user_id", 0));
            return ok();
        });
        routes.put("department/get_departments_list", r -> {
            Dept root = rootDept(auth(r).entId);
            return obj("success", true, "departments", root == null ? null : deptJson(root, true));
        });
        routes.put("department/user_list", r -> {
            User u = auth(r);
            Dept d = dept(u, r.lng("department_id", 0));
            List<Object> list = new ArrayList<>();
            for (User x : users.values()) {
                if (!x.deleted && (r.bool("direct") ? d.users.contains(x.id) : inDeptTree(d.id, x.id))) list.add(userJson(x, u, false));
            }
            return obj("success", true, "users", list, "has_more", false);
        });
        routes.put("department/info", r -> {
            User u = auth(r);
            return obj("success", true, "department", deptJson(dept(u, r.lng("department_id", 0)), false));
        });
        routes.put("group/user_list", r -> {
            User u = auth(r);
            Group g = groups.get(r.lng("group_id", 0));
            if (g == null || g.entId != u.entId) throw err("resource_not_found");
            String q = r.str("search_string");
            List<Object> list = new ArrayList<>();
            for (long id : g.users) {
                User x = user(id);
                if (q == null || x.name.toLowerCase().contains(q.toLowerCase())) {
                    Map<String, Object> m = userJson(x, u, false);
                    m.putAll(obj("is_group_accepted", true, "is_group_admin", g.adminId == id));
                    list.add(m);
                }
            }
            return obj("success", true, "users", list, "group", groupJson(g, u));
        });
        routes.put("enterprise/get_material_info", r -> {
            Ent e = ent(r.lng("enterprise_id", 0));
            if (e == null) throw err("resource_not_found");
            return obj("material_version", e.id, "material_url", r.base() + "/enterprise/material/" + e.id + "?kind=logo",
                    "launch_url", r.base() + "/enterprise/material/" + e.id + "?kind=launch");
        });
        routes.put("enterprise/material", r -> {
            Ent e = ent(r.id(0));
            if (e == null) throw err("resource_not_found");
            return new Raw(Pages.png(e.name + r.str("kind")), "image/png", null);
        });
        routes.put("enterprise/get_external_enterprises", r -> {
            User u = auth(r);
            Map<Long, Object> es = new LinkedHashMap<>(), us = new LinkedHashMap<>();
            for (Item f : rootItems(u, "external_collab")) {
                User owner = user(f.ownerId);
                Ent e = ent(owner.entId);
                if (e != null) es.put(e.id, obj("id", e.id, "name", e.name));
                else us.put(owner.id, userJson(owner, u, false));
            }
            return obj("success", true, "enterprises", new ArrayList<>(es.values()), "users", new ArrayList<>(us.values()));
        });

        // folders and items
        routes.put("folder/file_list", r -> {
            User u = auth(r);
            long id = r.id(0);
            String type = r.str("folder_type");
            if (id == 0 && "trash".equals(type)) return trash(r, u);
            if (id == 0) return itemList(r, u, rootItems(u, type));
            Item f = need(r, u, id, "item_view");
            Map<String, Object> m = itemList(r, u, children(f.id, 0));
            Map<String, Object> self = itemJson(f, u, r);
            for (String k : new String[]{"is_invited_collab_folder", "is_owned_collab_folder", "is_external_collab_folder"}) m.put(k, self.get(k));
            return m;
        });
        routes.put("folder/file_list_for_external_enterprise", r -> {
            User u = auth(r);
            long entId = r.lng("enterprise_id", 0), userId = r.lng("user_id", 0);
            List<Item> list = new ArrayList<>();
            for (Item f : rootItems(u, "external_collab")) {
                User owner = user(f.ownerId);
                if (entId > 0 && owner.entId == entId || entId <= 0 && userId > 0 && owner.id == userId || entId <= 0 && userId <= 0) list.add(f);
            }
            return itemList(r, u, list);
        });
        routes.put("item/trash_list", r -> trash(r, auth(r)));
        routes.put("bookmark/get_list", r -> {
            User u = auth(r);
            return itemList(r, u, rootItems(u, "marked"));
        });
        routes.put("bookmark/add", r -> {
            User u = auth(r);
            u.bookmarks.add(need(r, u, typedId(r.str("item_typed_id")), "item_view").id);
            return ok();
        });
        routes.put("bookmark/delete", r -> {
            auth(r).bookmarks.remove(typedId(r.str("item_typed_id")));
            return ok();
        });
        routes.put("item/search", r -> {
            User u = auth(r);
            String kw = r.str("keywords") == null ? "" : r.str("keywords").toLowerCase();
            long in = r.lng("search_in_folder", 0);
            List<Object> found = new ArrayList<>();
            for (Item it : items.values()) {
                if (gone(it) || !it.name.toLowerCase().contains(kw) || access(r, u, it).isEmpty() || it.id == in) continue;
                boolean under = in <= 0;
                for (Item p = parent(it); p != null && !under; p = parent(p)) under = p.id == in;
                if (!under) continue;
                Map<String, Object> m = itemJson(it, u, r);
                Item p = parent(it);
                m.putAll(obj("hit_word", kw, "highlighted_name", it.name, "hit_num", 1,
                        "parent", p == null || access(r, u, p).isEmpty() ? rootJson() : itemJson(p, u, r)));
                found.add(m);
            }
            Map<String, Object> m = page(found, (int) r.lng("page_number", 1), 20, "items");
            m.put("total_count", found.size());
            return m;
        });
        routes.put("folder/create", r -> {
            User u = auth(r);
            long parentId = r.lng("parent_id", 0);
            long owner = targetOwner(r, u, parentId);
            checkName(r.str("name"), parentId, owner, null);
            Item f = newItem(0, true, r.str("name").trim(), parentId, owner);
            return folderJson(r, u, f);
        });
        routes.put("folder/info", r -> {
            User u = auth(r);
            long id = r.id(0);
            return id == 0 ? rootJson() : folderJson(r, u, need(r, u, id, "item_view"));
        });
        routes.put("file/info", r -> {
            User u = auth(r);
            Item it = need(r, u, r.id(0), "item_view");
            Map<String, Object> m = itemJson(it, u, r);
            List<Object> path = pathJson(r, u, it);
            m.putAll(obj("parent", path.isEmpty() ? rootJson() : path.get(path.size() - 1), "path", path,
                    "allow_share_on", access(r, u, it).contains("item_share"), "sequence_id", it.head().id, "is_deleted", false));
            return m;
        });
        Handler rename = r -> {
            User u = auth(r);
            Item it = need(r, u, r.id(0), "edit_properties");
            checkName(r.str("name"), it.parentId, it.ownerId, it);
            it.name = r.str("name").trim();
            it.modified = now();
            Map<String, Object> m = itemJson(it, u, r);
            m.put("success", true);
            return m;
        };
        routes.put("folder/update", rename);
        routes.put("file/update", rename);
        routes.put("item/copy", r -> copyOrMove(r, auth(r), true));
        routes.put("item/move", r -> copyOrMove(r, auth(r), false));
        routes.put("item/delete", r -> {
            User u = auth(r);
            for (Object id : r.list("items")) {
                Item it = need(r, u, typedId(String.valueOf(id)), "item_delete");
                it.trash = true;
                it.deletedAt = now();
                it.deletedBy = u.id;
            }
            return ok();
        });
        routes.put("item/restore_from_trash", r -> {
            User u = auth(r);
            boolean chosen = r.val("recovery_folder_id") != null;
            for (Item it : trashed(r, u, r.bool("restore_all"))) {
                long target = chosen ? r.lng("recovery_folder_id", 0) : it.parentId;
                Item p = items.get(target);
                if (target != 0 && (p == null || gone(p))) throw err(chosen ? "resource_not_found" : "item_parent_missing");
                if (target != 0 && !access(r, u, p).contains("item_upload")) throw err("resource_access_denied");
                long owner = target == 0 ? (chosen ? u.id : it.ownerId) : p.ownerId;
                checkName(it.name, target, owner, it);
                for (Item x : subtree(it, true)) x.ownerId = owner;
                it.parentId = target;
                it.trash = false;
            }
            return ok();
        });
        routes.put("item/delete_from_trash", r -> {
            User u = auth(r);
            for (Item it : trashed(r, u, r.bool("clear_trash"))) purge(it);
            return ok();
        });

        // files: versions, previews, transfer
        routes.put("file/versions", r -> {
            User u = auth(r);
            Item it = need(r, u, r.id(0), "item_view");
            List<Object> list = new ArrayList<>();
            for (Version v : it.versions) list.add(0, versionJson(v, u));
            return obj("success", true, "file_versions", list);
        });
        routes.put("file/representation_info", r -> {
            User u = auth(r);
            Item it = need(r, u, r.id(r.lng("file_id", 0)), "item_preview");
            Version v = version(r, it);
            String kind = r.str("kind") == null ? "image_1024" : r.str("kind");
            boolean image = String.valueOf(v.kind).startsWith("image");
            return obj("success", true, "kind", kind, "status", renderable(v, kind) ? "generated" : "generating_failed",
                    "has_2048", image, "file_version_key", v.key);
        });
        routes.put("file/representation_download", r -> {
            Version v = null;
            Item it;
            if (r.header("Auth-Token") != null) {
                User u = auth(r);
                long id = r.id(r.lng("file_id", 0));
                if (id == 0) v = versionByKey(r);
                it = need(r, u, id != 0 ? id : v.fileId, "item_preview");
            } else {
                v = versionByKey(r);
                it = items.get(v.fileId);
                if (it == null || gone(it)) throw err("resource_not_found");
            }
            if (v == null) v = version(r, it);
            String kind = r.str("kind") == null ? "image_1024" : r.str("kind");
            if (!renderable(v, kind)) throw err("preview_not_supported");
            String type = v.kind;
            return new Raw(read(v), "pdf".equals(type) ? "application/pdf" : type, null);
        });
        routes.put("file/download", r -> {
            User u = auth(r);
            Item it = need(r, u, r.id(r.lng("file_id", 0)), "item_download");
            Version v = version(r, it);
            Link l = shareLinkOf(r);
            if (l != null && role(u, it) == null) l.downloads++;
            return new Raw(read(v), "application/octet-stream", v.name);
        });
        routes.put("file/presign_upload", r -> {
            User u = auth(r);
            long folderId = r.lng("folder_id", 0), target = r.lng("target_file_id", -1);
            targetOwner(r, u, folderId);
            if (target >= 0) need(r, u, target, "item_upload");
            String key = randomHex(16);
            presigns.put(key, new long[]{u.id, folderId, target});
            return obj("success", true, "upload_url", r.base() + "/upload/" + key);
        });
        routes.put("upload", r -> upload(r));

        // comments and reviews
        routes.put("file/comments", r -> {
            User u = auth(r);
            Item it = need(r, u, r.id(0), "item_view");
            List<Object> list = new ArrayList<>();
            for (Comment c : comments.values()) if (c.itemId == it.id && c.reviewId == 0) list.add(commentJson(c, u));
            boolean collab = false;
            for (Item p = parent(it); p != null; p = parent(p)) collab |= hasCollabs(p);
            return obj("success", true, "comments", list, "comment_count", list.size(), "is_collab_file", collab);
        });
        routes.put("comment/create", r -> createComment(r, auth(r), 0));
        routes.put("review_comment/create", r -> createComment(r, auth(r), r.lng("review_id", 0)));
        routes.put("comment/delete", r -> deleteComment(r, false));
        routes.put("review_comment/delete", r -> deleteComment(r, true));
        routes.put("comment/voice_download", r -> voice(r, false));
        routes.put("review_comment/voice_download", r -> voice(r, true));
        routes.put("item/review", r -> {
            User u = auth(r);
            Review rv = new Review();
            rv.id = nextId++;
            rv.inviterId = u.id;
            rv.created = now();
            rv.name = r.str("name");
            rv.description = r.str("description");
            rv.items.addAll(longs(r.list("item_typed_ids")));
            rv.reviewers.addAll(longs(r.list("reviewers")));
            rv.due = parseTime(r.str("due_time"));
            if (rv.items.isEmpty() || rv.reviewers.isEmpty()) throw err("invalid_request_data");
            if (rv.name == null || rv.name.isEmpty()) rv.name = items.containsKey(rv.items.get(0)) ? items.get(rv.items.get(0)).name : "review";
            if (rv.name.length() > 100) throw err("review_name_too_long");
            for (long id : rv.items) need(r, u, id, "item_view");
            for (long id : rv.reviewers) user(id);
            reviews.put(rv.id, rv);
            for (long id : rv.reviewers) reviewMessage(rv, u, id, rv.description, false, true);
            return obj("success", true, "id", rv.id, "review_id", rv.id, "review", reviewJson(rv, u, r));
        });
        routes.put("review/info", r -> {
            User u = auth(r);
            return reviewJson(review(u, r.id(0), false), u, r);
        });
        routes.put("review/edit", r -> {
            User u = auth(r);
            Review rv = review(u, r.id(0), true);
            if (rv.complete) throw err("action_validation_error");
            if (r.str("name") != null) rv.name = r.str("name");
            if (rv.name.length() > 100) throw err("review_name_too_long");
            rv.reviewers.removeAll(longs(r.list("deleted_reviewers")));
            for (long id : longs(r.list("added_reviewers"))) {
                if (!rv.reviewers.contains(user(id).id)) {
                    rv.reviewers.add(id);
                    reviewMessage(rv, u, id, rv.description, false, true);
                }
            }
            // a due date without a time lasts to the end of that day
            if (r.str("due_date") != null) rv.due = parseTime(r.str("due_date")) + (r.str("due_date").length() == 10 ? 86399 : 0);
            return reviewJson(rv, u, r);
        });
        routes.put("review/complete", r -> {
            Review rv = review(auth(r), r.id(0), true);
            if (rv.complete) throw err("action_validation_error");
            rv.complete = true;
            return ok();
        });
        routes.put("review/comment_list", r -> {
            User u = auth(r);
            Review rv = review(u, r.id(0), false);
            List<Object> list = new ArrayList<>();
            for (Comment c : comments.values()) if (c.reviewId == rv.id) list.add(commentJson(c, u));
            return obj("success", true, "review_comments", list, "review_comment_count", list.size());
        });

        // share links
        routes.put("folder/share", r -> share(r, auth(r)));
        routes.put("file/share", r -> share(r, auth(r)));
        Handler info = r -> {
            User u = auth(r);
            Item it = need(r, u, r.id(0), "item_view");
            Link l = currentLink(u, it);
            if (l == null) throw err("share_link_not_found_from_item");
            return obj("success", true, "share_link", linkJson(l, u, r));
        };
        routes.put("folder/share_info", info);
        routes.put("file/share_info", info);
        Handler list = r -> {
            User u = auth(r);
            Item it = need(r, u, r.id(0), "item_view");
            List<Object> out = new ArrayList<>();
            for (Link l : links.values()) if (l.itemId == it.id && !l.deleted) out.add(0, linkJson(l, u, r));
            Map<String, Object> m = page(out, (int) Math.max(1, r.lng("page_number", 1)), 20, "share_links");
            m.put("share_links_count", out.size());
            return m;
        };
        routes.put("folder/share_links", list);
        routes.put("file/share_links", list);
        routes.put("share_link/get", r -> openLink(r, auth(r)));
        routes.put("share_link/multi_unshare", r -> {
            User u = auth(r);
            for (long id : longs(r.list("share_link_ids"))) {
                Link l = links.get(id);
                if (l == null || l.deleted) throw err("share_link_not_found");
                if (l.creatorId != u.id && items.get(l.itemId).ownerId != u.id) throw err("action_permission_denied");
                l.deleted = true;
            }
            return ok();
        });
        routes.put("share_link/send_to_users", r -> {
            User u = auth(r);
            Link l = links.get(r.lng("share_link_id", 0));
            if (l == null || l.deleted) throw err("share_link_not_found");
            Item it = items.get(l.itemId);
            Set<Long> to = new LinkedHashSet<>(longs(r.list("receiver_ids")));
            for (long g : longs(r.list("group_ids"))) to.addAll(groupMembers(g));
            for (long id : to) {
                notify(user(id).id, u.id, "share_link", "share_link_" + l.id, obj("share_link_id", l.id, "item_name", it.name,
                        "sender_full_name", u.name, "description", r.str("message_description") == null ? "" : r.str("message_description"),
                        "item_type", it.folder ? "folder" : "file"), obj("item_count", 1, "first_item_name", it.name), r.str("message_description"));
            }
            return ok();
        });

        // collaboration
        routes.put("collab/invite", r -> {
            User u = auth(r);
            Item f = need(r, u, r.lng("folder_id", 0), "item_create_collab");
            List<Object> existed = new ArrayList<>();
            int invited = 0;
            for (String key : new String[]{"invited_users", "invited_groups"}) {
                for (Object part : r.list(key)) {
                    String[] p = String.valueOf(part).split(":");
                    if (p.length < 2) continue;
                    long id = Long.parseLong(p[0].trim());
                    Collab c = invite(f, u, key.equals("invited_users") ? user(id) : null, key.equals("invited_users") ? 0 : id, p[1].trim(), r.str("invitation_message"));
                    if (c == null) existed.add(key.equals("invited_users") ? user(id).name : groupName(id));
                    else invited++;
                }
            }
            Map<String, Object> m = collabBundle(r, u, f);
            m.putAll(obj("success", existed.isEmpty(), "invited_successed_count", invited, "accepted_collaborated_list", existed));
            return m;
        });
        routes.put("collab/invite_external_user_by_email", r -> {
            User u = auth(r);
            Item f = need(r, u, r.lng("folder_id", 0), "item_create_collab");
            String[] part = String.valueOf(r.str("invited_users")).split(":");
            if (!part[0].matches(EMAIL)) throw err("invalid_email");
            User x = findLogin(part[0].trim());
            if (x == null || x.deleted) throw err("user_not_found");
            Collab c = invite(f, u, x, 0, part.length > 1 ? part[1].trim() : "editor", r.str("invitation_message"));
            Map<String, Object> m = collabBundle(r, u, f);
            List<Object> existed = new ArrayList<>();
            for (Collab e : collabs.values()) if (c == null && e.folderId == f.id && e.userId == x.id) existed.add(collaberJson(e, u, true));
            m.put("existed_collab_users_info", existed);
            return m;
        });
        routes.put("collab/edit", r -> {
            User u = auth(r);
            for (Map<String, Object> m : maps(r.val("collabs_roles"))) {
                Collab c = collabs.get(num(m, "collab_id"));
                if (c == null) throw err("resource_not_found");
                need(r, u, c.folderId, "item_create_collab");
                String role = String.valueOf(m.get("role"));
                checkRole(role);
                c.role = role;
            }
            return ok();
        });
        routes.put("collab/delete", r -> {
            User u = auth(r);
            for (long id : longs(r.list("collab_ids"))) {
                Collab c = collabs.get(id);
                if (c == null) throw err("resource_not_found");
                if (c.userId != u.id) need(r, u, c.folderId, "item_create_collab");
                collabs.remove(id);
            }
            return ok();
        });
        routes.put("collab/get", r -> {
            User u = auth(r);
            Collab c = collabs.get(r.id(0));
            if (c == null || !items.containsKey(c.folderId) || gone(items.get(c.folderId))) throw err("action_validation_error");
            Item f = items.get(c.folderId);
            if (!covers(c, u.id) && f.ownerId != u.id) throw err("collab_operation_denied");
            User owner = user(f.ownerId);
            Ent oe = ent(owner.entId);
            return obj("success", true, "id", c.id, "accepted", c.accepted, "role", c.role, "item", itemJson(f, u, null),
                    "owner_enterprise_id", owner.entId, "owner_enterprise_name", oe == null ? null : oe.name, "user_enterprise_id", u.entId);
        });
        routes.put("collab/accept", r -> {
            User u = auth(r);
            Collab c = collabs.get(r.id(0));
            if (c == null || !covers(c, u.id)) throw err("resource_not_found");
            if (c.accepted != 0) throw err("collab_invitation_already_answered");
            c.accepted = 1;
            return ok();
        });
        routes.put("folder/get_collab_info_on_item", r -> {
            User u = auth(r);
            return collabBundle(r, u, need(r, u, r.id(0), "item_view"));
        });

        // messages
        routes.put("message/get_list", r -> {
            User u = auth(r);
            List<Msg> mine = new ArrayList<>();
            for (Msg m : msgs.values()) if (m.userId == u.id && (r.str("type") == null || r.str("type").equals(m.type))) mine.add(m);
            mine.sort(Comparator.comparingLong((Msg m) -> -m.modified).thenComparingLong(m -> -m.id));
            List<Object> out = new ArrayList<>();
            for (Msg m : mine) out.add(msgJson(m));
            Map<String, Object> m = page(out, (int) r.lng("page_number", 1), (int) r.lng("messages_per_page", 100), "messages");
            m.put("total_count", out.size());
            m.put("success", true);
            return m;
        });
        routes.put("message/mark_read", r -> {
            User u = auth(r);
            List<Long> ids = longs(r.list("messages"));
            for (Msg m : msgs.values()) if (m.userId == u.id && (r.bool("mark_all_read") || ids.contains(m.id))) m.unread = 0;
            return ok();
        });
        routes.put("message/delete", r -> {
            User u = auth(r);
            List<Long> ids = longs(r.list("messages"));
            msgs.values().removeIf(m -> m.userId == u.id && ids.contains(m.id));
            return ok();
        });

        // web pages shown in the app's WebView
        Pages pages = new Pages(this);
        routes.put("login", pages::login);
        routes.put("mobile/auth/register", pages::register);
        routes.put("mobile/user_settings/update_email", r -> pages.edit(r, "email"));
        routes.put("mobile/user_settings/update_phone", r -> pages.edit(r, "phone"));
    }

    // ---------------------------------------------------------------- handler bodies

    Map<String, Object> login(String login, String password, boolean demo) {
        User u = findLogin(login);
        if (u == null || u.deleted) throw err(demo ? "invalid_demo_account" : "invalid_login_info");
        if (demo && !u.demo) throw err("invalid_demo_account");
        if (!demo && u.demo) throw err("demo_user_login_disallowed_from_normal_login");
        if (!demo && (password == null || !password.equals(u.password))) throw err("invalid_login_info");
        checkEnterprise(u);
        return session(u);
    }

    Map<String, Object> contacts(Req r, User u) {
        String q = r.str("search_string") == null ? null : r.str("search_string").toLowerCase();
        List<Object> cs = new ArrayList<>(), ds = new ArrayList<>(), gs = new ArrayList<>();
        // an item's or a review's members only (mention pickers)
        Set<Long> only = null;
        if (r.str("item_typed_id") != null && !"null".equals(r.str("item_typed_id"))) {
            only = audience(need(r, u, typedId(r.str("item_typed_id")), "item_view"));
        } else if (r.lng("review_id", -1) >= 0) {
            Review rv = review(u, r.lng("review_id", -1), false);
            only = new LinkedHashSet<>(rv.reviewers);
            only.add(rv.inviterId);
        }
        if (r.bool("include_users")) {
            for (User x : users.values()) {
                if (x.id != u.id && (only != null ? only.contains(x.id) : x.entId == u.entId && u.entId > 0) && !x.demo && !(x.deleted && r.bool("exclude_inactive"))
                        && (q == null || x.name.toLowerCase().contains(q) || x.email != null && x.email.toLowerCase().contains(q))) cs.add(userJson(x, u, false));
            }
        }
        if (r.bool("include_departments")) {
            for (Dept d : depts.values()) if (d.entId == u.entId && (q == null || d.name.toLowerCase().contains(q))) ds.add(deptJson(d, false, null));
        }
        if (r.bool("include_groups")) {
            for (Group g : groups.values()) if (g.entId == u.entId && (q == null || g.name.toLowerCase().contains(q))) gs.add(groupJson(g, u));
        }
        int pageNumber = (int) r.lng("page_number", 1);
        Map<String, Object> m = page(cs, pageNumber, r.val("page_number") == null ? 0 : 50, "contacts");
        m.putAll(obj("success", true, "contacts_count", cs.size(), "departments", ds, "groups", gs));
        return m;
    }

    Dept dept(User u, long id) {
        Dept d = depts.get(id);
        if (d == null || d.entId != u.entId) throw err("department_not_found");
        return d;
    }

    Map<String, Object> inviteJson(Ent e) {
        return obj("success", true, "invite_link", obj("id", e.inviteId, "unique_name", e.inviteCode, "due_time", e.inviteDue));
    }

    Map<String, Object> folderJson(Req r, User u, Item f) {
        Map<String, Object> m = itemJson(f, u, r);
        List<Object> path = pathJson(r, u, f);
        Link l = currentLink(u, f);
        m.putAll(obj("parent", path.isEmpty() ? rootJson() : path.get(path.size() - 1), "path", path,
                "shared_link", l == null ? null : linkJson(l, u, r)));
        return m;
    }

    Map<String, Object> trash(Req r, User u) {
        return itemList(r, u, trashed(r, u, true));
    }

    /** The user's trashed entries: all of them, or the ones listed in "items". */
    List<Item> trashed(Req r, User u, boolean all) {
        List<Item> out = new ArrayList<>();
        List<Long> ids = longs(r.list("items"));
        for (Item it : items.values()) {
            if (it.trash && (it.ownerId == u.id || it.deletedBy == u.id) && (all || ids.contains(it.id))) out.add(it);
        }
        if (!all && out.size() < ids.size()) throw err("resource_not_found");
        return out;
    }

    /** Removes for good; entries trashed on their own below it stay in the trash. */
    void purge(Item root) {
        for (Item it : subtree(root, false)) {
            items.remove(it.id);
            for (Version v : it.versions) v.path.delete();
            collabs.values().removeIf(c -> c.folderId == it.id);
            links.values().removeIf(l -> l.itemId == it.id);
            for (User u : users.values()) u.bookmarks.remove(it.id);
        }
    }

    Map<String, Object> copyOrMove(Req r, User u, boolean copy) throws IOException {
        long target = r.lng("target_folder_id", 0);
        long owner = targetOwner(r, u, target);
        List<Item> sources = new ArrayList<>();
        for (Object id : r.list("item_typed_ids")) {
            Item it = need(r, u, typedId(String.valueOf(id)), copy ? "item_download" : "item_delete");
            if (it.id == target) throw err("copy_to_itself");
            for (Item p = items.get(target); p != null; p = parent(p)) if (p.id == it.id) throw err("copy_to_subfolders");
            if (copy || it.parentId != target) checkName(it.name, target, owner, null);
            sources.add(it);
        }
        List<Object> out = new ArrayList<>();
        for (Item it : sources) {
            Item result = copy ? copyTree(it, target, owner, u) : it;
            if (!copy) {
                it.parentId = target;
                for (Item x : subtree(it, true)) x.ownerId = owner;
            }
            out.add(itemJson(result, u, r));
        }
        return obj("success", true, "files_and_folders", out);
    }

    Item copyTree(Item src, long parentId, long owner, User u) throws IOException {
        Item c = newItem(0, src.folder, src.name, parentId, owner);
        c.description = src.description;
        if (!src.folder) addVersion(c, read(src.head()), u.id);
        for (Item child : children(src.id, 0)) copyTree(child, c.id, owner, u);
        return c;
    }

    Version version(Req r, Item it) {
        long vid = r.lng("file_version_id", 0);
        String key = r.str("file_version_key");
        for (Version v : it.versions) if (v.id == vid || vid == 0 && key != null && v.key.equals(key)) return v;
        return it.head();
    }

    Version versionByKey(Req r) {
        String key = r.str("file_version_key");
        long vid = r.lng("file_version_id", 0);
        for (Item it : items.values()) {
            for (Version v : it.versions) if (key != null && v.key.equals(key) && (vid == 0 || vid == v.id || vid == v.fileId)) return v;
        }
        throw err("resource_access_denied");
    }

    /** The renderer is not rebuilt: a kind is served only where the stored bytes already are it. */
    static boolean renderable(Version v, String kind) {
        String type = v.kind;
        return "pdf".equals(kind) ? "pdf".equals(type) : kind.startsWith("image") && type != null && type.startsWith("image");
    }

    Map<String, Object> upload(Req r) throws IOException {
        long[] p = presigns.get(r.rest.isEmpty() ? "" : r.rest.get(0));
        if (p == null) throw err("exception_upload_access_denied");
        User u = auth(r);
        if (u.id != p[0]) throw err("exception_upload_access_denied");
        byte[] data = r.files.get("file");
        String name = r.fileNames.get("file");
        if (data == null || name == null || name.isEmpty()) throw err("upload_file_has_error");
        long owner = targetOwner(r, u, p[1]);
        if (spaceUsed(user(owner)) + data.length > user(owner).spaceTotal) throw err("exceed_user_space_limit");
        Item it = p[2] >= 0 ? need(r, u, p[2], "item_upload") : null;
        for (Item x : children(p[1], owner)) if (it == null && !x.folder && x.name.equalsIgnoreCase(name)) it = x;
        if (it == null) {
            checkName(name, p[1], owner, null);
            it = newItem(0, false, name, p[1], owner);
        }
        addVersion(it, data, u.id).name = it.name;
        presigns.remove(r.rest.get(0));
        return itemJson(it, u, r);
    }

    /** The users who hear about a file: its owner and everyone collaborating on a folder above it. */
    Set<Long> audience(Item it) {
        Set<Long> to = new LinkedHashSet<>();
        to.add(it.ownerId);
        for (Item f = it; f != null; f = parent(f)) {
            for (Collab c : collabs.values()) {
                if (c.folderId == f.id && c.accepted == 1) {
                    if (c.userId != 0) to.add(c.userId);
                    if (c.groupId != 0) to.addAll(groupMembers(c.groupId));
                }
            }
        }
        return to;
    }

    Review review(User u, long id, boolean inviterOnly) {
        Review rv = reviews.get(id);
        if (rv == null) throw err("resource_not_found");
        if (rv.inviterId != u.id && (inviterOnly || !rv.reviewers.contains(u.id))) throw err(inviterOnly ? "action_permission_denied" : "resource_access_denied");
        return rv;
    }

    void reviewMessage(Review rv, User actor, long to, String content, boolean voice, boolean invitation) {
        Item first = items.get(rv.items.get(0));
        notify(to, actor.id, "review", "review_" + rv.id, obj("review_id", rv.id, "content", content == null ? "" : content,
                "is_voice", voice, "review_name", rv.name, "reviewer_full_name", actor.name, "is_review_invitation", invitation,
                "review_due_time", String.valueOf(rv.due)), obj("item_count", rv.items.size(),
                "first_item_name", first == null ? "" : first.name, "review_owner_id", rv.inviterId), content);
    }

    Map<String, Object> createComment(Req r, User u, long reviewId) {
        Comment c = new Comment();
        c.voice = r.bool("is_voice");
        c.content = r.str("content") == null ? "" : r.str("content");
        c.reviewId = reviewId;
        Review rv = null;
        Item it = null;
        if (reviewId != 0) {
            rv = review(u, reviewId, false);
            if (rv.complete) throw err("action_validation_error");
        } else {
            it = need(r, u, r.lng("item_id", 0), "item_create_comment");
            c.itemId = it.id;
        }
        if (c.voice) {
            c.voiceData = r.files.get("voice_data");
            c.voiceLength = (int) r.lng("voice_length", 0);
            if (c.voiceData == null || c.voiceData.length == 0) throw err("commend_invalid_voice_data");
        } else if (c.content.trim().isEmpty()) {
            throw err("user_input_validation_error");
        }
        c.id = nextId++;
        c.userId = u.id;
        c.created = now();
        comments.put(c.id, c);
        if (rv != null) {
            Set<Long> to = new LinkedHashSet<>(rv.reviewers);
            to.add(rv.inviterId);
            for (long id : to) reviewMessage(rv, u, id, c.content, c.voice, false);
        } else {
            for (long id : audience(it)) {
                notify(id, u.id, "comment", "file_" + it.id, obj("id", c.id, "content", c.content, "is_voice", c.voice,
                        "user_full_name", u.name, "item_name", it.name), obj("item_count", 1, "first_item_name", it.name), c.content);
            }
        }
        Map<String, Object> m = commentJson(c, u);
        m.putAll(obj("success", true, "filtered_out_message_receivers", new ArrayList<>(), "filtered_out_message_groups", new ArrayList<>()));
        return m;
    }

    Map<String, Object> deleteComment(Req r, boolean review) {
        User u = auth(r);
        Comment c = comments.get(r.id(0));
        if (c == null || (c.reviewId != 0) != review) throw err("resource_not_found");
        boolean mayDelete = c.userId == u.id || (review ? reviews.get(c.reviewId).inviterId == u.id
                : items.containsKey(c.itemId) && items.get(c.itemId).ownerId == u.id);
        if (!mayDelete) throw err("action_permission_denied");
        comments.remove(c.id);
        return ok();
    }

    Raw voice(Req r, boolean review) {
        User u = auth(r);
        Comment c = comments.get(r.id(0));
        if (c == null || !c.voice || (c.reviewId != 0) != review) throw err("resource_not_found");
        if (review) review(u, c.reviewId, false);
        else need(r, u, c.itemId, "item_view");
        return new Raw(c.voiceData, "audio/ogg", null);
    }

    Link currentLink(User u, Item it) {
        Link found = null;
        for (Link l : links.values()) if (l.itemId == it.id && l.creatorId == u.id && !l.deleted) found = l;
        return found;
    }

    Map<String, Object> share(Req r, User u) {
        Item it = need(r, u, r.id(0), "item_share");
        Link l = currentLink(u, it);
        if (l == null) {
            l = new Link();
            l.id = nextId++;
            l.itemId = it.id;
            l.creatorId = u.id;
            l.created = now();
            l.unique = randomHex(10);
            links.put(l.id, l);
        }
        String access = r.str("access") == null ? "public" : r.str("access");
        if (!access.equals("public") && !access.equals("company")) throw err("invalid_request_data");
        long due = parseTime(r.str("due_time"));
        if (due != 0 && due < now()) throw err("share_link_invalid_due_time");
        // a protected link edited without a new password keeps the one it has
        boolean newPassword = r.str("password") != null && !r.str("password").isEmpty();
        if (r.bool("password_protected") && !newPassword && l.password == null) throw err("user_input_validation_error");
        l.access = access;
        l.due = due;
        l.disableDownload = r.bool("disable_download");
        l.password = !r.bool("password_protected") ? null : newPassword ? r.str("password") : l.password;
        return obj("success", true, "id", l.id, "unique_name", l.unique, "customized_page_title", null, "share_link", linkJson(l, u, r));
    }

    /** Opening a link someone shared: checks it and hands out the code that later requests carry. */
    Map<String, Object> openLink(Req r, User u) {
        Link l = links.get(r.id(0));
        if (l == null || l.deleted) throw err("share_link_not_found");
        Item it = items.get(l.itemId);
        if (it == null || gone(it)) throw err("share_link_item_not_found");
        if (l.due != 0 && l.due < now()) throw err("share_link_expired");
        boolean hasAccess = role(u, it) != null;
        if ("company".equals(l.access) && !hasAccess && (u.entId == 0 || user(l.creatorId).entId != u.entId)) throw err("share_link_access_denied");
        if (!hasAccess && l.password != null) {
            if (r.str("password") == null || r.str("password").isEmpty()) throw err("share_link_password_required");
            if (!l.password.equals(r.str("password"))) throw err("share_link_invalid_password");
        }
        l.views++;
        Map<String, Object> m = linkJson(l, u, r);
        m.putAll(obj("has_access_already", hasAccess, "share_link_verification_code", verification(l)));
        return m;
    }

    String groupName(long groupId) {
        if (groups.containsKey(groupId)) return groups.get(groupId).name;
        for (Dept d : depts.values()) if (d.groupId == groupId) return d.name;
        return null;
    }

    /** Invites a user or a group (departments by their group id); returns null when they collaborate already (their role stays as it was). */
    Collab invite(Item f, User inviter, User x, long groupId, String role, String message) {
        checkRole(role);
        if (x != null && x.id == f.ownerId) throw err("cannot_invite_item_owner");
        if (x == null && groupName(groupId) == null) throw err("resource_not_found");
        for (Collab c : collabs.values()) {
            if (c.folderId == f.id && (x != null ? c.userId == x.id : c.groupId == groupId)) return null;
        }
        Collab c = addCollab(f.id, x == null ? 0 : x.id, groupId, inviter.id, role, x == null ? 1 : 0, message);
        User owner = user(f.ownerId);
        Ent oe = ent(owner.entId);
        String groupName = groupName(groupId);
        for (long to : x != null ? Collections.singletonList(x.id) : groupMembers(groupId)) {
            notify(to, inviter.id, "collab", "collab_" + c.id, obj("collab_id", c.id, "item_name", f.name, "sender_name", inviter.name,
                    "invitation_message", message == null ? "" : message, "collab_type", x == null ? "group" : "user",
                    "is_department_folder", "department_main".equals(f.folderType), "owner_enterprise_name", oe == null ? "" : oe.name,
                    "owner_enterprise_id", owner.entId, "user_enterprise_id", user(to).entId, "group_name", groupName == null ? "" : groupName),
                    obj("item_count", 1, "first_item_name", f.name), message);
        }
        return c;
    }
}
