/*
 * Finds the part of a JSON string that holds an entity, or a list of entities, and passes it to
 * JsonUtil to fill by reflection. A parser keeps one flag and one JSON string. The flag sets how
 * many nested objects to step through, and the key for each level comes, in order, from orderKeys
 * in the target class's @PropertyObject. parse ends at a JSONObject and calls JsonUtil.parse,
 * while parseList ends at a JSONArray and calls JsonUtil.fillList. Flags are compared by equality,
 * so they cannot be combined with |.
 */
package com.zalritra.appframework.core.lib.json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    
    /**
     * Leaves the flag at 0, which no case matches, so reset must be called before parse or
     * parseList.
     */
    protected JsonParser() {}
    
    /**
     * 普通JSON字符串
     */
    public final static int FLAG_DEFAULT = 1;
    
    /**<p>
     * json结构为：
     * <pre>{@code 
     * {"key1": 单层{}包裹,
     * }
     * </pre>
     * 注:orderKeys 是串 其长度=1 <br>
     */
    public final static int FLAG_OBJ = 1 << 1;
    
    /**<p>
     * json结构为：
     * <pre>{@code 
     * {"key1": 二层{}包裹的ARRAY,
     * }
     * </pre>
     * 注:orderKeys 是串 其长度=2 <br>
     */
    public final static int FLAG_OBJ_ARRAY = 1 << 2;
    
    /**<p>
     * json结构为：
     * <pre>{@code 
     * {"key1": {"key2": 两层{}包裹
     * }
     * </pre>
     * 注:orderKeys 是串 其长度=2 <br>
     */
    public final static int FLAG_OBJ_OBJ = 1<< 3;
    
    /**<p>
     * json结构为：
     * <pre>{@code 
     * {"key1": {"key2": 二层{}包裹的ARRAY 
     * }
     * </pre>
     * 注:orderKeys 是串 其长度=3 <br>
     */
    public final static int FLAG_OBJ_OBJ_ARRAY = 1 << 4;
    
    /**<p>
     * json结构为：
     * <pre>{@code 
     * {"key1": ARRAY
     * }
     * </pre>
     * 注:orderKeys 是串 其长度=1 <br>
     */
    public final static int FLAG_ARRAY = 1<< 5;
    
    
    /**<p>
     * json结构为：
     * <pre>{@code 
     * {"key1": {"key2": {"key3"： 三层{}包裹的串
     * }}}
     * </pre>
     * 注:orderKeys 是串 其长度=3 <br>
     */
    public final static int FLAG_OBJ_OBJ_OBJ = 1 << 6;
    
    /**<p>
     * json结构为：
     * <pre>{@code 
     * {"key1": {"key2": {"key3"： {"key4"  四层{}包裹的串
     * }}}}
     * </pre>
     * 注:orderKeys 是串 其长度=4 <br>
     */
    public final static int FLAG_OBJ_OBJ_OBJ_OBJ = 1 << 7;
    
    
    

    /**<p>
     * json结构为：
     * <pre>{@code 
     * {"key1": {"key2": {"key3"： 三层{}包裹,最后层为数组
     * }}}
     * </pre>
     * 注:orderKeys 是串 其长度=4 <br>
     */
    public final static int FLAG_OBJ_OBJ_OBJ_ARRAY = 1 << 8;
    
    /**
     * Holds exactly one FLAG_ constant. parse accepts FLAG_DEFAULT and the four all-object chains,
     * and parseList accepts only the four flags ending in ARRAY.
     */
    private int mFlags;
    
    /**
     * Parsed into a new JSONObject on every parse or parseList call, so nothing parsed is kept
     * between calls.
     */
    private String mJson;
    
    
    
    

    public JsonParser(String json) { 
        this(FLAG_DEFAULT,  json);
    }
    
    
    public   JsonParser(int flag, String json) { 
        mFlags = flag;
        mJson = json;
    }
    
    /**
     * Returns this so one parser can be reused for another string and chained directly, e.g.
     * reset(FLAG_OBJ, json).parse(Bean.class).
     */
    public JsonParser reset(int flag, String json) { 
        mFlags = flag;
        mJson = json;
        return this;
    }

    public int getFlags() {
        return mFlags;
    }

    public JsonParser setFlags(int mFlags) {
        this.mFlags = mFlags;
        return this;
    }
    
    public void setJson(String json) {
        mJson = json;
    }

    /**
     * 解析为 {@code List<T>}
     */
    public <T> List<T> parseList(Class<T> clazz ) {
        // Unlike parse, a missing @PropertyObject is fatal here, because every list flag needs at
        // least one key.
        PropertyObject anno = clazz.getAnnotation(PropertyObject.class);
        if(anno == null)throw new RuntimeException(new StringBuilder("caused by the class=")
                .append(clazz.getName()).append("haven't annotation @PropertyObject").toString());
        String[] orderKeys  = anno.orderKeys();
        JSONArray jsonArray = null;
        try {
            // Example for FLAG_OBJ_OBJ_ARRAY with orderKeys {"a","b","c"}:
            // {"a":{"b":{"c":[{..},{..}]}}} gives the two-element array under c. An absent key or
            // a value of the wrong type makes org.json throw JSONException, which is rethrown
            // below with the keys in its message.
            switch (mFlags) {
            case FLAG_ARRAY:
                checkKeys(orderKeys, 1); 
                jsonArray = (new JSONObject(mJson)).getJSONArray(orderKeys[0]);
                break;
            case FLAG_OBJ_ARRAY:
                checkKeys(orderKeys, 2);  
                jsonArray = (new JSONObject(mJson)).getJSONObject(orderKeys[0]).getJSONArray(orderKeys[1]);
                break;
            case FLAG_OBJ_OBJ_ARRAY:
                checkKeys(orderKeys, 3); 
                jsonArray = (new JSONObject(mJson)).getJSONObject(orderKeys[0]).getJSONObject(orderKeys[1]).getJSONArray(orderKeys[2]);
                break;
            case FLAG_OBJ_OBJ_OBJ_ARRAY:
                checkKeys(orderKeys, 4); 
                jsonArray = (new JSONObject(mJson)).getJSONObject(orderKeys[0]).getJSONObject(orderKeys[1]).getJSONObject(orderKeys[2]).getJSONArray(orderKeys[3]);
                break;
            // FLAG_DEFAULT and the object-only flags land here, because a list always needs a
            // named array.
            default:
                throw new RuntimeException("wrong flag="+mFlags);
             
            }
        } catch (JSONException e) { 
            throw new RuntimeException(new StringBuilder("orderKeys = ").append(Arrays.toString(orderKeys))
                    .append(" is wrong ,").append("please check the keys ").toString(),  e);
        }
        // JsonUtil.fillList creates and fills the element objects. An entry it cannot read as an
        // object is skipped, so the list can be shorter than the array.
        List<T> list = new ArrayList<T>();
        JsonUtil.fillList(jsonArray, list, clazz);
        return list;
    }
    
    /**
     * 解析为实体类T
     */
    public <T> T parse(Class<T> clazz) {
        PropertyObject anno = clazz.getAnnotation(PropertyObject.class);
        // A class without @PropertyObject only logs a warning, and orderKeys is then null, which
        // the FLAG_DEFAULT case never reads.
        if(anno == null)
            Logger.w("JsonParser", 
                    new StringBuilder(" Be careful: class=")
                    .append(clazz.getName()).append("haven't annotation @PropertyObject").toString());
        String[] orderKeys  = anno == null ? null : anno.orderKeys();
        JSONObject jsonObj = null;
        try {
            switch (mFlags) {
            // The whole string is the entity's object, so there are no keys to step through.
            case FLAG_DEFAULT:
                jsonObj = new JSONObject(mJson);
                break;
            case FLAG_OBJ:
                checkKeys(orderKeys,1); jsonObj = new JSONObject(mJson).getJSONObject(orderKeys[0]);
                break;
            case FLAG_OBJ_OBJ:
                checkKeys(orderKeys,2); jsonObj = new JSONObject(mJson).getJSONObject(orderKeys[0]).getJSONObject(orderKeys[1]);
                break;
            case FLAG_OBJ_OBJ_OBJ:
                checkKeys(orderKeys,3); jsonObj = new JSONObject(mJson).getJSONObject(orderKeys[0]).getJSONObject(orderKeys[1]).getJSONObject(orderKeys[2]);
                break;
            case FLAG_OBJ_OBJ_OBJ_OBJ:
                checkKeys(orderKeys,4); jsonObj = new JSONObject(mJson).getJSONObject(orderKeys[0]).getJSONObject(orderKeys[1]).getJSONObject(orderKeys[2]).getJSONObject(orderKeys[3]);
                break;
            default:
                throw new RuntimeException("wrong flag="+mFlags);
            }
        } catch (JSONException e) { 
            throw new RuntimeException(e); 
        }
        // Fields of clazz and of its superclasses are filled from jsonObj; JsonUtil.setFieldValues
        // decides how each annotated field is read.
        return JsonUtil.parse(jsonObj, clazz);
    }
    
    private void checkKeys(String[] keys, int len) {
        // The key count must equal the depth the flag implies, e.g. FLAG_OBJ_OBJ with orderKeys
        // {"body"} fails here before any JSON is parsed.
        if(keys.length != len)throw new RuntimeException("the keys.length is wrong or mFlag="+mFlags+" is wrong");
    }
}
