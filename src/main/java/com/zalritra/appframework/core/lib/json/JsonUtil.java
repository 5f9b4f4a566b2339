/*
 * Maps between JSON and Java objects by reflection, guided by @PropertyField on each field.
 * Writing runs from toJson to put2Json for each class in the hierarchy, and uses put2JsonArray for
 * lists of nested entities. Reading runs from parse or fillList to setFieldValues for each class,
 * which recurses into parse or fillList for nested entities. A field counts as nested only when
 * its nestedClass is a real ISubBean implementation; any other field is written as text and read
 * back according to its token. The negligible flag turns a JSONException on a field into a silent
 * skip.
 */
package com.zalritra.appframework.core.lib.json;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @Description: 解析一个JSONObject为一个实体类对象 使用的是一种注解反射的方法 反射到实体类对应的JSON Key<br>
 * 
 * <h2>Demo</h2>
 *
 * <h4>反射转换的对象实体:(若有子实体对象，其类型必须要注明)<h4>
 * <pre> {@code
 *
@PropertyObject(orderKeys = {"body"})
public class ThirdRequestBean { 

    @PropertyField(name = "third_order_num")
    private String thrdOrderNo;
    @PropertyField(name = "business_type")
    private int businesstype;
    @PropertyField(name = "user_request")
    private String userrequest;
    @PropertyField(name = "automatic_execution")
    private int automticexe;
    @PropertyField(name = "user_request_desc")
    private String userrequestdescription;
    @PropertyField(name = "billing_way")
    private int  billingway;
}
 *
 *
 *
 * }</pre>
 *
 * <h4>json字符串解析：<h4>
 *
 * <pre>{@code 
 *  
ThirdRequestBean bean = new JsonParser(JsonParser.FLAG_OBJ, json)
           .parse(ThirdRequestBean.class);
String str = JsonUtil.toJson(bean);
 * }   
 * </pre>
 *
 */
