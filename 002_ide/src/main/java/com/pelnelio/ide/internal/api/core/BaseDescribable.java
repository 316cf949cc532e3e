/*
 * Stores id, name, label and description and notifies registered listeners of each change with its
 * old and new value. Id and name seed each other: setting one while the other is null copies it
 * across. When no label is set, getLabel derives one from the name, and setters that change id or
 * name fire a LABEL event if that visible label changes. Subclasses can redirect where the stored
 * label comes from by overriding baseGetLabel.
 */
package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IDescribable;
import com.pelnelio.ide.core.IDescribableListener;
import com.pelnelio.ide.core.IWriteableDescribable;

/**
 * Base class for objects that are describable
 */
public abstract class BaseDescribable implements IDescribable, IWriteableDescribable {

    private String description;
    private String label;
    private String id;
    private String name;

    /* a buffered copy of a generated label */
    private String autoLabel;
    /* the base label seen when the label was last computed in getLabel() */
    private String prevMLabel;

    /**
     * Created on the first addListener and set back to null once emptied, so null means no
     * listeners.
     */
    protected ListenerList<IDescribableListener> listeners = null;

    public BaseDescribable() {
    }

    public BaseDescribable(String id, String label, String description) {
        setId(id);
        setLabel(label);
        setDescription(description);
    }

