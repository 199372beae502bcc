/*
 * Runtime-visible field annotation with column constraints: a uniqueness flag plus the indexes and
 * unique indexes the field belongs to, both empty by default.
 */
package com.prinevia;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbColumn {
    boolean unique() default false;
    DbIndex[] indexNames() default {};
    DbIndex[] uniqueNames() default {};
}
