/*
 * Gives empty bodies for every IDetectableListener callback, so a subclass overrides only the
 * detection, refresh or device and serial port list notifications it needs.
 */
package com.pelnelio.ide.internal.api.tcf.agent.detection;

import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.core.ISerialPort;

public class DetectableAdapter implements IDetectableListener {

	@Override
	public void detectionEvent(
			com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectableListener.DetectionEvent event) {
	}

	@Override
	public void refreshStarted() {
	}

	@Override
	public void refreshComplete() {
	}

	@Override
	public void deviceListChanged(IDevice[] devices) {
	}

	@Override
	public void serialPortListChanged(ISerialPort[] ports) {
	}

}
