/*
 * Copies the attributes of an extension element into model descriptors. extractDescriptor first
 * sets the id, label and description, then copies the key/value child elements into the
 * descriptor's property map. An optional mapper resolves each key to a property id. Problems with
 * a property are logged as warnings, and processing carries on.
 */
package com.pelnelio.ide.internal.api.core.extensions;

import com.pelnelio.ide.core.IDescribable;
import com.pelnelio.ide.internal.api.core.IPropertyMapper;
import com.pelnelio.ide.internal.api.core.model.MDescribable;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.core.Activator;

import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class ExtensionUtils {

    private ExtensionUtils() {
    }

    /**
     * Attribute and element names that are read from extension markup.
     */
    public static final String ATTR_VALUE = "value";
    public static final String ATTR_KEY = "key";
    public static final String ELEMENT_PROPERTY = "property";
    public static final String ELEMENT_METADATA = "metadata";
    public static final String ATTR_ID = "id";
    public static final String ATTR_NAME = "name";
    public static final String ATTR_LABEL = "label";
    public static final String ATTR_DESCRIPTION = "description";

    public static <Property extends IDescribable, Type> void extractDescriptor(MDescriptor mdesc, IConfigurationElement el,
            String attrId, IPropertyMapper<Property, Type> propertyMapper, String propertyEl) {

        extractDescribable(mdesc, el, attrId);
        extractMetadata(mdesc, el, propertyMapper, propertyEl);
    }

    public static <Property extends IDescribable, Type> void extractMetadata(MDescriptor mdesc, IConfigurationElement el,
            IPropertyMapper<Property, Type> propertyMapper, String propertyEl) {

        // grab <property key="..." value="..."> children
        for (final IConfigurationElement ce : el.getChildren(propertyEl)) {
            // Used as given when no mapper is supplied or when the mapper does not recognise it.
            String key = ce.getAttribute(ATTR_KEY);

            // let the property mapper resolve the key to the property's id
            if (propertyMapper != null) {
                final Property prop = propertyMapper.findProperty(key);
                if (prop == null) {
                    Activator.reporter.logWarning("unknown property " + key + " set for " + mdesc.getId() + " in "
                            + elementToString(el));
                } else {
                    // Replaces the key with the id of the matched property, so different keys that
                    // resolve to one property share a single map entry.
                    key = prop.getId();
                }
            }

            final String value = ce.getAttribute(ATTR_VALUE);

            // find previous value
            final Map<String, String> properties = mdesc.getProperties().map();

            // put returns the previous value, which is how duplicates are found. The later value
            // wins and a warning is logged.
            final String prevValue = properties.put(key, value);

            // warn if the key was already set
            if (prevValue != null) {
                Activator.reporter.logWarning("overwriting property " + key + " in " + elementToString(el));
            }
        }
    }

    public static String elementToString(IConfigurationElement el) {

        return el.getName() + " in " + el.getDeclaringExtension().getExtensionPointUniqueIdentifier() + " from "
                + el.getDeclaringExtension().getNamespaceIdentifier();
    }

    /**
     * Only attributes that are present overwrite the descriptor, so missing ones keep their
     * existing values. A null attrId skips the name.
     */
    public static void extractDescribable(MDescribable mdesc, IConfigurationElement el, String attrId) {
        final String id = attrId != null ? el.getAttribute(attrId) : null;
        final String label = el.getAttribute(ATTR_LABEL);
        final String descr = el.getAttribute(ATTR_DESCRIPTION);

        if (id != null) {
            mdesc.setName(id);
        }
        if (label != null) {
            mdesc.setLabel(label);
        }
        if (descr != null) {
            mdesc.setDescription(descr);
        }
    }

}
