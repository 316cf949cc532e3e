package com.pelnelio.ide.scripting.core.scripting.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies the associated API should implicitly include the API's of the given classes when
 * calling the code: Context.typeToStub(SomeClass.class)
 * This is useful to reduce the size of the stub code file, while still using published interfaces
 * that are used on API classes. If the returned stub for a published API is used, then include the
 * stub for that interface also.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
public @interface IncludeStubsFor {
	// Because of @Inherited, subclasses of an annotated class get this list too. An annotation
	// placed on an interface is not passed on to implementors.
	Class<?>[] value();
}
