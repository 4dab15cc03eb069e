/*
 * Marks a type and carries a name for the generated API, which defaults to GlideApp.
 */
package glide.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface GlideName {
    /**
     * A type that gives no glideName gets GlideApp.
     */
    String glideName() default "GlideApp";
}
