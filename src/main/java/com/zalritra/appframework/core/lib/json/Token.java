/*
 * Byte codes set in PropertyField.token that tell setFieldValues how to convert a field's JSON
 * text, with STRING as the default. Any value other than these seven is rejected when reading.
 */
package com.zalritra.appframework.core.lib.json;

public abstract class Token {
    
    /**
     * 整型
     */
    public static final byte INT = 1;
    
    /**
     * 长整型
     */
    public static final byte LONG = 2;
    
    /**
     * 字符串
     */
    public static final byte STRING = 3;
    
    /**
     * 字符串数组
     */
    public static final byte STRING_ARRAY = 4;
    
    /**
     * 双精度浮点数
     */
    public static final byte DOUBLE = 5;
    
    /**
     * 单精度浮点数
     */
    public static final byte FLOAT = 6;
    
    /**
     * 布尔
     */
    public static final byte BOOLEAN = 7;
    
}
