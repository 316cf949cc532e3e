package com.pelnelio.ide.internal.ui;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Properties;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;

/**
 * Class that controls periodically calling home to the server
 * from the IDE. 
 */
public class UsageCallHome implements IStartup {
	public final String USAGE_FILENAME = "usageCallHome.properties";
	
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms; it is computed in int arithmetic, which fits, and is
	 * then widened to long.
	 */
	public final long TIME_BEFORE_NEXT_CALL = 1000 * 60 * 60 * 24; // one day in milliseconds
	public final int CALL_TIMEOUT = 10000; // 10 seconds
	
	@Override
	public void earlyStartup() {
		UsageCallHomeJob job = new UsageCallHomeJob();
		job.schedule();
	}
	
	/**
	 * Interface for creating an HTTP connection. Used for dependency injection 
	 * in UsageCallHomeJob.
	 */
	public interface ConnectionFactory {
		public HttpURLConnection getConnection(int timeout);
	}
	
	public class UsageConnectionFactory implements ConnectionFactory {
		public String url = "http://devtools.vendor.example/studio/server.properties";
		
		@Override
		public HttpURLConnection getConnection(int timeout) {
			try {
				HttpURLConnection httpConn = (HttpURLConnection) new URL(url).openConnection();
				httpConn.setConnectTimeout(timeout);
				// HEAD asks for headers only; the caller reads nothing but the response code.
				httpConn.setRequestMethod("HEAD");
				// This setter is static, so it turns on redirect following for every
				// HttpURLConnection in the JVM, not just this one.
				HttpURLConnection.setFollowRedirects(true);
				return httpConn;
				
			} catch (MalformedURLException e) {
				Activator.reporter.logWarning("Invalid URL for contacting server", e);
			} catch (IOException e) {
				Activator.reporter.logWarning("Error creating HTTP connecton", e);
			} 
			// A null return tells connectToServer to report -1, the same as no connection.
			return null;
		}
	}
	
	public class UsageCallHomeJob extends Job {
		public static final String TIMESTAMP_KEY = "timestamp";
		
		private IPath baseFilePath = null; // directory holding the last call file
		private String lastCallFilename;
		private long timeBetweenCalls;
		private int timeout;
		private boolean running;
		private ConnectionFactory connFactory;
		
		public UsageCallHomeJob() {
			this(Platform.getStateLocation(Platform.getBundle("com.pelnelio.ide.ui")),
				 USAGE_FILENAME, TIME_BEFORE_NEXT_CALL, CALL_TIMEOUT,
				 new UsageConnectionFactory());
		}
		
		/**
		 * Constructor letting all of the constants used to be specified.
		 * @param baseFilePath Base path for directory of where to store file containing last call time.
		 * @param filename Filename relative to baseFilePath for where to store last call time.
		 * @param nextCheckTimeDiff How many milliseconds from current call time to wait before next call.
		 * @param timeout Timeout in milliseconds for trying to call server.
		 * @param connFactory Factory for creating connection to use to call server.
		 */
		public UsageCallHomeJob(IPath baseFilePath, String filename, long nextCheckTimeDiff,
							    int timeout, ConnectionFactory connFactory) {
			super("UsageCallHomeJob");
			
			this.baseFilePath = baseFilePath;
			this.lastCallFilename = filename;
			this.timeBetweenCalls = nextCheckTimeDiff;
			this.timeout = timeout;
			this.connFactory = connFactory;
			
			// Cleared only by stop(); shouldSchedule() returns it, so after stop() the Job
			// framework refuses later schedule() calls.
			running = true;
		}
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// If already cancelled, no need to schedule another call and just return.
			if (monitor.isCanceled()) {
				stop();
				return Status.CANCEL_STATUS;
			}
			
			// Find file and last call timestamp from file.
			IPath lastCallPath = baseFilePath.append(lastCallFilename);
			File lastCallFile = lastCallPath.toFile();
			Properties properties = new Properties();
			long lastCallTimestamp = getLastCallTimestamp(lastCallFile, properties);
			
			// Get current timestamp.
			long currentTimestamp = System.currentTimeMillis();
			
			// If cancelled, return.
			if (monitor.isCanceled()) {
				stop();
				return Status.CANCEL_STATUS;
			}
			
			// Determine next compute time and schedule next job.
			if (lastCallTimestamp == -1 || 
				currentTimestamp >= lastCallTimestamp + timeBetweenCalls) {
				makeCallAndUpdateTimestamp(lastCallFile, properties);
				// This runs even when the call failed, so a failure waits a full interval before
				// the next try.
				schedule(timeBetweenCalls);
			} else {
				// Remaining wait, e.g. last=1,000, interval=86,400,000, now=50,000,000 gives
				// 36,401,000 ms. If the stored time is later than now, the wait exceeds one
				// interval.
				long nextCallTime = lastCallTimestamp + timeBetweenCalls - currentTimestamp;
				schedule(nextCallTime);
			}
			
