package com.lanmevia.solarcloud.data.common;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Level codes for {@link UnitTest}
 */
public class UnitTestLevel {
    // use @UnitTest(level=UnitTestLevel.ONLY_TEST), use at testing,  DO NOT use on release version.
    public static final int ONLY_TEST = 0;
    // use @UnitTest(level=UnitTestLevel.BETTER_NOT_USE_FOR_NON_TEST), this method is useful, but using it at normal process not recommend.
    public static final int BETTER_NOT_USE_FOR_NON_TEST = 0x0010;
    // use @UnitTest(level=UnitTestLevel.USE_NON_TEST), this method is very useful, and method will be used by normal process in future..
    public static final int USE_NON_TEST = 0x1000;

    /**
     * The three levels are separate values (0, 0x0010, 0x1000), not combinable flags, because the
     * IntDef has no flag=true. Lint checks the annotation and it is dropped after compiling.
     */
    @IntDef({ONLY_TEST, BETTER_NOT_USE_FOR_NON_TEST, USE_NON_TEST})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LevelCode {
    }
}
