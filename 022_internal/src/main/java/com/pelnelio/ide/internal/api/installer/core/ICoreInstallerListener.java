package com.pelnelio.ide.internal.api.installer.core;

import org.eclipse.core.runtime.CoreException;

/**
 * Listeners are notified by the installer back-end before(pre) and after(post) the installer back-end
 * has applied or removed configuration settings.
 */
public interface ICoreInstallerListener {
	
	//
	// Configuration stages
	//
	
	static public enum Stage {
		/**
		 * The command name is the lowercase word for each stage, except that REMOVAL maps to
		 * "uninstall".
		 */
		REMOVAL("uninstall"),
		INSTALL("install"),
		UPDATE("update"),
		/**
		 * BOUNDARY has no matching p2 operation, so CoreInstallerProvider.createOperation throws
		 * IllegalStateException for it.
		 */
		BOUNDARY("boundary");
		
		private String commandName;
		private Stage(String commandName) {
			this.commandName = commandName;
		}
		
		public String getCommandName() {
			return commandName;
		}
	}

	//
	// Pre and post installation event information
	//

	/**
	 * Generic information about pre- and post-installation events.
	 *
	 */
	static public class PreInstallEvent {
		/**
		 * The installation stage (uninstall, install, update...)
		 */
		public Stage stage;
	    /**
		 * The current installer back-end process (allows access to the back-end metadata)
		 * 
		 *                      WARNING
	     * 
	     *  This low-level API is back-end implementation specific.
		 * 
		 */

		public CoreInstaller installer;
		/**
		 * The installation profile the stage operates on.
		 */
		public String profileId;
		public PreInstallEvent(Stage stage, CoreInstaller installer,
				String profileId) {
			super();
			this.stage = stage;
			this.installer = installer;
			this.profileId = profileId;
		}
		@Override
		public String toString() {
			return "PreInstallEvent [stage=" + stage + ", profileId=" + profileId
					+ "]";
		}
		
	}
	
	/**
	 * Information about post-installation events. 
	 *
	 */
	static public class PostInstallEvent extends PreInstallEvent {
		/**
		 * The exception that has occurred (if any) during the installation process. 
		 */
	    public CoreException exception;
		/**
		 * Use this for a stage that ended without error; exception stays null.
		 */
		public PostInstallEvent(Stage stage, CoreInstaller installer, String profileId) {
			this(stage, installer, profileId, null);
		}
		public PostInstallEvent(Stage stage, CoreInstaller installer, String profileId, CoreException exception) {
			super(stage, installer, profileId);
			this.exception = exception;
		}
		@Override
		public String toString() {
			return "PostInstallEvent [stage=" + stage + ", profileId=" + profileId
					+ ", exception=" + exception + "]";
		}
	}
	
	/**
	 * Called before a stage is applied. postStage gets a PostInstallEvent whose exception is null
	 * when none was recorded.
	 */
	void preStage(PreInstallEvent event) throws CoreException;
	void postStage(PostInstallEvent event) throws CoreException;
}
