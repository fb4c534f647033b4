package taptime;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *  This annotation is to be placed upon methods whos entry and exit points are to tapped.
 *  Upon invocation of the method, data will be collected regarding the number of calls and
 *  aggregate time of invocation. By default the method being tapped will identify itself when
 *  printStats is invoked. In addition to indicating that a method is to be taped, an optional
 *  description can be apended as follows:
 * <code>
 * &#064;Tap("Description of collected taps")
 * public SomeReturnType someMethod(SomeParam params){...}
 * </code>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Tap {
    /**
     * Defines the description for the method.
     * @return the description for the method.
     */
    public String value() default "";

    /**
     *
     * @return Defines if this method should print its description when printStats is invoked.
     */
    public boolean noDescription () default false;
}
