package com.pelnelio.ide.scripting.core.scripting.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies that instances of the associated class should be used as-is; ie. not be unwrapped.
 * If the associated object is annotated with @Wrap, this annotation takes precedence.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.TYPE})
@Inherited
public @interface NoUnwrap {
}
