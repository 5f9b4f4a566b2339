package com.zalritra.appframework.core.lib.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * @Description: 实体类注解描述<br>
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PropertyObject {
    /**
     * 数组方式,按顺序给出逐层的key 如{name:{age:aa}} 那么@PropertyObject(orderKeys={"name","age"}) <br>
     */
    String[] orderKeys();
}
