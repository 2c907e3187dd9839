/*
 * Annotation for methods that native C code calls through JNI; kept in class files, not at
 * runtime.
 */
package com.netease.neliveplayer.natives;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//该注解标记的函数由JNI接口通过C代码调用
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface CalledByNative {
    String value() default "";
}
