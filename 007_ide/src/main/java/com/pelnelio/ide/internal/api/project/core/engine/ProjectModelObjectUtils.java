/*
 * Builds include-path and macro-definition model objects that are always marked builtin, each with
 * a language-compatibility string naming the languages it applies to. The "all language" variants
 * pass the assembly, C and C++ string, while the "specified" variants take any string.
 */
package com.pelnelio.ide.internal.api.project.core.engine;

import com.pelnelio.ide.internal.api.project.core.model.ELanguage;
import com.pelnelio.ide.internal.api.project.core.model.MIncludePath;
import com.pelnelio.ide.internal.api.project.core.model.MMacroDefinition;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;

import org.eclipse.core.runtime.IPath;

/**
 * Provide utility methods for accessing/managing objects or classes of the project model.
 * Examples: creating an include path.
 */
public class ProjectModelObjectUtils {

    private ProjectModelObjectUtils() {
    }

    /**
     * Language names joined by single spaces; the text depends on ELanguage's string form.
     */
    public static final String ASM_AND_C_AND_CPP = ELanguage.ASM + " " + ELanguage.C + " " + ELanguage.CPP;
    public static final String C_AND_CPP = ELanguage.C + " " + ELanguage.CPP;

    public static MIncludePath createAllLanguageIncludePath(IPath path) {
        return createSpecifiedLanguageIncludePath(path, ASM_AND_C_AND_CPP);
    }

    public static MIncludePath createSpecifiedLanguageIncludePath(IPath path, String compatibility) {
        MIncludePath incl = ProjectModelFactory.eINSTANCE.createMIncludePath();
        // Stored in portable form, with forward slashes.
        incl.setUri(path.toPortableString());
        incl.setLanguageCompatibility(compatibility);
        // Builtin settings like this one are stripped by
        // ProjectModelModuleUtils.convertRawToUserProject when converting to a user model.
        incl.setBuiltin(true);
        return incl;
    }

    public static MMacroDefinition createAllLanguageMacroDefinition(String name, String value) {
        return createSpecifiedLanguageMacroDefinition(name, value, ASM_AND_C_AND_CPP);
    }

    public static MMacroDefinition createSpecifiedLanguageMacroDefinition(String name, String value, String compatibility) {
        MMacroDefinition def = ProjectModelFactory.eINSTANCE.createMMacroDefinition();
        def.setName(name);
        def.setValue(value);
        def.setLanguageCompatibility(compatibility);
        // Also builtin, so removed in the same conversion step as builtin include paths.
        def.setBuiltin(true);
        return def;
    }

}
