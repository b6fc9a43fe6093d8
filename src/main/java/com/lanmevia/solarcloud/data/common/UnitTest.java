/*
 * Marks methods with how fit they are for use outside tests; SOURCE retention keeps the mark out
 * of compiled classes.
 */
package com.lanmevia.solarcloud.data.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * unit test annotation
 * @see UnitTestLevel @LevelCode
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.SOURCE)
public @interface UnitTest {
    /**
     * Leaving level out means ONLY_TEST, whose value is 0.
     */
    int level() default UnitTestLevel.ONLY_TEST;
}
