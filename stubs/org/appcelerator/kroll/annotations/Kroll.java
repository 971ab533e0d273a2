// Stand-in for the Titanium SDK annotations, which no registry serves: only the ones this module uses.
package org.appcelerator.kroll.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks what Titanium binds to JavaScript. */
public @interface Kroll {

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.PARAMETER)
	@interface argument {
		boolean optional() default false;
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	@interface method {
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	@interface module {
		String name() default "";

		String id() default "";
	}

	/** creatableInModule: the module whose create&lt;Name&gt;(dict) makes this proxy. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	@interface proxy {
		Class<?> creatableInModule() default Void.class;
	}
}
