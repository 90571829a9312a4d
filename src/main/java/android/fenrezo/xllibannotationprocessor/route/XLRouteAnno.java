/*
 * Marks a class with its route path. CLASS retention keeps it in bytecode for processing but not
 * for runtime reflection.
 */
package android.fenrezo.xllibannotationprocessor.route;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface XLRouteAnno {
    String path();
}
