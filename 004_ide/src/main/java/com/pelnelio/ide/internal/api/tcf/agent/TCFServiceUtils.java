package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.internal.api.core.ExceptionUtils;
import com.pelnelio.ide.internal.api.tcf.core.util.WaitForResult;
import com.pelnelio.ide.internal.tcf.agent.Activator;

import java.lang.reflect.Field;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IErrorReport;
import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.protocol.Protocol;

public class TCFServiceUtils {

	/**
	 * Reads the static NAME constant by reflection. getDeclaredField only sees fields declared on
	 * serviceClass itself, so a class that merely inherits NAME fails. A missing field, an
	 * instance field or a null value all end up as IllegalArgumentException from the catch.
	 */
	public static String getServiceName(Class<?> serviceClass)
			throws IllegalArgumentException {
		String name = null;
		try {
			Field field = serviceClass.getDeclaredField("NAME");
			if(field == null) {
				throw new IllegalArgumentException("class " + serviceClass + " does not have a NAME field");
			}
			name = field.get(null).toString();
		}
		catch(Exception e) {
			throw new IllegalArgumentException("class " + serviceClass + " does not have a NAME field");
		}
		return name;
	}
	
	/**
	 * Look up a TCF service using its class.
	 * @param channel TCF channel to get service from.
	 * @param serviceClass Service class. Will be looked up using the NAME attribute.
	 * @return Service.
	 * @throws CoreException If an error occurred, including if the returned service object does not correspond to the desired class.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IService> T getService(IChannel channel, Class<T> serviceClass) throws CoreException {
		final String name = getServiceName(serviceClass);
		IService service = getService(channel, name);
		// A null service means "not available" and passes through unchanged, since cast(null)
		// returns null.
		if (service != null && !serviceClass.isInstance(service)) {
			throw Activator.reporter.newCoreException("incorrect type for " + name + " service: " +
					"wanted " + serviceClass + "; got " + service.getClass());
		}
		return serviceClass.cast(service);
	}
	
	/**
	 * Look up a service hosted by the TCF peer.
	 * @param tcfChannel The TCF channel to get the service from, or NULL.
	 * @param serviceName The name of the service to look up.
	 * @return The service, or NULL if the service is not available.
	 * @throws CoreException if an error occurred.
	 */
	public static IService getService(final IChannel tcfChannel, final String serviceName) throws CoreException {
		final WaitForResult<IService> waitForService = new WaitForResult<IService>();
		
		// The remote service is read on the TCF dispatch thread. invokeAndWait blocks this thread
		// until run() finishes, and WaitForResult carries the result or exception back.
		Protocol.invokeAndWait(new Runnable() {
			
			public void run() {
				try {
					IService service = tcfChannel != null ? tcfChannel.getRemoteService(serviceName) : null;
					// A dummy with a null name marks "not available" so that a value is always
					// set. The check after get() turns it back into null, and any real service
					// whose getName() returns null is reported the same way.
					if (service == null) {
						// default to using a dummy, which will be interpreted as not available
						service = new IService() {
							public String getName() {
								return null;
							}
						};
					}
					waitForService.setData(service);
				} catch (Exception e) {
					waitForService.handleException(e);
				}
			}
		});
		
		try {
			IService service = waitForService.get();
			return service.getName() == null ? null : service;
		} catch (Exception e) {
			throw Activator.reporter.newCoreException("Failed to get TCF service [" + serviceName + "] from peer.", e);
		}
	}
	
	
	/**
	 * Look up a service hosted by the TCF peer.
	 * Wrapper around getService that returns NULL and logs an error, with stack traces, if an error occurs.
	 * @param tcfChannel The TCF channel to try and get the service from.
	 * @param serviceClass The class of the service to get.
	 * @return The service, or NULL if it wasn't available. Errors are logged.
	 */
	public static <T extends IService> T getServiceOrLog(IChannel tcfChannel, Class<T> serviceClass) {
		try {
			T service = getService(tcfChannel, serviceClass);
			if (service == null) {
				// The minimal stack exception records where the missing service was requested.
				Activator.reporter.logError("missing " + serviceClass.getName() + " service!", ExceptionUtils.newMinimalStackException());
			}
			return service;
		} catch (CoreException e) {
			Activator.reporter.logError("failed to fetch " + serviceClass.getName() + " service!", e);
			return null;
		}
	}
	
	
	/**
	 * Look up a service hosted by the TCF peer.
	 * Wrapper around getService that returns NULL and logs an error, with stack traces, if an error occurs.
	 * @param tcfChannel The TCF channel to try and get the service from.
	 * @param serviceName The name of the service to get.
	 * @return The service, or NULL if it wasn't available. Errors are logged.
	 */
	public static IService getServiceOrLog(IChannel tcfChannel, String serviceName) {
		try {
			IService service = getService(tcfChannel, serviceName);
			if (service == null) {
				Activator.reporter.logError("missing " + serviceName + " service!", ExceptionUtils.newMinimalStackException());
			}
			return service;
		} catch (CoreException e) {
			Activator.reporter.logError("failed to fetch " + serviceName + " service!", e);
			return null;
		}
	}
	
	
	/**
	 * Look up a service error report from an exception that may contain one.
	 * @param e Throwable to look up report from.
	 * @return the error report, or NULL if there was none.
	 */
	public static IErrorReport findErrorReport(Throwable e) {
		if (e == null) return null;
		if (e instanceof IErrorReport) {
			return (IErrorReport) e;
		}
		// A CoreException's status tree is searched before its cause chain.
		if (e instanceof CoreException) {
			// may contain a status that may already be an error report
			IStatus status = ((CoreException)e).getStatus();
			IErrorReport report = findErrorReport(status);
			if (report != null) {
				return report;
			}
		}
		// Recurses down the cause chain until a report is found or the cause is null.
		return findErrorReport(e.getCause());
	}
	
	
	/**
	 * Look up a service error report from a status that may contain one.
	 * @param status Status to look up report from, including its children.
	 * @return the error report, or NULL if there was none.
	 */
	public static IErrorReport findErrorReport(IStatus status) {
		if (status == null) return null;
		IErrorReport report = findErrorReport(status.getException());
		if (report != null) {
			return report;
		}
		// Depth-first: the status's own exception wins over its children, and the first child
		// holding a report wins.
		for (IStatus kid: status.getChildren()) {
			report = findErrorReport(kid);
			if (report != null) {
				return report;
			}
		}
		return null;
	}
	
	
	/**
	 * Create a formatted string from a throwable or status using its error report, if it has one.
	 * @param obj Throwable or IStatus to turn into a string.
	 * @return formatted string, or NULL if no error report was found.
	 */
	public static String formatErrorReport(Object obj) {
		if (obj == null) {
			return null;
		}
		
		IErrorReport report = null;
		if (obj instanceof Throwable) {
			report = findErrorReport((Throwable) obj);
		}
		else if (obj instanceof IStatus) {
			report = findErrorReport((IStatus) obj);
		}
		
		if (report == null) {
			return null;
		}
		if (report.getAttributes() == null) {
			return null;
		}
		// Attributes are cast directly, so a Format that is not a String or a Code that is not an
		// Integer throws ClassCastException.
		String format = (String) report.getAttributes().get("Format");
		if (format == null) {
			return null;
		}
		Integer code = (Integer) report.getAttributes().get("Code");
		// a missing code, E_OTHER (error base 0x20000 + 1) or zero falls back to the alt code
		if (code == null || code - 131072 == 1 || code == 0) {
			code = (Integer) report.getAttributes().get("AltCode");
		}
		// Example: Format "Port busy" with Code 131073 and AltCode 5 gives "Port busy (code 5)".
		// With no AltCode, the suffix is dropped.
		if (code != null) {
			format = format +  " (code " + code + ")";
		}
		return format;
	}
	
