/*
 * Robolectric tests that pin down how JsonParser and JsonUtil treat annotated beans: reading at
 * each nesting flag, dropping non-object list elements, a write-then-read round trip, UTF-8
 * Base64, logging captured by ShadowLog, and the runtime errors for wrong flags, key counts and
 * empty names. The nested classes are the fixtures: Obj1 to Obj4 inherit Item's one field and
 * differ only in how many orderKeys they declare, while Loose and Unnamed each drop or blank an
 * annotation that the others set up.
 */
package com.zalritra.appframework.core.lib.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    public static class Item implements ISubBean {
        /**
         * allowInherit is what lets the Obj subclasses fill n; Base.note, which lacks it, stays
         * null when Bean is parsed.
         */
        @PropertyField(name = "n", token = Token.INT, allowInherit = true)
        public int n;
    }

    @PropertyObject(orderKeys = {"a"}) public static class Obj1 extends Item {}
    @PropertyObject(orderKeys = {"a", "b"}) public static class Obj2 extends Item {}
    @PropertyObject(orderKeys = {"a", "b", "c"}) public static class Obj3 extends Item {}
    @PropertyObject(orderKeys = {"a", "b", "c", "d"}) public static class Obj4 extends Item {}

    public static class Base {
        @PropertyField(name = "id", token = Token.LONG, allowInherit = true)
        public long id;
        /**
         * Without allowInherit this field is expected to stay null on parse, yet toJson still
         * writes it, as an empty string.
         */
        @PropertyField(name = "note")
        public String note;
    }

    /**
     * Bean is parsed with the one-argument constructor straight from a top-level object, so the
     * body key is not needed there.
     */
    @PropertyObject(orderKeys = {"body"})
    public static class Bean extends Base {
        @PropertyField(name = "count", token = Token.INT) public int count;
        @PropertyField(name = "name") public String name;
        @PropertyField(name = "tags", token = Token.STRING_ARRAY) public String[] tags;
        @PropertyField(name = "price", token = Token.DOUBLE) public double price;
        @PropertyField(name = "rate", token = Token.FLOAT) public float rate;
        @PropertyField(name = "on", token = Token.BOOLEAN) public boolean on;
        // With base64 set, the written value differs from the plain text and is expected to read
        // back to it.
        @PropertyField(name = "secret", base64 = true) public String secret;
        @PropertyField(name = "item", nestedClass = Item.class) public Item item;
        @PropertyField(name = "items", nestedClass = Item.class) public List<Item> items;
    }

    /** No @PropertyObject. */
    public static class Loose {
        /**
         * Parsing this class logs a warning under the JsonParser tag; a string in n leaves it 0
         * instead of failing, and negligible lets gone be missing and stay null.
         */
        @PropertyField(name = "n", token = Token.INT) public int n;
        @PropertyField(name = "gone", negligible = true) public String gone;
    }

    public static class Unnamed {
        /**
         * An empty name makes toJson fail with a message containing "name() cannot be empty".
         */
        @PropertyField(name = "") public String s;
    }

    /** {"k1":{"k2":...inner}} */
    private static String wrap(String inner, String... keys) {
        // Wraps from the innermost key outward: with keys a and b, the b pass gives {"b":X} and
        // then the a pass gives {"a":{"b":X}}.
        for (int i = keys.length - 1; i >= 0; i--) inner = "{\"" + keys[i] + "\":" + inner + "}";
        return inner;
    }

    @Test
    public void parsesBeanAtEveryDepth() {
        String json = "{\"id\":7,\"note\":\"kept out\",\"count\":3,\"name\":\"x\",\"tags\":[\"a\",\"b\"],"
                + "\"price\":1.5,\"rate\":2.5,\"on\":true,\"secret\":\"aGVsbG8=\","
                + "\"item\":{\"n\":4},\"items\":[{\"n\":5},{\"n\":6}]}";
        Bean bean = new JsonParser(json).parse(Bean.class);
        assertEquals(7L, bean.id);
        assertNull(bean.note);
        assertEquals(3, bean.count);
        assertEquals("x", bean.name);
        assertArrayEquals(new String[] {"a", "b"}, bean.tags);
        assertEquals(1.5, bean.price, 0);
        assertEquals(2.5f, bean.rate, 0);
        assertTrue(bean.on);
        assertEquals("hello", bean.secret);
        assertEquals(4, bean.item.n);
        assertEquals(2, bean.items.size());
        assertEquals(6, bean.items.get(1).n);

        // Each line wraps {"n":k} in k keys, so n only comes back as k if the parser follows every
        // key down to the object.
        assertEquals(1, new JsonParser(JsonParser.FLAG_OBJ, wrap("{\"n\":1}", "a")).parse(Obj1.class).n);
        assertEquals(2, new JsonParser(JsonParser.FLAG_OBJ_OBJ, wrap("{\"n\":2}", "a", "b")).parse(Obj2.class).n);
        assertEquals(3, new JsonParser(JsonParser.FLAG_OBJ_OBJ_OBJ, wrap("{\"n\":3}", "a", "b", "c"))
                .parse(Obj3.class).n);
        assertEquals(4, new JsonParser(JsonParser.FLAG_OBJ_OBJ_OBJ_OBJ, wrap("{\"n\":4}", "a", "b", "c", "d"))
                .parse(Obj4.class).n);
    }

    @Test
    public void parsesListAtEveryDepthSkippingNonObjects() {
        // The bare 5 is not an object, so each list is expected to keep only the two objects, in
        // their order.
        String array = "[{\"n\":1},5,{\"n\":2}]";
        List<Obj1> l1 = new JsonParser(JsonParser.FLAG_ARRAY, wrap(array, "a")).parseList(Obj1.class);
        assertEquals(2, l1.size());
        assertEquals(2, l1.get(1).n);
        assertEquals(2, new JsonParser(JsonParser.FLAG_OBJ_ARRAY, wrap(array, "a", "b")).parseList(Obj2.class).size());
        assertEquals(2, new JsonParser(JsonParser.FLAG_OBJ_OBJ_ARRAY, wrap(array, "a", "b", "c"))
                .parseList(Obj3.class).size());
        assertEquals(1, new JsonParser(JsonParser.FLAG_OBJ_OBJ_OBJ_ARRAY, wrap(array, "a", "b", "c", "d"))
                .parseList(Obj4.class).get(0).n);
    }

    @Test
    public void writesBeanThatReadsBack() throws Exception {
        Bean bean = new Bean();
        bean.id = 9;
        bean.count = 2;
        bean.secret = "pass word";
        bean.tags = new String[] {"x", "y"};
        bean.item = new Item();
        bean.item.n = 8;
        Item other = new Item();
        other.n = 1;
        bean.items = new ArrayList<Item>(Arrays.asList(bean.item, other));

        JSONObject written = new JSONObject(JsonUtil.toJson(bean));
        // Unset String fields are written as empty strings rather than left out, so name reads
        // back as "" and not as null.
        assertEquals("", written.getString("name"));
        assertEquals("", written.getString("note"));
        assertNotEquals("pass word", written.getString("secret"));

        Bean back = JsonUtil.parse(written, Bean.class);
        assertEquals(9L, back.id);
        assertEquals(2, back.count);
        assertEquals("", back.name);
        assertEquals("pass word", back.secret);
        assertArrayEquals(new String[] {"x", "y"}, back.tags);
        assertEquals(8, back.item.n);
        assertEquals(1, back.items.get(1).n);
    }

    @Test
    public void encodesBase64AsUtf8() {
        assertEquals("5Lit5paH", JsonUtil.encodeBase64("\u4e2d\u6587").trim());
    }

    @Test
    public void logsKeysValuesAndWarnings() throws Exception {
        ShadowLog.clear();
        // Debug is shared static state; the finally block resets it so later tests do not log keys
        // and values.
        JsonUtil.Debug = true;
        try {
            new JsonParser("{\"n\":12}").parse(Loose.class);
        } finally {
            JsonUtil.Debug = false;
        }
        List<String> debug = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JsonUtil")) debug.add(item.msg);
        assertTrue(debug.toString(), debug.contains("[ json ] key = n") && debug.contains("[ json ] value = 12"));
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("JsonParser").get(0).type);

        Bean bean = new Bean();
        // An empty list is written as [] and also logs a warning whose message names put2Array.
        bean.items = new ArrayList<Item>();
        assertEquals("[]", new JSONObject(JsonUtil.toJson(bean)).getJSONArray("items").toString());
        boolean warned = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            warned |= item.type == Log.WARN && item.msg.contains("put2Array");
        assertTrue(warned);
    }

    @Test
    public void failsOnWrongFlagsKeysAndNames() {
        String json = wrap("[{\"n\":1}]", "a");
        // OR-ing two depth flags, pairing an object flag with parseList, and a flag depth that
        // differs from the class's key count are each expected to fail.
        expectFailure(() -> new JsonParser(JsonParser.FLAG_OBJ | JsonParser.FLAG_OBJ_OBJ, json).parse(Obj1.class),
                "wrong flag");
        expectFailure(() -> new JsonParser(JsonParser.FLAG_OBJ, json).parseList(Obj1.class), "wrong flag");
        expectFailure(() -> new JsonParser(JsonParser.FLAG_OBJ_OBJ, json).parse(Obj1.class), "keys.length");
        expectFailure(() -> new JsonParser(JsonParser.FLAG_ARRAY, json).parseList(Item.class), "@PropertyObject");
        expectFailure(() -> new JsonParser("{}").parse(Item.class), "No value for n");
        expectFailure(() -> JsonUtil.toJson(new Unnamed()), "name() cannot be empty");

        Loose loose = new JsonParser("{\"n\":\"x\"}").parse(Loose.class);
        assertEquals(0, loose.n);
        assertNull(loose.gone);
    }

    private static void expectFailure(Runnable call, String message) {
        // fail throws AssertionError, which is not a RuntimeException, so a call that does not
        // throw escapes the catch and fails the test.
        try {
            call.run();
            fail("expected: " + message);
        } catch (RuntimeException e) {
            // The cause is appended because the expected text may sit in a wrapped exception; a
            // null cause only adds the word null.
            String all = e.toString() + e.getCause();
            assertTrue(all, all.contains(message));
        }
    }
}
