/*
 * Stands in for the TCF client framework (org.eclipse.tcf): TCF's JSON marshalling. Message arguments
 * are a sequence of JSON texts, each followed by a zero byte. Strings are UTF-8. Binary data is written
 * as a base64 string; when read, a base64 string stays a String and TCF's raw binary form
 * "(N)" followed by N bytes (used by peers that were told "ZeroCopy") becomes a byte[].
 * Integers are read as Integer, Long or BigInteger (the smallest that holds them), other numbers as
 * Double, arrays as List, objects as Map.
 */
package org.eclipse.tcf.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JSON {

    private JSON() {
    }

    /** A slice of a byte array to be sent as binary data. */
    public static class Binary {
        public final byte[] bytes;
        public final int offs;
        public final int size;

        public Binary(byte[] bytes, int offs, int size) {
            this.bytes = bytes;
            this.offs = offs;
            this.size = size;
        }
    }

    /** Parses zero-terminated JSON texts, e.g. the arguments of a result or an event. */
    public static Object[] parseSequence(byte[] data) throws IOException {
        List<Object> list = new ArrayList<>();
        if (data != null) {
            Reader r = new Reader(data);
            while (r.pos < data.length) {
                list.add(r.readValue());
                r.skipSpace();
                if (r.pos >= data.length || data[r.pos] != 0)
                    throw r.error("missing zero byte after value");
                r.pos++;
            }
        }
        return list.toArray();
    }

    /** Writes each object as JSON text followed by a zero byte; null gives no bytes. */
    public static byte[] toJSONSequence(Object[] objects) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (objects != null) {
            for (Object o : objects) {
                StringBuilder sb = new StringBuilder();
                write(sb, o);
                out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
                out.write(0);
            }
        }
        return out.toByteArray();
    }

    /** @return the bytes of binary data as read: a byte[] or a base64 string. */
    public static byte[] toByteArray(Object o) {
        if (o == null)
            return null;
        if (o instanceof byte[])
            return (byte[]) o;
        return Base64.getDecoder().decode((String) o);
    }

    private static void write(StringBuilder sb, Object o) throws IOException {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Boolean || o instanceof Integer || o instanceof Long || o instanceof Short
                || o instanceof Byte || o instanceof BigInteger) {
            sb.append(o);
        } else if (o instanceof Number) {
            double d = ((Number) o).doubleValue();
            sb.append(Double.isFinite(d) ? o.toString() : "null");
        } else if (o instanceof String || o instanceof Character) {
            writeString(sb, o.toString());
        } else if (o instanceof Binary) {
            Binary b = (Binary) o;
            byte[] slice = new byte[b.size];
            System.arraycopy(b.bytes, b.offs, slice, 0, b.size);
            writeString(sb, Base64.getEncoder().encodeToString(slice));
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first)
                    sb.append(',');
                first = false;
                writeString(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object e : (Collection<?>) o) {
                if (!first)
                    sb.append(',');
                first = false;
                write(sb, e);
            }
            sb.append(']');
        } else if (o.getClass().isArray()) {
            sb.append('[');
            for (int i = 0; i < Array.getLength(o); i++) {
                if (i > 0)
                    sb.append(',');
                write(sb, Array.get(o, i));
            }
            sb.append(']');
        } else {
            throw new IOException("JSON: cannot write an object of " + o.getClass());
        }
    }

    private static void writeString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '"': sb.append("\\\""); break;
            case '\\': sb.append("\\\\"); break;
            case '\n': sb.append("\\n"); break;
            case '\r': sb.append("\\r"); break;
            case '\t': sb.append("\\t"); break;
            case '\b': sb.append("\\b"); break;
            case '\f': sb.append("\\f"); break;
            default:
                if (c < 0x20)
                    sb.append(String.format("\\u%04x", (int) c));
                else
                    sb.append(c);
            }
        }
        sb.append('"');
    }

    private static class Reader {
        final byte[] buf;
        int pos;

        Reader(byte[] buf) {
            this.buf = buf;
        }

        IOException error(String msg) {
            return new IOException("JSON syntax error at " + pos + ": " + msg);
        }

        void skipSpace() {
            while (pos < buf.length && (buf[pos] == ' ' || buf[pos] == '\t' || buf[pos] == '\r' || buf[pos] == '\n'))
                pos++;
        }

        int next() throws IOException {
            if (pos >= buf.length)
                throw error("unexpected end of data");
            return buf[pos++] & 0xff;
        }

        void expect(String word) throws IOException {
            for (int i = 0; i < word.length(); i++)
                if (next() != word.charAt(i))
                    throw error("expected " + word);
        }

        Object readValue() throws IOException {
            skipSpace();
            if (pos >= buf.length)
                throw error("missing value");
            int c = buf[pos] & 0xff;
            switch (c) {
            case '"':
                return readString();
            case '{': {
                pos++;
                Map<String, Object> map = new LinkedHashMap<>();
                skipSpace();
                if (pos < buf.length && buf[pos] == '}') {
                    pos++;
                    return map;
                }
                while (true) {
                    skipSpace();
                    if (pos >= buf.length || buf[pos] != '"')
                        throw error("object member name expected");
                    String key = readString();
                    skipSpace();
                    if (next() != ':')
                        throw error("':' expected");
                    map.put(key, readValue());
                    skipSpace();
                    int d = next();
                    if (d == '}')
                        return map;
                    if (d != ',')
                        throw error("',' or '}' expected");
                }
            }
            case '[': {
                pos++;
                List<Object> list = new ArrayList<>();
                skipSpace();
                if (pos < buf.length && buf[pos] == ']') {
                    pos++;
                    return list;
                }
                while (true) {
                    list.add(readValue());
                    skipSpace();
                    int d = next();
                    if (d == ']')
                        return list;
                    if (d != ',')
                        throw error("',' or ']' expected");
                }
            }
            case '(': {
                pos++;
                int size = 0;
                int d;
                while ((d = next()) != ')') {
                    if (d < '0' || d > '9')
                        throw error("binary data size expected");
                    size = size * 10 + (d - '0');
                }
                if (pos + size > buf.length)
                    throw error("binary data is cut short");
                byte[] data = new byte[size];
                System.arraycopy(buf, pos, data, 0, size);
                pos += size;
                return data;
            }
            case 't':
                expect("true");
                return Boolean.TRUE;
            case 'f':
                expect("false");
                return Boolean.FALSE;
            case 'n':
                expect("null");
                return null;
            default:
                if (c == '-' || (c >= '0' && c <= '9'))
                    return readNumber();
                throw error("unexpected character '" + (char) c + "'");
            }
        }

        Object readNumber() throws IOException {
            int start = pos;
            boolean integer = true;
            while (pos < buf.length) {
                int c = buf[pos] & 0xff;
                if (c == '.' || c == 'e' || c == 'E')
                    integer = false;
                else if (!(c == '-' || c == '+' || (c >= '0' && c <= '9')))
                    break;
                pos++;
            }
            String text = new String(buf, start, pos - start, StandardCharsets.US_ASCII);
            try {
                if (!integer)
                    return Double.valueOf(text);
                BigInteger n = new BigInteger(text);
                if (n.bitLength() < 32)
                    return n.intValue();
                if (n.bitLength() < 64)
                    return n.longValue();
                return n;
            } catch (NumberFormatException e) {
                throw error("bad number " + text);
            }
        }

        String readString() throws IOException {
            pos++; // opening quote
            StringBuilder sb = new StringBuilder();
            while (true) {
                int start = pos;
                while (pos < buf.length && buf[pos] != '"' && buf[pos] != '\\')
                    pos++;
                sb.append(new String(buf, start, pos - start, StandardCharsets.UTF_8));
                int c = next();
                if (c == '"')
                    return sb.toString();
                c = next();
                switch (c) {
                case '"': sb.append('"'); break;
                case '\\': sb.append('\\'); break;
                case '/': sb.append('/'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u': {
                    if (pos + 4 > buf.length)
                        throw error("bad \\u escape");
                    String hex = new String(buf, pos, 4, StandardCharsets.US_ASCII);
                    pos += 4;
                    try {
                        sb.append((char) Integer.parseInt(hex, 16));
                    } catch (NumberFormatException e) {
                        throw error("bad \\u escape");
                    }
                    break;
                }
                default:
                    throw error("bad escape");
                }
            }
        }
    }
}