	/**
	 * Return a formatted string previously set using an error report as documented by the TCF
	 * service spec, but only if the string does not replicate the original throwable message.
	 * @param e Throwable to get the error string from.
	 * @return the string, or NULL if it was not available.
	 */
	public static String formatServiceError(Throwable e) {
		String errorReport = formatErrorReport(e);
		if (errorReport == null) return null;
		// Drops the report when it already contains the exception message, so the same text is not
		// shown twice.
		if (e.getMessage() != null && errorReport.contains(e.getMessage())) {
			return null;
		}
		return errorReport;
	}

	
	/**
	 * Return a formatted string previously set using an error report as documented by the TCF
	 * service spec. If this is not available, resort to returning the message.
	 * @param status IStatus to get the error string from.
	 * @return the formatted string, or the status message if not available.
	 */
	public static String formatServiceError(IStatus status) {
		String errorReport = formatErrorReport(status);
		if (errorReport == null) return status.getMessage();
		// Same duplicate rule as the Throwable form, but it falls back to the status message
		// rather than null.
		if (errorReport.contains(status.getMessage())) {
			return status.getMessage();
		}
		return errorReport;
	}
	
	
	/**
	 * Take a Throwable and return a new Throwable where the message
	 * has been updated with service error information, if available.
	 * @param e Throwable to format
	 * @return a new Exception with the formatted string, or the same
	 * throwable if it didn't contain any useful information.
	 */
	public static Throwable wrapException(Throwable e) {
		// Example: message "Open failed" and report "Port busy (code 5)" give "Open failed (Port
		// busy (code 5))". The new Exception has no cause, so the original stack trace is not
		// carried over.
		String errorReport = formatServiceError(e);
		String message = e.getMessage();
		if (message == null && errorReport == null) {
			return e;
		}
		if (message == null) {
			return new Exception(errorReport);
		}
		else if (errorReport == null) {
			return e;
		}
		else {
			return new Exception(message + " (" + errorReport + ")");
		}
	}
}
