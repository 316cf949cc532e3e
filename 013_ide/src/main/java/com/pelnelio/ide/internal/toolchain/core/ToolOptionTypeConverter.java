/*
 * Converts strings to tool option beans, with a compact three-field form and a fallback to the
 * generic bean converter.
 */
package com.pelnelio.ide.internal.toolchain.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IType;
import com.pelnelio.ide.internal.api.core.BeanTypeConverter;
import com.pelnelio.ide.internal.api.toolchain.core.ToolOption;

public class ToolOptionTypeConverter extends BeanTypeConverter {

    public ToolOptionTypeConverter() {
        super(ToolOption.class);
    }
    
    @Override
    public Object createFromString(IType type, String value,
            IDescriptor context) throws IllegalArgumentException {
        if (value.indexOf('\u00b7') >= 0) {
            String[] okv = value.split("\u00b7");
            // Only exactly three fields qualify: a·b·x%20y gives a, b and x y, while two or four
            // fields fall back to the bean converter.
            if (okv.length == 3) {
                return new ToolOption(okv[0], okv[1], okv[2].replaceAll("%20", " "));
            }
        }
        return super.createFromString(type, value, context);
    }

    
}
