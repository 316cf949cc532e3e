/*
 * Accepts files whose names carry a C or C++ source or header extension, using the
 * case-insensitive pattern of the chosen Type.
 */
package com.pelnelio.ide.internal.api.project.core.templates.filters;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class CxxLikeSourceFileFilter implements FileFilter {

	public enum Type {
		HEADERS(".*\\.(h|hpp)"),
		SOURCES(".*\\.(c|cc|cpp)"),
		ALL(".*\\.(c|cc|cpp|h|hpp)")
		;

		private Pattern pattern;

		private Type(String patt) {
			pattern = Pattern.compile(patt, Pattern.CASE_INSENSITIVE);
		}

		public Pattern getPattern() {
			return pattern;
		}

	}

	private Type type;

	public CxxLikeSourceFileFilter() {
		this(Type.ALL);
	}

	public CxxLikeSourceFileFilter(Type type) {
		this.type = type;
	}

	@Override
	public boolean accept(File pathname) {
		// matches() needs the whole name to fit, so "Main.CPP" passes but "main.cpp.bak" fails;
		// directories are judged by name alone.
		return type.getPattern().matcher(pathname.getName()).matches();
	}

}
