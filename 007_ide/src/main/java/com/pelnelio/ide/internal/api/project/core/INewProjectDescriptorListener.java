/*
 * Callback for changes to a new-project descriptor. Its event class carries either a property
 * change or a template change, and the type field says which payload a listener should read. The
 * constructor accepts any mix of values, so nothing stops a TEMPLATE event from also holding a
 * ValueChangedEvent, or from having null template ids.
 */
package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.core.IPropertyAccessListener;

public interface INewProjectDescriptorListener {
	
	void valueChanged(NewProjectDescriptorEvent event);
	
	public static class NewProjectDescriptorEvent {
		public enum NewProjectDescriptorEventType {
			PROPERTY,
			TEMPLATE
		}
		
		private IPropertyAccessListener.ValueChangedEvent event;
		private NewProjectDescriptorEventType type;
		private String oldTemplateId, newTemplateId;
		
		public NewProjectDescriptorEvent(NewProjectDescriptorEventType type, IPropertyAccessListener.ValueChangedEvent event, String oldTemplateId, String newTemplateId) {
			this.type = type;
			this.event = event;
			this.oldTemplateId = oldTemplateId;
			this.newTemplateId = newTemplateId;
		}
		
		public boolean isTemplate() {
			// A null type makes both isTemplate and isProperty return false.
			if(type == NewProjectDescriptorEventType.TEMPLATE) {
				return true;
			}
			return false;
		}
	
		public boolean isProperty() {
			if(type == NewProjectDescriptorEventType.PROPERTY) {
				return true;
			}
			return false;
		}
		
		public String getOldTemplateId() {
			return oldTemplateId;
		}
		
		public String getNewTemplateId() {
			return newTemplateId;
		}
		
		public IPropertyAccessListener.ValueChangedEvent getValueChangedEvent() {
			return event;
		}
	}
}