			// If cancelled, return.
			if (monitor.isCanceled()) {
				stop();
				return Status.CANCEL_STATUS;
			}
			
			return Status.OK_STATUS;
		}
		
		/**
		 * Function returns the timestamp from the last call if file 
		 * exists. If file for storing last call does not exist or an
		 * error occured reading file, then returns -1.
		 * @param lastCallFile File for storing last call timestamp
		 * @param properties Properties file used to read/write lastCallFile.
		 * @return Last call timestamp, or -1 if not available.
		 */
		protected long getLastCallTimestamp(File lastCallFile, Properties properties) {
			// Check if file already exists.
			if (lastCallFile.exists() == true) {
				// Load last call timestamp.
				try {
					// Read errors are only logged, so the properties may lack the key at this
					// point.
					loadLastCallIntoProperties(lastCallFile, properties);
					String ts = properties.getProperty(TIMESTAMP_KEY);
					// A missing key gives parseLong(null), which throws NumberFormatException and
					// so falls through to -1.
					return Long.parseLong(ts);
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				}
			}
			
			return -1;
		}
		
		/**
		 * Function loads the last call timestamp file into the given properties.
		 * @param lastCallFile File that stores last call timestamp.
		 * @param properties Properties file to load file data into.
		 */
		// Note: Doesn't throw an exception - just logs the error.
		protected void loadLastCallIntoProperties(File lastCallFile, Properties properties) {
			BufferedReader reader = null;
			
			try {
				reader = new BufferedReader(new FileReader(lastCallFile));
				properties.load(reader);
			} catch (FileNotFoundException e) {
				Activator.reporter.logInfo("Cannot find file", e);
			} catch (IOException e) {
				Activator.reporter.logInfo("Cannot load file", e);
			} finally	{
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e) {
					Activator.reporter.logWarning("Error closing file stream", e);
				}
			}
		}
		
		/**
		 * Function makes a call to server and if successful, updates timestamp
		 * in the given lastCallFile.
		 * @param lastCallFile File to update last call timestamp.
		 * @param properties Properties object to use to update last call timestamp.
		 */
		protected void makeCallAndUpdateTimestamp(File lastCallFile, Properties properties) {
			int responseCode = connectToServer();
			
			// If can't connect to network, then just return and try again next time.
			if (responseCode == -1 || responseCode >= 400) {				
				return;
			}
			
			// The time is taken after the call, not from run(), so the next interval starts when
			// the server answered.
			long newLastCallTimestamp = System.currentTimeMillis();
			writeTimestampToFile(lastCallFile, properties, newLastCallTimestamp);
		}
		
		/**
		 * Function writes the given timestamp to the given file.
		 * @param lastCallFile File that stores last call timestamp.
		 * @param properties Properties object used to write new timestamp to file.
		 * @param newLastCallTimestamp New timestamp to write to file.
		 */
		// Note: doesn't throw an exception - just logs a message
		protected void writeTimestampToFile(File lastCallFile, Properties properties, long newLastCallTimestamp) {
			BufferedWriter writer = null;
			
			try {
				// The same Properties loaded from the file are stored back, so any other keys in
				// it are kept.
				properties.put(TIMESTAMP_KEY, new Long(newLastCallTimestamp).toString());
				// FileWriter truncates the file, and a failure here leaves it empty or partly
				// written.
				writer = new BufferedWriter(new FileWriter(lastCallFile));
				properties.store(writer, "Timestamp of last file check");
				
			} catch (IOException e) {
				Activator.reporter.logInfo("Error writing timestamp to file", e);
			} finally {
				try {
					if (writer != null) {
						writer.close();
					}
				} catch (IOException e) {
					Activator.reporter.logWarning("Error closing stream to file", e);
				}
			}
		}
		
		/**
		 * Attempts to connect to the server.
		 * @return Response code from trying the server or -1 if unable
		 * 		   to make connection.
		 */
		protected int connectToServer() {
			HttpURLConnection conn = null;
			
			// Get a connection from the factory.
			try {
				conn = connFactory.getConnection(timeout);
				
				if (conn == null) {
					// Returning inside the try still runs finally, where the null conn is skipped.
					return -1;
				}
				
				// Now try to connect to it.
				conn.connect();
				return conn.getResponseCode();
		
			} catch (UnknownHostException uhe) {
				// Unable to connect - most likely reason being no network.
				Activator.reporter.logInfo("Unable to contact server. No network connection?", uhe);
				
			} catch (IOException e) {
				// Unable to make a connection.
				Activator.reporter.logInfo("Error creating connection", e);
				
			} finally {
				if (conn != null) {
					// Runs after getResponseCode() has produced the return value, so the code is
					// already captured.
					conn.disconnect();
				}
			}
			return -1;
		}
		
		public boolean shouldSchedule() {
			return running;
		}
		
		public void stop() {
			running = false;
		}
		
		public IPath getBaseFilePath() {
			return baseFilePath;
		}
		
		public long getNextTimeDiff() {
			return timeBetweenCalls;
		}
	}
}
