package com.zalritra.appframework.core.lib.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * @Description:  修饰字段 ,标定json 串的对应关系 <br>
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PropertyField {
    
    
    /**
     * @return 对应json数据串的key <br>
     *         注意: 当需要将实体类序列化，封装为json串时，name不能为空<br>
     */
    String name();
    
    /**
     * 描述其原类型,进而依据指令解析
     */
    byte token() default Token.STRING;
    
    
    /**
     * 为true时该键值对读写出错将被忽略,不抛出异常
     */
    boolean negligible() default false;

    /**
     * <p>
     * 描述其是否支持继承属性,默认为false<br>
     */
    boolean allowInherit() default false;

    /**
     * <p>
     * 进行Base64编码,默认为false<br>
     */
    boolean base64() default false;
    
    /**
     * 解析为新实体类<br>
     * 注意:该类需实现{@link ISubBean}接口<br>
     */
    Class<?> nestedClass() default ISubBean.class;
}
