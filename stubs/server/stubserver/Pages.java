package stubserver;

import stubserver.Cloud.User;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Raw;
import stubserver.StubServer.Req;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The mobile web pages the app opens in its WebView (log in, register, edit e-mail, edit phone):
 * plain forms that post back here; the answer page hands the resulting JSON to the page's JS
 * bridge "fangcloud" (onJsonLoaded). Also draws the enterprise's plain PNG materials.
 */
final class Pages {
    private final Cloud cloud;

    Pages(Cloud cloud) {
        this.cloud = cloud;
    }

    Raw login(Req r) {
        String error = null;
        if ("POST".equals(r.method)) {
            try {
                return bridge("Signed in", cloud.login(r.str("login"), r.str("password"), false));
            } catch (ApiError e) {
                error = e.error;
            }
        }
        return form("Sign in", error, "", field("login", "Account", "text", r.str("login")) + field("password", "Password", "password", null));
    }

    Raw register(Req r) throws IOException {
        String error = null;
        if ("POST".equals(r.method)) {
            String email = r.str("email"), name = r.str("name"), password = r.str("password");
            if (email == null || !email.matches(Cloud.EMAIL)) error = "invalid_email";
            else if (cloud.findLogin(email) != null) error = "user_registered";
            else if (name == null || name.trim().isEmpty()) error = "invalid_user_name";
            else if (password == null || password.length() < 6) error = "invalid_password";
            else {
                User u = new User();
                u.id = cloud.nextId++;
                u.email = email;
                u.name = name.trim();
                u.password = password;
                u.spaceTotal = 5L << 30;
                cloud.users.put(u.id, u);
                return bridge("Registered", cloud.session(u));
            }
        }
        return form("Register", error, "", field("email", "E-mail", "email", r.str("email")) + field("name", "Name", "text", r.str("name"))
                + field("password", "Password", "password", null));
    }

    /** Edit e-mail or phone: the first load carries Auth-Token, the form carries it on. */
    Raw edit(Req r, String what) {
        String token = "POST".equals(r.method) ? r.str("token") : r.header("Auth-Token");
        User u = cloud.authToken(token);
        String error = null;
        if ("POST".equals(r.method)) {
            String value = r.str(what) == null ? "" : r.str(what).trim();
            if ("email".equals(what) && !value.matches(Cloud.EMAIL)) error = "invalid_email";
            else if ("phone".equals(what) && !value.matches("\\+?\\d{6,20}")) error = "incorrect_mobile_number";
            else if (cloud.findLogin(value) != null && cloud.findLogin(value) != u) error = "user_registered";
            else {
                if ("email".equals(what)) u.email = value;
                else u.phone = value;
                return bridge("Saved", cloud.userJson(u, u, true));
            }
        }
        String current = r.str(what) != null ? r.str(what) : "email".equals(what) ? u.email : u.phone;
        return form("email".equals(what) ? "Edit e-mail" : "Edit phone", error,
                "<input type=\"hidden\" name=\"token\" value=\"" + esc(token) + "\">",
                field(what, "email".equals(what) ? "E-mail" : "Phone", "email".equals(what) ? "email" : "tel", current));
    }

    private static String field(String name, String label, String type, String value) {
        return "<p><label>" + label + "<br><input name=\"" + name + "\" type=\"" + type + "\" value=\"" + esc(value) + "\"></label></p>";
    }

    private static Raw form(String title, String error, String hidden, String fields) {
        return html(title, (error == null ? "" : "<p class=\"error\" id=\"error\">" + esc(error) + "</p>")
                + "<form method=\"post\">" + hidden + fields + "<p><button type=\"submit\">" + title + "</button></p></form>");
    }

    private static Raw bridge(String title, Map<String, Object> result) {
        String json = Json.write(result);
        return html(title, "<pre id=\"result\">" + esc(json) + "</pre><script>if (window.fangcloud) window.fangcloud.onJsonLoaded("
                + Json.write(json) + ");</script>");
    }

    private static Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
        return new Raw(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8", null);
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A 64x64 PNG of one colour picked from the text. */
    static byte[] png(String text) throws IOException {
        int rgb = text.hashCode() & 0x7f7f7f | 0x404040, size = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        new DataOutputStream(ihdr).write(new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(d, "IHDR", ihdr.toByteArray());
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
