package taptime;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Class level annoatation.  This annotation indicates that the object that
 * this annotation is attached to will be monitored for Taps.
 *
 * In addition to indicating that a class is to be taped, an optional description
 * can be apended as follows:
 * <code>
 * &#064;Monitor("Description of collected taps")
 * public class SomeClass {}
 * </code>
 */
@Retention (RetentionPolicy.RUNTIME)
@Target ({ElementType.TYPE})
public @interface Monitor {
    /**
     * Defines the description for the class.
     * @return the description for the class.
     */
    public String value() default "";

    /**
     *
     * @return Defines if this class should print its description when printStats is invoked.
     */
    public boolean noDescription () default false;
}
