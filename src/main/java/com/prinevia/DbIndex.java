package com.prinevia;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DbIndex {
    String indexName();

    int order() default 0;
    /** Set to false to make the index descending */
    boolean ascending() default true;
}
