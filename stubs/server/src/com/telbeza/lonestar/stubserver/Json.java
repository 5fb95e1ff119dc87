package com.telbeza.lonestar.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** JSON for the stand-in vendor server, JDK only: objects are Maps, arrays Lists, numbers Long or Double. */
final class Json {

    private final String mText;
    private int mPos;

    private Json(String text) {
        mText = text;
    }

    /** IllegalArgumentException when the text is not JSON. */
    static Object parse(String text) {
        Json json = new Json(text);
        Object value = json.value();
        json.expect(-1);
        return value;
    }

    static String write(Object value) {
        StringBuilder out = new StringBuilder();
        if (value instanceof Map || value instanceof List) {
            boolean isMap = value instanceof Map;
            for (Object item : isMap ? ((Map<?, ?>) value).entrySet() : (List<?>) value) {
                out.append(out.length() == 0 ? "" : ",").append(isMap ? write(String.valueOf(((Map.Entry<?, ?>) item).getKey()))
                        + ":" + write(((Map.Entry<?, ?>) item).getValue()) : write(item));
            }
            return (isMap ? "{" : "[") + out + (isMap ? "}" : "]");
        }
        if (!(value instanceof String)) {
            return String.valueOf(value); // numbers, booleans and null
        }
        for (char c : ((String) value).toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return "\"" + out + "\"";
    }

    private int skip() {
        while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
            mPos++;
        }
        return mPos < mText.length() ? mText.charAt(mPos) : -1;
    }

    private void expect(int c) {
        if (skip() != c) {
            throw new IllegalArgumentException("Not JSON at " + mPos);
        }
        mPos++;
    }

    private Object value() {
        int c = skip();
        if (c == '{' || c == '[') {
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            int close = c == '{' ? '}' : ']';
            mPos++;
            boolean more = skip() != close;
            while (more) {
                if (c == '[') {
                    list.add(value());
                } else {
                    String key = (String) value();
                    expect(':');
                    map.put(key, value());
                }
                more = skip() == ',';
                expect(more ? ',' : close);
            }
            if (list.isEmpty() && map.isEmpty()) {
                expect(close);
            }
            return c == '{' ? map : list;
        }
        if (c == '"') {
            StringBuilder out = new StringBuilder();
            for (char next = mText.charAt(++mPos); next != '"'; next = mText.charAt(++mPos)) {
                if (next == '\\') {
                    next = mText.charAt(++mPos);
                    if (next == 'u') {
                        next = (char) Integer.parseInt(mText.substring(mPos + 1, mPos + 5), 16);
                        mPos += 4;
                    } else if ("bfnrt".indexOf(next) >= 0) {
                        next = "\b\f\n\r\t".charAt("bfnrt".indexOf(next));
                    }
                }
                out.append(next);
            }
            mPos++;
            return out.toString();
        }
        int start = mPos;
        while (Character.isLetterOrDigit(peek()) || "+-.".indexOf(peek()) >= 0) {
            mPos++;
        }
        String word = mText.substring(start, mPos);
        if (word.equals("true") || word.equals("false") || word.equals("null")) {
            return word.equals("null") ? null : Boolean.valueOf(word);
        }
        return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
    }

    private char peek() {
        return mPos < mText.length() ? mText.charAt(mPos) : ' ';
    }
}