    @Override
    public String toString() {
        return "BaseDescribable [id=" + id + ", name=" + name + ", label=" + label + ",\ndescription=" + description + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses only the id, matching equals, so objects with equal ids hash alike; a null id gives
        // 31.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Any IDescribable is accepted and compared by id alone; two null ids count as equal.
        if (!( obj instanceof IDescribable)) {
            return false;
        }
        IDescribable other = (IDescribable) obj;
        if (id == null) {
            if (other.getId() != null)
                return false;
        } else if (!id.equals(other.getId()))
            return false;
        return true;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLabel() {
        // Clearing first makes the condition below always true, so the label is recomputed on
        // every call; the stored autoLabel serves the setters as the previous label.
        autoLabel = null;
        if (autoLabel == null || prevMLabel == null
            || !prevMLabel.equals(baseGetLabel())) {
            if (isLabelAutoGen()) {
                autoLabel = createLabelFromIdentifier(getName());
            } else {
                autoLabel = baseGetLabel();
            }
            prevMLabel = baseGetLabel();
        }
        return autoLabel;
    }

    protected String baseGetLabel() {
        return label;
    }

    /**
     * Check if the label is generated automatically from the name.
     *
     * @return true if no label has been set
     */
    public boolean isLabelAutoGen() {
        // An empty string counts as unset, so setLabel("") brings back the generated label.
        String baseLabel = baseGetLabel();
        if (baseLabel != null && !baseLabel.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public synchronized void addListener(IDescribableListener listener) {
        if (listeners == null) {
            listeners = new ListenerList<IDescribableListener>();
        }
        listeners.add(listener);
    }

    @Override
    public synchronized void removeListener(IDescribableListener listener) {
        // Removing from an object with no listeners still ends with listeners null.
        if (listeners == null) {
            listeners = new ListenerList<IDescribableListener>();
        }
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            listeners = null;
        }
    }

    protected synchronized void fireListeners(IDescribableListener.What what, final String oldValue, final String newValue) {
        if (listeners == null) {
            return;
        }
        if (!listeners.isEmpty()) {
            listeners.fire(new ListenerList.IFire<IDescribableListener>() {
                @Override
                public void fire(IDescribableListener listener) {
                    listener.changed(what, oldValue, newValue);
                }});
        }
    }

    /**
     * Drops everything from the first colon, then everything up to the last dot, and splits the
     * rest into words at underscores and where an upper-case letter follows a non-upper-case one.
     * For example "com.x.baseUris" yields the words "base" and "uris". Consecutive capitals stay
     * in one word, so "XMLFile" becomes the single word "xmlfile".
     */
    private static String createLabelFromIdentifier(String name) {
        int idx;

        if (name == null) {
            return "";
        }

        idx = name.indexOf(':');
        if (idx >= 0) {
            name = name.substring(0, idx);
        }

        idx = name.lastIndexOf('.');
        if (idx >= 0) {
            name = name.substring(idx + 1);
        }

        // Names such as ":x" or "pkg." trim to nothing and give an empty label.
        if (name.isEmpty()) {
            return "";
        }

        StringBuilder label = new StringBuilder();
        StringBuilder word = new StringBuilder();
        char lastCh = 0;
        for (char ch : name.toCharArray()) {
            if (ch == '_') {
                label.append(fixupWordCapitalization(word.toString(), (label.length() == 0)));
                word.setLength(0);
                label.append(' ');
                // Resetting lastCh stops a capital right after an underscore from splitting again,
                // which would otherwise append an empty word.
                lastCh = 0;
            } else {
                if (lastCh != 0 && Character.isUpperCase(ch) && !Character.isUpperCase(lastCh)) {
                    label.append(fixupWordCapitalization(word.toString(), (label.length() == 0)));
                    word.setLength(0);
                    label.append(' ');
                }
                word.append(Character.toLowerCase(ch));
                lastCh = ch;
            }
        }

        label.append(fixupWordCapitalization(word.toString(), (label.length() == 0)));
        return label.toString();
    }

    private static Object fixupWordCapitalization(String string, boolean first) {
        // Short joining words stay lower case, except when they are the first word.
        if (!first && string.matches("if|of|the|a|an")) {
            return string;
        }
        boolean plural = false;
        // A trailing s is removed before the acronym check and restored afterwards, so "uris"
        // becomes "URIs".
        if (string.endsWith("s")) {
            string = string.substring(0, string.length() - 1);
            plural = true;
        }
        if (string.matches("(?i)uri|url|xml|ide|usb")) {
            string = string.toUpperCase();
        } else {
            string = TextUtils.titleCase(string);
        }
        return plural ? string + "s" : string;
    }

    @Override
    public void setId(String id) {
        String oldId = this.id;
        this.id = id;

        if (! ObjectUtils.equals(oldId, id)) {
            fireListeners(IDescribableListener.What.ID, oldId, id);
            fireIfAutoLabelChanged();
        }
        // A null name takes the id, with a NAME event from null.
        if (this.name == null && id != null) {
            this.name = id;
            fireListeners(IDescribableListener.What.NAME, null, name);
        }
    }

    @Override
    public void setName(String name) {
        String oldName = this.name;
        this.name = name;

        if (! ObjectUtils.equals(oldName, name)) {
            fireListeners(IDescribableListener.What.NAME, oldName, name);
            fireIfAutoLabelChanged();
        }
        // A null id takes the name, with an ID event from null.
        if (id == null && name != null) {
            id = name;
            fireListeners(IDescribableListener.What.ID, null, name);
        }
    }

    @Override
    public void setDescription(String description) {
        String oldDescription = this.description;
        this.description = description;

        if (! ObjectUtils.equals(oldDescription, description)) {
            fireListeners(IDescribableListener.What.DESCRIPTION, oldDescription, description);
        }
    }

    @Override
    public void setLabel(String label) {
        String oldAutoLabel = autoLabel;
        this.label = label;

        autoLabel = null;
        prevMLabel = label;

        // The event's new value is the raw label passed in, even when getLabel falls back to the
        // generated one.
        if (! ObjectUtils.equals(oldAutoLabel, getLabel())) {
            fireListeners(IDescribableListener.What.LABEL, oldAutoLabel, label);
        }
    }

    /**
     * Called after an id or name change: compares the label cached by the last getLabel with a
     * fresh one and fires LABEL only if they differ.
     */
    private void fireIfAutoLabelChanged() {
        String oldLabel = autoLabel;
        autoLabel = null;
        String label = getLabel();
        if (! ObjectUtils.equals(oldLabel, label)) {
            fireListeners(IDescribableListener.What.LABEL, oldLabel, label);
        }
    }

}
