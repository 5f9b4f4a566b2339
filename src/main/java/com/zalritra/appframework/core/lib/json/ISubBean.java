package com.zalritra.appframework.core.lib.json;

/**
 * 内部实体类{@link PropertyField}支持的一种类型<br>
 */
public interface ISubBean {
    
}
