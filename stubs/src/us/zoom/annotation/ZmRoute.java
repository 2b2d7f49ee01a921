// Stand-in for the meeting module's service routing annotation (not available): names a module
// service by group, name and path.
package us.zoom.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface ZmRoute {
    String group() default "";
    String name() default "";
    String path() default "";
}
