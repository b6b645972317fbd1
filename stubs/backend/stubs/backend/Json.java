// Stand-in for the app's backend (tests and the local start command): a minimal JSON reader/writer
// plus the request/answer signing (sorted "*"-joined parameter string, HMAC-SHA512 with the shop secret).
package stubs.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * JSON values are Map (LinkedHashMap, objects), List (arrays), String, Long, Double, Boolean and
 * {@link #NULL}. Integral numbers are read as Long, others as Double, as the client's JSON library does.
 */
public final class Json {
    /** JSON null inside objects and arrays. */
    public static final Object NULL = new Object() {
        @Override
        public String toString() {
            return "null";
        }
    };

    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    public static Object parse(String text) {
        Json p = new Json(text);
        p.ws();
        Object v = p.value();
        p.ws();
        if (p.i != p.s.length()) {
            throw p.err("trailing text");
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> parseObject(String text) {
        Object v = parse(text);
        if (!(v instanceof Map)) {
            throw new IllegalArgumentException("not a JSON object");
        }
        return (Map<String, Object>) v;
    }

    private IllegalArgumentException err(String what) {
        return new IllegalArgumentException("JSON: " + what + " at " + i);
    }

    private void ws() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
    }

    private Object value() {
        if (i >= s.length()) {
            throw err("unexpected end");
        }
        char c = s.charAt(i);
        switch (c) {
            case '{': {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (peek('}')) {
                    return m;
                }
                do {
                    ws();
                    if (i >= s.length() || s.charAt(i) != '"') {
                        throw err("key expected");
                    }
                    String k = string();
                    ws();
                    expect(':');
                    ws();
                    m.put(k, value());
                    ws();
                } while (peek(','));
                expect('}');
                return m;
            }
            case '[': {
                i++;
                List<Object> l = new ArrayList<>();
                ws();
                if (peek(']')) {
                    return l;
                }
                do {
                    ws();
                    l.add(value());
                    ws();
                } while (peek(','));
                expect(']');
                return l;
            }
            case '"':
                return string();
            default:
                if (s.startsWith("true", i)) {
                    i += 4;
                    return Boolean.TRUE;
                }
                if (s.startsWith("false", i)) {
                    i += 5;
                    return Boolean.FALSE;
                }
                if (s.startsWith("null", i)) {
                    i += 4;
                    return NULL;
                }
                return number();
        }
    }

    private boolean peek(char c) {
        if (i < s.length() && s.charAt(i) == c) {
            i++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!peek(c)) {
            throw err("'" + c + "' expected");
        }
    }

    private String string() {
        i++;
        StringBuilder b = new StringBuilder();
        while (true) {
            if (i >= s.length()) {
                throw err("unterminated string");
            }
            char c = s.charAt(i++);
            if (c == '"') {
                return b.toString();
            }
            if (c != '\\') {
                // Control characters below U+0020 are kept here as they appear in the string,
                // while JSON requires them to be escaped and a conforming parser rejects them raw.
                b.append(c);
                continue;
            }
            char e = s.charAt(i++);
            switch (e) {
                case 'n': b.append('\n'); break;
                case 't': b.append('\t'); break;
                case 'r': b.append('\r'); break;
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                case 'u':
                    b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                    break;
                default: b.append(e);
            }
        }
    }

    private Object number() {
        int start = i;
        // The scan takes any run of sign, digit, point and exponent characters, so this stub reads
        // "+5" as 5 and "007" as 7. JSON forbids a leading plus and leading zeros, and a
        // conforming parser rejects both.
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
            i++;
        }
        String t = s.substring(start, i);
        if (t.isEmpty()) {
            throw err("value expected");
        }
        if (t.indexOf('.') < 0 && t.indexOf('e') < 0 && t.indexOf('E') < 0) {
            try {
                return Long.parseLong(t);
            } catch (NumberFormatException ignored) {
                // too long for a long: fall through to double
            }
        }
        return Double.parseDouble(t);
    }

    // ---- writing

    public static String write(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString();
    }

    private static void write(StringBuilder b, Object v) {
        if (v == null || v == NULL) {
            b.append("null");
        } else if (v instanceof Map) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) {
                    b.append(',');
                }
                first = false;
                quote(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
            }
            b.append('}');
        } else if (v instanceof List) {
            b.append('[');
            boolean first = true;
            for (Object o : (List<?>) v) {
                if (!first) {
                    b.append(',');
                }
                first = false;
                write(b, o);
            }
            b.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else {
            quote(b, v.toString());
        }
    }

    private static void quote(StringBuilder b, String str) {
        b.append('"');
        for (int k = 0; k < str.length(); k++) {
            char c = str.charAt(k);
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
            }
        }
        b.append('"');
    }

    // ---- signing

    /**
     * The parameter string of an object: keys sorted, "hash" and "rp-api-"/"iq-api-" keys skipped,
     * nested objects and arrays of objects flattened, parts joined with "*".
     * With doubles=true, integral numbers are written as the client's double would be ("12.0").
     */
    public static String paramString(Map<?, ?> obj, boolean doubles) {
        List<String> keys = new ArrayList<>();
        for (Object k : obj.keySet()) {
            keys.add(String.valueOf(k));
        }
        Collections.sort(keys);
        List<String> parts = new ArrayList<>();
        for (String k : keys) {
            if ("hash".equals(k) || k.startsWith("rp-api-") || k.startsWith("iq-api-")) {
                continue;
            }
            Object v = obj.get(k);
            if (v instanceof Map) {
                parts.add(paramString((Map<?, ?>) v, doubles));
            } else if (v instanceof List && onlyObjects((List<?>) v)) {
                for (Object e : (List<?>) v) {
                    parts.add(paramString((Map<?, ?>) e, doubles));
                }
            } else if (v instanceof List) {
                parts.add(k + "=" + arrayString((List<?>) v, doubles));
            } else {
                parts.add(k + "=" + scalar(v, doubles));
            }
        }
        return String.join("*", parts);
    }

    private static boolean onlyObjects(List<?> l) {
        if (l.isEmpty()) {
            return false;
        }
        for (Object o : l) {
            if (!(o instanceof Map)) {
                return false;
            }
        }
        return true;
    }

    private static String arrayString(List<?> l, boolean doubles) {
        List<String> parts = new ArrayList<>();
        for (Object o : l) {
            parts.add(o instanceof Map ? paramString((Map<?, ?>) o, doubles)
                    : o instanceof List ? arrayString((List<?>) o, doubles) : scalar(o, doubles));
        }
        return String.join(",", parts);
    }

    private static String scalar(Object v, boolean doubles) {
        if (v == null || v == NULL) {
            return "null";
        }
        if (doubles && v instanceof Long) {
            return Double.toString(((Long) v).doubleValue());
        }
        return v.toString();
    }

    /** Lower-case hex HMAC-SHA512 of the trimmed parameter string, keyed with the secret. */
    public static String sign(Map<?, ?> obj, String secret) {
        return hmac("HmacSHA512", secret, paramString(obj, false).trim());
    }

    /**
     * True when the object's "hash" matches. The client signs its in-memory values; a whole-number
     * double it holds goes over the wire as "12" but was signed as "12.0", so that form is tried too.
     */
    public static boolean verify(Map<?, ?> obj, String secret) {
        Object h = obj.get("hash");
        if (!(h instanceof String)) {
            return false;
        }
        String hash = (String) h;
        return hash.equalsIgnoreCase(sign(obj, secret))
                || hash.equalsIgnoreCase(hmac("HmacSHA512", secret, paramString(obj, true).trim()));
    }

    public static String hmac(String algorithm, String key, String data) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
            return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) {
            b.append(String.format("%02x", x & 0xff));
        }
        return b.toString();
    }

    // ---- small builders for answers

    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) {
            m.put((String) kv[k], kv[k + 1]);
        }
        return m;
    }

    public static List<Object> arr(Object... items) {
        List<Object> l = new ArrayList<>();
        Collections.addAll(l, items);
        return l;
    }
}
