// Stand-in for com.ember.workbench.capability.ICapabilityFeedback: how a long device operation reports
// progress and learns of a cancel request.
package com.ember.workbench.capability;

public interface ICapabilityFeedback {

	void progress(int percentageLeft);

	boolean cancelRequest();
}