public class JsonUtil {
    /**
     * Charset that encodeBase64(String) uses both to get the input bytes and to turn the encoded
     * bytes back into text.
     */
    public final static String DEFAULT_CHARSET = "utf-8";
    /**
     * 根据类生成一个默认的实体对象<br>
     * 主要是为了生成一个需要赋值的对象
     */
    public static <T> T newObject(Class<T> clazz) {
        try {
            // Needs an accessible no-argument constructor, and any reflective failure is rethrown
            // unchecked.
            return clazz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e); 
        }
    }
    

    /**
     * 将实体类依据注解{@link PropertyField}转换为一个json串
     * 
     * @param obj 需要被转化为串的实体对象
     * @return 转化的到的json串
     */
    public static String toJson(Object obj) {
        JSONObject jobj = new JSONObject();
        // Starts with the runtime class and then visits each superclass below Object; a superclass
        // field with the same name as a subclass field overwrites that key, since JSONObject.put
        // replaces an existing value.
        Class<?> current = obj.getClass();
        put2Json(obj, jobj, current);
        while ((current = current.getSuperclass()) != null
                && current != Object.class) {
            put2Json(obj, jobj, current);
        }
        return jobj.toString();
    }
    
    /**
     * 依据注解把对象obj在clazz中声明的字段写入jobj
     */
    public static void put2Json(Object obj, JSONObject jobj, Class<?> clazz) {
        // getDeclaredFields returns only this class's own fields, and the loop walks that array
        // from its last entry to its first.
        Field[] fs = clazz.getDeclaredFields();
        for (int i = fs.length - 1; i >= 0; i--) {
            Field field = fs[i];
            // Lets private fields be read. allowInherit is not checked here, so every annotated
            // field of each visited class is written.
            field.setAccessible(true);
            PropertyField anno = field.getAnnotation(PropertyField.class);
            if (anno == null)
                continue;
            
            String key = anno.name();
            checkEmptyName(clazz, key);
            
            Object fValue = null;
            // A field that cannot be read is treated as a null value.
            try { fValue = field.get(obj); } catch (Exception e) { }
            // Null is written as an empty string, not as JSON null. Reading it back into an INT
            // field makes parseInt fail, and the field keeps its constructed value.
            if (fValue == null)
                try {   jobj.put(key, "");  } 
                catch (JSONException e) {  if(!anno.negligible()) throw new RuntimeException(e); }

            else {
                boolean isBase64 = anno.base64();

                Class<?> subClass = anno.nestedClass();
                // 内部实体对象
                if (subClass != ISubBean.class
                        && ISubBean.class.isAssignableFrom(subClass)) {
                    // Only an exact type match is accepted. A field declared with a supertype of
                    // nestedClass that is not a List falls through to the exception.
                    if (field.getType() == subClass)
                        try {
                            JSONObject j = new JSONObject();
                            // Writes only the fields declared in subClass itself; the nested
                            // value's superclass fields are not visited.
                            put2Json(fValue, j, subClass);
                            jobj.put(key, j);
                        } catch (JSONException e) {
                            if (!anno.negligible()) throw new RuntimeException(e);
                        }
                    else if (List.class.isAssignableFrom(field.getType()))
                        try {
                            List<?> list = (List<?>) fValue;
                            JSONArray jsonArray = new JSONArray();
                            // An empty list still writes [] under the key, after put2JsonArray
                            // logs its warning.
                            put2JsonArray(list, jsonArray, subClass);
                            jobj.put(key, jsonArray);
                            log("json array: = "+jsonArray.toString());

                        } catch (JSONException e) {
                            if (!anno.negligible()) throw new RuntimeException(e);
                        }
                    else
                        throw new UnsupportedOperationException(
                                new StringBuilder(
                                        "current json parse just support List<ISubBean> or ISubBean. field.name=")
                                        .append(field.getName()).toString());
                } else {
                    String value;
                    try {
                        // A String[] is written as a comma list, which Token.STRING_ARRAY reads back.
                        value = fValue instanceof String[] ? TextUtils.join(",", (String[]) fValue) : fValue.toString();
                        // When base64 is set, the key holds the Base64 text of the UTF-8 bytes.
                        // Base64.DEFAULT output includes line terminators, and these stay in the
                        // stored string.
                        jobj.put(key, isBase64 ? encodeBase64(value) : value);
                        log("json string: "+(isBase64 ? encodeBase64(value) : value));
                    } catch (JSONException e) { if (!anno.negligible()) throw new RuntimeException(e);  } 
                }
            }
        }
    }

    /**
     * 依据注解把List<obj>转化为一个JSONArray
     * 
     * @param list
     *            一个普通实体LIst<br>
     *            若其为null或size=0，则只打印警告
     * @param jsonArray 接收结果的数组
     * @param clazz 读取注解字段所用的类
     */
    public static void put2JsonArray(List<?> list, JSONArray jsonArray,
            Class<?> clazz) {
        if (list != null && list.size() != 0) {
            // Decided from the first element only. If that element's class differs from clazz,
            // fields without allowInherit are skipped for every element.
            boolean allowSupperInherit = (clazz != list.get(0).getClass());
            JSONObject jobj = null;
            // Only the fields of clazz are read from each element, not those of its superclasses.
            Field[] fs = clazz.getDeclaredFields();
            for (int j = 0; j < list.size(); j++) {
                Object obj = list.get(j);
                // A new object for each element, appended to jsonArray in list order at the end of
                // the pass.
                jobj = new JSONObject();
                for (int i = fs.length - 1; i >= 0; i--) {
                    Field field = fs[i];
                    field.setAccessible(true);
                    PropertyField anno = field.getAnnotation(PropertyField.class);
                    if (anno == null
                            || (allowSupperInherit && !anno.allowInherit()))
                        continue;

                    String key = anno.name();
                    checkEmptyName(clazz, key);

                    Object fValue = null;
                    try {
                        fValue = field.get(obj);
                    } catch (Exception e) { }

                    // Applies the same per-field rules as put2Json to each element.
                    if (fValue == null)
                        try {
                            jobj.put(key, "");
                        } catch (JSONException e) {
                            if (!anno.negligible()) throw new RuntimeException(e);
                        }

                    else {
                        boolean isBase64 = anno.base64();
                        Class<?> subClass = anno.nestedClass();
                        
                        // 内在实体对象
                        if (subClass != ISubBean.class
                                && ISubBean.class.isAssignableFrom(subClass)) {
                            try {
                                if (field.getType() == subClass) {
                                    JSONObject j2 = new JSONObject();
                                    put2Json(fValue, j2, subClass);
                                    jobj.put(key, j2);
                                } else if (List.class.isAssignableFrom(field.getType())) {
                                    List<?> lt = (List<?>) fValue;
	                                JSONArray array = new JSONArray();
	                                // Recursing here handles lists nested inside list elements to
	                                // any depth.
	                                put2JsonArray(lt, array, subClass);
	                                jobj.put(key, array);
                                    log("json array: = "+ array.toString());
                                } else
                                    throw new UnsupportedOperationException("current json parse just support List<ISubBean>  or ISubBean or other List<ISubBean>,(likeArrayList). field.name="+ field.getName());
                            } catch (JSONException e) {
                                if (!anno.negligible()) throw new RuntimeException(e);
                            }
                        } else {
                            String value;
                            try {
                                value = fValue instanceof String[] ? TextUtils.join(",", (String[]) fValue) : fValue.toString();
                                jobj.put(key, isBase64 ? encodeBase64(value): value);
                                log("json string: "+ (isBase64 ? encodeBase64(value): value));
                            } catch (JSONException e) {
                                if (!anno.negligible()) throw new RuntimeException(e);
                            }
                        }
                    }
                }
                jsonArray.put(jobj);
            }
        } else
            Logger.w(null, "put2Array", "list==null  or list.size = 0 while reflect clazz = "+ clazz.getName());
    }

    /**
     * Every array entry must be a JSON object. A JSONException on an entry is printed and that
     * entry is skipped, so the list can come out shorter than jarray.
     */
    public static <T> void fillList(JSONArray jarray, List<T> list, Class<T> clazz) {
    	Class<?> current = null;
    	for (int i = 0, size = jarray.length(); i < size; i++) {
            // A new instance for each entry. A construction failure is not caught here, so it
            // stops the whole fill.
            T t = newObject(clazz);
            try {
            	current = clazz;
            	JSONObject jo = jarray.getJSONObject(i);
            	setFieldValues(jo, t, current);
            	// Walks superclasses the same way parse does, so inherited fields are filled only
            	// where allowInherit is true.
            	while ((current = current.getSuperclass()) != null && current != Object.class)  {
            		setFieldValues(jo, t, current);
            	}
            	list.add(t);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 用反射的方法将json串转为实体对象类
     * 
     * @param jsonObj json串的类类型
     * @param clazz 实体的{@code Class<T>}形式
     * @return 将转化的结果返给用户
     */
    public static <T> T parse(JSONObject jsonObj, Class<T> clazz) {
        T t =  newObject(clazz); 
    	setFieldValues(jsonObj, t , clazz);
        Class<?> current = clazz;
        while ((current = current.getSuperclass()) != null && current != Object.class) {
        	setFieldValues(jsonObj, t, current);
        }
        return t;
    }
    
    /**
     * 依据注解把jo中的值写入t在clazz中声明的字段
     */
    public static void setFieldValues(JSONObject jo, Object t, Class<?> clazz) {
    	// True while a superclass of t's runtime class is being visited, and then only
    	// allowInherit fields are set. Example: when parsing B extends A, a field of A without
    	// allowInherit keeps its constructed value even if its key is present.
    	boolean allowSupperFields = t.getClass() != clazz;
    	Field[] fs = clazz.getDeclaredFields();// 获得所有字段
        for (int i = fs.length - 1; i >= 0; i--) {
            Field f = fs[i];
            f.setAccessible(true);
            PropertyField annoField = f.getAnnotation(PropertyField.class);
            if (annoField == null || (allowSupperFields && !annoField.allowInherit())) continue;
            String key = annoField.name();
            Class<?> subClazz = annoField.nestedClass();
            
            if (subClazz != ISubBean.class && ISubBean.class.isAssignableFrom(subClazz)) {
                try {
                    if (f.getType() == subClazz) {
                        // A missing key, or a value that is not an object, throws JSONException,
                        // which is rethrown unless negligible is set.
                        JSONObject jobj = jo.getJSONObject(key);
                        Object fieldValue = parse(jobj, subClazz);
                        f.set(t, fieldValue);
                    } else if (List.class.isAssignableFrom(f.getType())) {
                        // The value is always an ArrayList, so the field must be declared as List
                        // or ArrayList to accept it. Otherwise the IllegalArgumentException from
                        // f.set is only printed.
                        List fieldValue = new ArrayList();
                        fillList(jo.getJSONArray(key), fieldValue, subClazz);
                        f.set(t, fieldValue);
                    } else
                        throw new UnsupportedOperationException("this just support List<ISubBean> or ISubBean or the child of List.");
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    if (!annoField.negligible()) throw new RuntimeException(e);
                }
            } else {
                log("[ json ] key = "+key);
                try {
                    // Every value is read through its text form, so the number 5 and the string
                    // "5" parse the same. This is how values written as strings by put2Json read
                    // back.
                    String v = jo.get(key).toString();
                    if (annoField.base64())
                        v = new String(Base64.decode(v, Base64.DEFAULT)).trim();
                    log("[ json ] value = "+v);
                    // A failed conversion such as Integer.parseInt("") throws
                    // NumberFormatException, which is an IllegalArgumentException. It is printed,
                    // and the field keeps its constructed value even when negligible is false.
                    switch (annoField.token()) {
                    case Token.INT: f.set(t, Integer.parseInt(v));
                        break;
                    case Token.LONG:
                        f.set(t, Long.parseLong(v));
                        break;
                    case Token.STRING: f.set(t, v);  // 串
                        break;
                    case Token.STRING_ARRAY:  // 串数组
                        handleStringArray(v, f, t);
                        break;
                    case Token.DOUBLE:
                        f.set(t, Double.parseDouble(v));
                        break;
                    case Token.FLOAT:
                        f.set(t, Float.parseFloat(v));
                        break;
                    case Token.BOOLEAN:
                        // Boolean.valueOf gives true only for true in any letter case, so 1 or yes
                        // become false.
                        f.set(t, Boolean.valueOf(v));
                        break;
                    default:
                        // UnsupportedOperationException is not caught below, so an unknown token
                        // escapes even when negligible is set.
                        throw new UnsupportedOperationException("wrong token = " + annoField.token());
                         
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    if (!annoField.negligible())
                        throw new RuntimeException(e);
                }
            }
        }
    }
    

    

    /**
     * Accepts both a JSON array's text and a plain comma list. Example: ["a","b"] loses its
     * brackets and then its quotes, and splits to {a, b}; a,b from put2Json splits the same way;
     * [] or an empty string gives a zero-length array.
     */
    private static void handleStringArray(String v, Field f, Object t)
            throws IllegalAccessException, IllegalArgumentException {
        String trimV = v.trim();
        if (trimV.startsWith("[") && trimV.endsWith("]"))
            trimV = trimV.substring(trimV.indexOf("[") + 1,
                    trimV.lastIndexOf("]"));

        if (TextUtils.isEmpty(trimV)) f.set(t, new String[0]);
        else {
            trimV = replaceString(trimV, "\\", ""); // 去掉转义用的反斜杠
            trimV = trimV.replaceAll("\"", ""); // 去掉双引号
            // Splits on every comma, so an element that contains a comma becomes two. String.split
            // also drops trailing empty parts, so a,b, gives {a, b}.
            f.set(t, trimV.split(","));
        }
    }

    private static boolean hasLength(String str) {
        return (str != null && str.length() > 0);
    }

    /**
     * Replaces every occurrence literally, with no regex. An empty input or pattern, or a null
     * replacement, returns the input unchanged. Example: a\b with pattern \ and replacement ""
     * gives ab.
     */
    private static String replaceString(String inString, String oldPattern,
            String newPattern) {
        if (!hasLength(inString) || !hasLength(oldPattern) || newPattern == null) return inString;
        StringBuilder sbuf = new StringBuilder();
        int pos = 0; // our position in the old string
        int index = inString.indexOf(oldPattern);
        // the index of an occurrence we've found, or -1
        int patLen = oldPattern.length();
        while (index >= 0) {
            sbuf.append(inString.substring(pos, index));
            sbuf.append(newPattern);
            // Resumes after each match, so overlapping occurrences are not matched again:
            // replacing aa in aaa gives one replacement followed by a.
            pos = index + patLen;
            index = inString.indexOf(oldPattern, pos);
        }
        sbuf.append(inString.substring(pos));
        return sbuf.toString(); // remember to append any characters to the
                                // right of a match
    }

    /**
     * 按指定字符集对str进行Base64编码
     */
    public static String encodeBase64(String str, String charsetName) throws UnsupportedEncodingException {
        // Base64.DEFAULT wraps the output with line terminators, and the result is decoded back to
        // text in the same charset.
        byte[] data = Base64.encode(str.getBytes(charsetName), Base64.DEFAULT);
        return new String(data, charsetName);
    }
    
    
    public static String encodeBase64(String str) {
        try {
            return encodeBase64(str, DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Only the writing methods call this. When reading, an empty name is not checked and is simply
     * looked up as a key.
     */
    private static void checkEmptyName(Class<?> clazz, String key) {
        if(TextUtils.isEmpty(key))
            throw new IllegalArgumentException(new StringBuilder(" while serialize the PropertyField's name() cannot be empty,reflect class = ").append(clazz.getName()).toString());
    }
    
    /**
     * Off by default, so log prints nothing until a caller sets it.
     */
    public static boolean Debug = false;
    
    static void log(String msg) {
        if(Debug) {
            Logger.i(JsonUtil.class.getSimpleName(), msg);
        }
    }
}
