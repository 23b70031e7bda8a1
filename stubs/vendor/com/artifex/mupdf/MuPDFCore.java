/*
 * Stand-in for MuPDF's MuPDFCore. The renderer is not rebuilt: this core reads the PDF file to
 * count its page objects (also those in compressed object streams) and to check a user password
 * with the standard security handler of the PDF specification, revisions 2 to 4 (MD5 and RC4;
 * later revisions are not supported). A file is encrypted when its trailer has /Encrypt; it needs
 * a password when neither the empty password nor the given key opens it. Pages are not drawn.
 */
package com.artifex.mupdf;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads and holds the whole file from the constructor on, so page count and password state come
 * from its text alone; unlike MuPDF, nothing is parsed into a document, so no page can be drawn,
 * changed or saved.
 */
public class MuPDFCore {
    /**
     * Password padding of the standard security handler.
     */
    private static final byte[] PAD = {
            0x28, (byte) 0xBF, 0x4E, 0x5E, 0x4E, 0x75, (byte) 0x8A, 0x41, 0x64, 0x00, 0x4E, 0x56, (byte) 0xFF, (byte) 0xFA, 0x01, 0x08,
            0x2E, 0x2E, 0x00, (byte) 0xB6, (byte) 0xD0, 0x68, 0x3E, (byte) 0x80, 0x2F, 0x0C, (byte) 0xA9, (byte) 0xFE, 0x64, 0x53, 0x69, 0x7A};
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern OBJECT_STREAM = Pattern.compile("/Type\\s*/ObjStm");
    private static final Pattern ENCRYPT = Pattern.compile("/Encrypt\\s*(?:(\\d+)\\s+(\\d+)\\s+R|<<)");
    private final String path;
    /**
     * The file's bytes, one char each.
     */
    private String text;
    private final int pageCount;
    private boolean authenticated;

    public MuPDFCore(Context context, String path, String key) throws IOException {
        this.path = path;
        InputStream in = new FileInputStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        text = out.toString("ISO-8859-1");
        if (!text.startsWith("%PDF-")) {
            throw new IOException("not a PDF file: " + path);
        }
        pageCount = countPageObjects();
        authenticated = checkPassword("") || (key != null && checkPassword(key));
    }

    public int countPages() {
        return pageCount;
    }

    public boolean needsPassword() {
        return !authenticated;
    }

    /**
     * Only the user password is tried here, while MuPDF also accepts the owner password, so a
     * file's owner password leaves this core unauthenticated.
     */
    public boolean authenticatePassword(String password) {
        authenticated = checkPassword(password);
        return authenticated;
    }

    public String getFileName() {
        return new File(path).getName();
    }

    /**
     * Nothing edits the document here.
     */
    public boolean hasChanges() {
        return false;
    }

    public void stopAlerts() {
    }

    /**
     * Nothing is written in this stub, unlike MuPDF, where save writes the document's changes back
     * to its file.
     */
    public void save() {
    }

    public void onDestroy() {
        text = null;
    }

    /**
     * Pages are counted from every object typed /Page in the raw text and in object streams that
     * inflate as plain deflate data. Objects outside the page tree therefore count too, and object
     * streams with other filters are skipped. MuPDF takes the count from the page tree.
     */
    private int countPageObjects() {
        int count = count(PAGE, text);
        Matcher objectStream = OBJECT_STREAM.matcher(text);
        while (objectStream.find()) {
            int start = text.indexOf("stream", objectStream.end());
            int end = start < 0 ? -1 : text.indexOf("endstream", start);
            if (end < 0) {
                continue;
            }
            start += 6;
            if (text.charAt(start) == '\r') {
                start++;
            }
            if (text.charAt(start) == '\n') {
                start++;
            }
            Inflater inflater = new Inflater();
            inflater.setInput(text.substring(start, end).getBytes(latin1()));
            ByteArrayOutputStream inflated = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            try {
                int n;
                while (!inflater.finished() && (n = inflater.inflate(buffer)) > 0) {
                    inflated.write(buffer, 0, n);
                }
                count += count(PAGE, new String(inflated.toByteArray(), latin1()));
            } catch (DataFormatException e) {
                // not a deflated stream (or encrypted): its pages cannot be seen
            } finally {
                inflater.end();
            }
        }
        return count;
    }

