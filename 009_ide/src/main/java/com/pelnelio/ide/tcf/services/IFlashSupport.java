package com.pelnelio.ide.tcf.services;

import java.util.Map;

import org.eclipse.tcf.protocol.IToken;

/**
 * Flash service covering options, erase, locks, range protection and file download for a flash
 * context, with progress reported through listeners.
 */
public interface IFlashSupport extends IBaseSLSService {

    static public final String NAME = "FlashSupport";

    /**
     * Event name for progress updates; FlashProgressListener.flashProgress reports progress as a
     * percent.
     */
    static public final String EVENT_FLASH_PROGRESS = "flashProgress";

    ////////////////////////////////////////////////////////////////////////////
    // Flash  options
    ////////////////////////////////////////////////////////////////////////////

    static public final String OPTION_SMART_DOWNLOAD = "smartDownload";

    /**
     * Takes one of the ERASE_MODE_ values; the matching _INFO strings hold a display name and a
     * description.
     */
    static public final String OPTION_ERASE_MODE = "eraseMode";

    static public final String OPTION_LOCK = "lock";

    static public final String OPTION_BANK = "bank";

    static public final String OPTION_VERIFY = "verify";

    /**
     * Values are FILE_TYPE_HEX or FILE_TYPE_BIN.
     */
    static public final String OPTION_FILE_TYPE = "fileType";

    static public final String OPTION_BASE_ADDRESS = "baseAddress";

    static public final String FLASH_TYPE_INTERNAL = "Internal";

    static public final String FLASH_TYPE_EXTERNAL = "External SPI";

    static public final String ERASE_MODE_FULL = "full";

    static public final String ERASE_MODE_PAGE = "page";

    static public final String ERASE_MODE_MERGE = "merge";

    /**
     * INFO strings use the "name|description" form that getSupportedFlashOptions describes: split
     * at the first '|' to get "Full Erase" and "Erase entire flash contents". String.split takes a
     * regex, so escape the bar as "\\|" or use indexOf.
     */
    static public final String ERASE_MODE_FULL_INFO = "Full Erase|Erase entire flash contents";

    static public final String ERASE_MODE_PAGE_INFO = "Page Erase|Erase each page prior to flashing";

    static public final String ERASE_MODE_MERGE_INFO = "Merge Content|Preserve page content when the entire page will not be flashed";

    static public final String FILE_TYPE_HEX = "hex";

    static public final String FILE_TYPE_BIN = "bin";

    /**
     * Lock type names; getSupportedLockTypes lists the ones that can be locked for a given flash
     * Id.
     */
    static public final String LOCK_TYPE_DEBUG_ACCESS = "debugAccess";

    static public final String LOCK_TYPE_FLASH = "flash";

    static public final String LOCK_TYPE_USER_DATA = "userData";

    /**
     * Listener interface for flashing progress events.
     */
    public interface FlashProgressListener {
        /*****************************************************************************
         * Flashing progress
         *
          * @param operationId the token of the flash command, as a string
         * @param percent Percent of file flashed
         * @param subTaskName Progress message
         */
        void flashProgress(String operationId, int percent, String subTaskName);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Event listener support
    ///////////////////////////////////////////////////////////////////////////

    public void addProgressListener(FlashProgressListener listener);

    public void removeProgressListener(FlashProgressListener listener);

    ///////////////////////////////////////////////////////////////////////////
    // Flash commands
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Callback interface for flash commands
     */
    public interface DoneFlashCommand {
        /**
         * Same shape as IBaseSLSService.DoneCommand but a separate type, and flash requires this
         * one.
         */
        public void doneCommand(IToken token, Exception error);
    }

    /**
     * Gets the list of supported flash options for the given flash context.
     * Nb: Returned options must be in the formated return by callback.
     * options[i] + "|" + description.
     *
     * @param contextId
     * @param done
     */

    public IToken getSupportedFlashOptions(String contextId, IBaseSLSService.DoneGetSupportedOptions done);

    /*****************************************************************************
     * Gets the type for the option flash property.
     *
     * @param contextId ID of the flash context to be queried for the option
     * @param optionName The flash property name to be queried
     * @param done Callback
     ***************************************************************************/

    public IToken getFlashOptionType(String contextId, String optionName, IBaseSLSService.DoneGetOptionType done);

    /**
     * Erase a whole flash. The behavior will be device dependent.
     *
     * @param contextId Flash Id 
     */
    public IToken erase(String contextId, IBaseSLSService.DoneCommand done);

    /**
     * Callback interface for lock commands
     */
    public interface DoneGetSupportedLockTypesCommand {
        /**
         * lockTypes lists the names that can be passed to lock and unlock.
         */
        public void doneCommand(IToken token, Exception error, String[] lockTypes);
    }

    /**
     * Retrieves the lock types (device-specific privileges) that can be locked for the given flash Id
     * 
     * @param contextId Flash Id 
     */
    public IToken getSupportedLockTypes(String contextId, IFlashSupport.DoneGetSupportedLockTypesCommand done);

    /**
     * Lock the given privilege (flash programming, read/writes to user data, etc.) 
     * for the given flash Id.
     *  
     * @param contextId Flash Id of the controller to be locked
     * @param lockType Flash privilege to be locked 
     */
    public IToken lock(String contextId, String lockType, IBaseSLSService.DoneCommand done);

    /**
     * Unlock the given privilege (flash programming, read/writes to user data, etc.) 
     * for the given flash Id.
     *  
     * @param contextId the Flash Id of the flash contoller to be unlocked
     * @param lockType the privilege to be unlocked  
     */
    public IToken unlock(String contextId, String lockType, IBaseSLSService.DoneCommand done);

    public interface DoneIsProtectRangeSupportedCommand {
        /**
         * pageSize is the protection granularity in bytes.
         */
        public void doneCommand(IToken token, Exception error, boolean supported, int pageSize);
    }

    /**
     * Check if protecting of a range of addresses of the given flash Id is supported and 
     * report the page size that protected ranges are aligned to
     * 
     * @param contextId the Flash Id of the flash contoller
     */
    public IToken isProtectRangeSupported(String contextId, IFlashSupport.DoneIsProtectRangeSupportedCommand done);
    
    /**
     * Protect the given range of addresses (in bytes) associated with the given flash Id from being
     * programmed or erased.
     *  
     * @param contextId the Flash Id of the flash contoller to be configured
     * @param start start address of the range to be protected
     * @param length length (in bytes) of the range to be protected      
     */
    public IToken protectRange(String contextId, long start, long length, IBaseSLSService.DoneCommand done);

    /**
     * Attempts to lift protection from a range of addresses (in bytes) from the given flash Id.
     * Should behave as no-op if the range hasn't been protected before.
     *  
     * @param contextId the Flash Id of the flash contoller to be configured
     * @param start start address of the range to be unprotected
     * @param length length (in bytes) of the range to be unprotected      
     */
    public IToken unprotectRange(String contextId, long start, long length, IBaseSLSService.DoneCommand done);

    /**
     * Download the Specified executable file into the device.
     *
     * @param contextId Device Id of a managed flash controller or a flash context to be flashed
     */
    public IToken flash(String contextId, String filePath, Map<String, Object> options, DoneFlashCommand done);

    /**
     * Reports through the base DoneCommand, not DoneFlashCommand.
     */
    public IToken cancelFlash(String contextId, IBaseSLSService.DoneCommand done);

}
