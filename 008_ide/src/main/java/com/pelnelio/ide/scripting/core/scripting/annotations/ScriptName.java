package com.pelnelio.ide.scripting.core.scripting.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies the name to use in scripting for the given interface
 * <p>
 * If this annotation is not used, the name defaults to the special fully-qualified namespace below:
 * <ul><li>The "com.example" is removed</li>
 * <li>All namespaces starting with lowercase characters are removed, and the first character is converted to lowercase</li>
 * <li>All namespaces and outer classes are joined with a '.' delimeter, with the first character of each capitalized</li>
 * </ul>
 * <p>
 * For example: "com.example.scripting.products.ISomeApi" maps to scripting name: "Scripting.Products.ISomeApi".
 * This maintains a one-to-one mapping with the Java qualified name, but uses prefered capitalization formatting for scripting.
 * <p>
 * This means its important when defining new API's to place them in namespaces with the correct capitalization.
 * </p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
public @interface ScriptName {
	
	// Full scripting name that replaces the derived one. It applies to types only. Through
	// @Inherited, subclasses of an annotated class share the same name unless they declare their
	// own, so two types can end up with one name.
	String value();
}