    /**
     * True when the file is not encrypted or the password is its user password.
     */
    private boolean checkPassword(String password) {
        Matcher encrypt = lastMatch(ENCRYPT, text);
        if (encrypt == null) {
            return true;
        }
        // The encryption dictionary: its object, or the trailer it is written in.
        boolean indirect = encrypt.group(1) != null;
        int dictStart = encrypt.end();
        if (indirect) {
            Matcher object = Pattern.compile("(?<!\\d)" + encrypt.group(1) + "\\s+" + encrypt.group(2) + "\\s+obj").matcher(text);
            dictStart = object.find() ? object.end() : -1;
        }
        if (dictStart < 0) {
            return false;
        }
        int dictEnd = text.indexOf(indirect ? "endobj" : "startxref", dictStart);
        String dict = text.substring(dictStart, dictEnd < 0 ? text.length() : dictEnd);
        int revision = (int) number(dict, "/R");
        byte[] owner = string(dict, "/O");
        byte[] user = string(dict, "/U");
        Matcher idMatch = lastMatch(Pattern.compile("/ID\\s*\\["), text);
        byte[] id = idMatch == null ? new byte[0] : parseString(text, idMatch.end());
        // A file whose /R lies outside 2 to 4 makes every password fail here, so it always reports
        // needing one, where MuPDF would also open the later revisions.
        if (revision < 2 || revision > 4 || owner == null || user == null || id == null) {
            return false;
        }
        int length = revision == 2 ? 5 : (int) Math.max(number(dict, "/Length"), 40) / 8;
        int permissions = (int) number(dict, "/P");
        boolean plainMetadata = Pattern.compile("/EncryptMetadata\\s*false").matcher(dict).find();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] padded = Arrays.copyOf(password.getBytes(latin1()), 32);
            int used = Math.min(password.length(), 32);
            System.arraycopy(PAD, 0, padded, used, 32 - used);
            md5.update(padded);
            md5.update(owner, 0, Math.min(owner.length, 32));
            md5.update(new byte[]{(byte) permissions, (byte) (permissions >> 8), (byte) (permissions >> 16), (byte) (permissions >> 24)});
            md5.update(id);
            if (revision == 4 && plainMetadata) {
                md5.update(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
            }
            byte[] key = Arrays.copyOf(md5.digest(), length);
            if (revision == 2) {
                return user.length >= 32 && Arrays.equals(rc4(key, PAD), Arrays.copyOf(user, 32));
            }
            for (int i = 0; i < 50; i++) {
                key = Arrays.copyOf(md5.digest(key), length);
            }
            md5.update(PAD);
            byte[] check = rc4(key, md5.digest(id));
            for (int i = 1; i <= 19; i++) {
                byte[] stepKey = new byte[length];
                for (int j = 0; j < length; j++) {
                    stepKey[j] = (byte) (key[j] ^ i);
                }
                check = rc4(stepKey, check);
            }
            return user.length >= 16 && Arrays.equals(check, Arrays.copyOf(user, 16));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] rc4(byte[] key, byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }

    private static int count(Pattern pattern, String s) {
        int count = 0;
        for (Matcher m = pattern.matcher(s); m.find(); ) {
            count++;
        }
        return count;
    }

    private static Matcher lastMatch(Pattern pattern, String s) {
        Matcher m = pattern.matcher(s);
        int at = -1;
        while (m.find()) {
            at = m.start();
        }
        return at >= 0 && m.find(at) ? m : null;
    }

    /**
     * The number after the dictionary key, 0 when absent.
     */
    private static long number(String dict, String key) {
        Matcher m = Pattern.compile(Pattern.quote(key) + "(?![A-Za-z])\\s*(-?\\d+)").matcher(dict);
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    private static byte[] string(String dict, String key) {
        Matcher m = Pattern.compile(Pattern.quote(key) + "(?![A-Za-z])\\s*").matcher(dict);
        return m.find() ? parseString(dict, m.end()) : null;
    }

    /**
     * A literal "(...)" or hex "<...>" string starting at (or after blanks from) at; null if none.
     */
    private static byte[] parseString(String s, int at) {
        while (at < s.length() && Character.isWhitespace(s.charAt(at))) {
            at++;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (at < s.length() && s.charAt(at) == '<') {
            StringBuilder hex = new StringBuilder();
            for (int i = at + 1; i < s.length() && s.charAt(i) != '>'; i++) {
                if (Character.digit(s.charAt(i), 16) >= 0) {
                    hex.append(s.charAt(i));
                }
            }
            if (hex.length() % 2 == 1) {
                hex.append('0');
            }
            for (int i = 0; i < hex.length(); i += 2) {
                out.write(Integer.parseInt(hex.substring(i, i + 2), 16));
            }
            return out.toByteArray();
        }
        if (at >= s.length() || s.charAt(at) != '(') {
            return null;
        }
        int depth = 1;
        for (int i = at + 1; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char e = s.charAt(++i);
                int octal = Character.digit(e, 8);
                if (octal >= 0) {
                    int value = octal;
                    for (int k = 0; k < 2 && i + 1 < s.length() && Character.digit(s.charAt(i + 1), 8) >= 0; k++) {
                        value = value * 8 + Character.digit(s.charAt(++i), 8);
                    }
                    out.write(value);
                } else if (e == '\r' || e == '\n') {
                    if (e == '\r' && i + 1 < s.length() && s.charAt(i + 1) == '\n') {
                        i++;
                    }
                } else {
                    int index = "nrtbf".indexOf(e);
                    out.write(index >= 0 ? "\n\r\t\b\f".charAt(index) : e);
                }
                continue;
            }
            if (c == '(') {
                depth++;
            } else if (c == ')' && --depth == 0) {
                return out.toByteArray();
            }
            out.write(c);
        }
        return null;
    }

    private static java.nio.charset.Charset latin1() {
        return java.nio.charset.Charset.forName("ISO-8859-1");
    }
}
