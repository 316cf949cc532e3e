package com.pelnelio.ide.tcf.services;

import java.util.Map;

import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.protocol.IToken;

/**
 * Extends IService directly rather than IBaseSLSService. So it declares its own DoneCommand of the
 * same shape and does not share the base property keys.
 */
public interface IEnergyProfiler extends IService {

    public static final String NAME = "EnergyProfiler";

    // Commands 
    public static final String CMD_startProfiler = "startProfiler";
    /**
     * What is used is the string, not the constant's name: CMD_getAEMCounters holds
     * "getAEMCounter", and several strings begin with AEM_.
     */
    public static final String CMD_shutdownProfiler = "shutdownProfiler";
    public static final String CMD_clearData = "clearData";
    public static final String CMD_getAEMCapabilities = "getAEMCapabilities";
    public static final String CMD_getAEMCounters = "getAEMCounter";
    public static final String CMD_getAEMSamplingRate = "getAEMSamplingRate";
    public static final String CMD_getAEMHistoricalData = "getAEMHistoricalData";
    public static final String CMD_getAEMNewData = "getAEMNewData";
    public static final String CMD_getAEMCurrentData = "getAEMCurrentData";
    public static final String CMD_resetAEMCounter = "resetAEMCounter";
    public static final String CMD_setAEMBufferSize = "setAEMBufferSize";
    public static final String CMD_setAEMSamplingRate = "setAEMSamplingRate";
    public static final String CMD_startSampling = "startSampling";
    public static final String CMD_stopSampling = "stopSampling";
    public static final String CMD_AEM_getAvailableSampleRange = "AEM_getAvailableSampleRange";
    public static final String CMD_AEM_getSupportedTimePerDiv = "AEM_getSupportedTimePerDiv";
    public static final String CMD_AEM_setTimePerDiv = "AEM_setTimePerDiv";
    public static final String CMD_AEM_getTimePerDiv = "AEM_getTimePerDiv";
    public static final String CMD_getAEMCountersFrame = "getAEMCountersFrame";
    public static final String CMD_AEM_calculateNewSampleCount = "AEM_calculateNewSampleCount";
    public static final String CMD_AEM_getNewSamples = "AEM_getNewSamples";
    public static final String CMD_AEM_getSamples = "AEM_getSamples";
    public static final String CMD_AEM_getRawSamples = "AEM_getRawSamples";

    /**
     * Key for the options map passed to startProfiler.
     */
    public static final String START_OPTION_GET_OUT_OF_DEBUG_MODE = "outDebugMode";

    /** AEM channel type. */
    public enum AEMChannel {
        /**
         * Each constant carries display text. DoneGetAEMNewSamples reports the channel as a plain
         * int, so this enum is absent from its signature.
         */
        UNKNOWN("Unknown"), PRIMARY("Primary AEM Channel"), USB5V("Target USB VBUS");

        private String description;

        private AEMChannel(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    // Result of commands that return no data
    public interface DoneCommand {
        /**
         * Called when the command is complete
         *
         * @param token   token of command
         * @param error   possible error
         */
        void doneCommand(IToken token, Exception error);
    }

    /**
     * AEMStateAndChannel stores state as an int, not as this enum.
     */
    public enum AEMState {
        Normal, Calibrating
    };

    /**
     * Mutable holder whose int fields start at 0 until set. aemChannel is an int, like the
     * aemChannel parameter of DoneGetAEMNewSamples.
     */
    public class AEMStateAndChannel {
        public int state;
        public int aemChannel;
    }

    // Result class for getAEMCounter command
    public class AEMCounters {
        /**
         * float keeps about seven significant digits, so a large running totalEnergy loses
         * low-order precision.
         */
        public float totalEnergy;
        public float averageCurrent;
        public float averagePower;
    }

    public class AEMSample {
        /**
         * timestamp is a long count, whereas getSamples and getRawSamples take their time range as
         * doubles in seconds.
         */
        public long timestamp;
        public float current;
        public float voltage;
        public boolean sleeping;
        public int pc;
        /**
         * irq is a signed Java byte; to read it as 0 to 255, mask with 0xFF, e.g. a stored -56
         * becomes 200.
         */
        public byte irq;

        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder();
            buf.append("[TimeStamp: ").append(timestamp);
            buf.append("  Current: ").append(current).append("]");
            return buf.toString();
        }
    }

    public class AEMCapabilities {
        /**
         * short fields are signed in Java, so a 16-bit value above 32767 reads negative unless
         * masked with 0xFFFF.
         */
        public short hardwareVersion;
        public short reserved0;

        public int capabilities;
        /**
         * Sample rate bounds are ints here, while DoneGetAvailableSampleRange reports a time range as
         * doubles.
         */
        public int sampleRateMin;
        public int sampleRateMax;

        public float currentRangeMin;
        public float currentRangeMax;

        public float voltageRangeMin;
        public float voltageRangeMax;
    }

    public interface DoneGetAEMCapabilities {
        void doneCommand(IToken token, Exception error, AEMCapabilities results);
    }

    /**
     * Shared by getAEMCounters and getAEMCountersFrame, which both answer with AEMCounters.
     */
    public interface DoneGetAEMCounter {
        void doneCommand(IToken token, Exception error, AEMCounters counters);
    }

    /**
     * Used by the historical, new, current, decimated and raw sample reads. It carries no count,
     * so the array length is the only size given.
     */
    public interface DoneGetAEMSamples {
        void doneCommand(IToken token, Exception error, AEMSample[] samples);
    }

    public interface DoneGetAEMSamplingRate {
        void doneCommand(IToken token, Exception error, int rate);
    }

    public interface DoneSetSamplingRate {
        void doneCommand(IToken token, Exception error, int rate);
    }

    public interface DoneGetAvailableSampleRange {
        void doneCommand(IToken token, Exception error, double startTime, double endTime);
    }

    public interface DoneGetSupportedTimePerDiv {
        /**
         * samplesPerDiv is the number of samples per division.
         */
        void doneCommand(IToken token, Exception error, int samplesPerDiv, double[] timePerDivs);
    }

    public interface DoneGetTimePerDiv {
        void doneCommand(IToken token, Exception error, double timePerDiv);
    }

    public interface DoneCalculateNewSampleCount {
        /**
         * The actual frame rate and the new sample count come together, so a following getNewSamples
         * can ask for that many samples at a known rate.
         */
        void doneCommand(IToken token, Exception error, int actualFrameRate, int newSampleCount);
    }

    public interface DoneGetAEMNewSamples {
        /**
         * Adds the AEM state and channel beside the array, unlike DoneGetAEMSamples.
         */
        void doneCommand(IToken token, Exception error, AEMSample[] samples, int state, int aemChannel);
    }

    /**
     * Start the energy profiler
     * 
     * @param options - command options
     * @param done - Callback interface which is called when request is complete
     * @return Pending operation object token.
     */
    IToken startProfiler(Map<String, Object> options, DoneCommand done);

    /**
     * Shutdown energy profiler
     * 
     * @param done - Callback interface which is called when request is complete
     * @return Pending operation object token.
     */
    IToken shutdownProfiler(DoneCommand done);

    /**
     * Clear the data contains in the buffer
     * 
     * @param done - Callback interface which is called when request is complete
     * @return Pending operation object token.
     */
    IToken clearData(DoneCommand done);

    /**
     * Get the capabilities of the AEM
     * 
     * @param done - Callback interface which is called when request is complete
     * @return Pending operation object token.
     */
    IToken getAEMCapabilities(DoneGetAEMCapabilities done);

    /**
     * Get the AEM counters
     * 
     * @param done - Callback interface which is called when request is complete
     * @return Pending operation object token.
     */
    IToken getAEMCounters(DoneGetAEMCounter done);

    /**
     * Get the AEM sample rate
     * 
     * @param done - Callback interface which is called when request is complete
     * @return Pending operation object token.
     */
    IToken getAEMSamplingRate(DoneGetAEMSamplingRate done);

    /**
     * Get the AEM historical data
     * 
     * @param sampleCount - the (estimated) number of samples
     * @param length - the number of samples
     * @param startTime - the timestamp of the first sample to retrieve
     * @param endTime - the timestamp of the last sample to retrieve
     * @param done - Callback interface which is called when request is complete
     * @return Pending operation object token.
     */
    IToken getAEMHistoricalData(int sampleCount, int length, long startTime, long endTime, DoneGetAEMSamples done);

    /**
     * Get the new AEM data retrieved from the last retrieved sample to the newest sample
     * 
     * @param sampleCount - the (estimated) number of samples
     * @param length - the number of samples
     * @param timestamp the timestamp of the first sample in the buffer to be copied to the data
     * @param done - Callback interface which is called when request is complete
     * @return Pending operation object token.
     */
    IToken getAEMNewData(int sampleCount, int length, long timestamp, DoneGetAEMSamples done);
    
    /**
     * Get the most recent AEM data up to length samples.
     * 
     * @param sampleCount - the (estimated) number of samples
     * @param length - the number of samples
     * @param timestamp the most recent timestamp of samples required
     *            
     * @param done - Callback interface which is called when request is complete
     * @return Pending operation object token.
     */
	IToken getAEMCurrentData(int sampleCount, int length,
			long timestamp, DoneGetAEMSamples done);

    /**
     * Reset the current AEM counter values.
     * @param done - Callback interface which is called when request is complete
     * @return Pending operation object token.
     */
    IToken resetAEMCounter(DoneCommand done);

    /**
     * Set the AEM buffer size
     * 
     * @param samples  the number of samples that need to be stored in the buffer
     * @param done - Callback interface which is called when request is complete
     * @return Pending operation object token.
     */
    IToken setAEMBufferSize(long samples, DoneCommand done);

    /**
     * Set the AEM sampling rate
     * 
     * @param rate  the sampling rate to set
     * @param done - Callback interface which is called when request is complete
     * @return Pending operation object token.
     */
    IToken setAEMSamplingRate(int rate, DoneSetSamplingRate done);

    /**
     * Start sampling the AEM channel
     * 
     * @param done - Callback interface which is called when request is complete
     * @return Pending operation object token.
     */
    IToken startSampling(DoneCommand done);

    /**
     * Stop sampling the AEM channel
     * 
     * @param done - Callback interface which is called when request is complete
     * @return Pending operation object token.
     */
    IToken stopSampling(DoneCommand done);

    /**
     * Get the time range of the samples available
     * 
     * @param done - Callback interface which is called when request is complete
     * @return Pending operation object token.
     */
    IToken getAvailableSampleRange(DoneGetAvailableSampleRange done);
    
    /**
     * Get a list of supported time per diviations 
     * 
     * @param done - Callback interface which is called when request is complete
     * @return Pending operation object token.
     */
    IToken getSupportedTimePerDiv(DoneGetSupportedTimePerDiv done);

    /**
     * Set the desired time per diviation
     * 
     * @param timePerDiv - time per diviation
     * @param done - Callback interface which is called when request is complete
     * @return Pending operation object token.
     */
    IToken setTimePerDiv(double timePerDiv, DoneCommand done);
    
    /**
     * Get the current time per diviation
     * 
     * @param done - Callback interface which is called when request is complete
     * @return Pending operation object token.
     */
    IToken getTimePerDiv(DoneGetTimePerDiv done);

    /**
     * Get the AEM Counting Baseline for a Given Frame
     * 
     * @param startTime - the frame start time in seconds
     * @param endTime- the frame end time in seconds  
     * @param done - Callback interface which is called when request is complete
     * @return Pending operation object token.
     */
    IToken getAEMCountersFrame(double startTime, double endTime, DoneGetAEMCounter done);
    
    /**
     * Calculate the sample count newly stored. This can be done before retrieving modified data (calling getNewSamples) 
     * in order to get the data synchronously retrieved by frames providing consistent results when several APIs are called 
     * in a row.
     * 
     * @param frameRate - the desired frame rate
     * @param done - Callback interface which is called when request is complete
     * @return Pending operation object token.    
     */
    IToken calculateNewSampleCount(int frameRate, DoneCalculateNewSampleCount done);
    
    /**
     * Get the AEM new data retrieved from the last retrieved sample to the newest sample.
     * 
     * @param estimatedSampleCount - the (estimated) number of samples
     * @param newSampleCount - the number of samples
     * @param done - Callback interface which is called when request is complete
     * @return Pending operation object token.   
     */
    IToken getNewSamples(int estimatedSampleCount, int newSampleCount, DoneGetAEMNewSamples done);
    
    /**
     * Perform decimation of samples within the specified time range.
     * 
     * @param estimatedSampleCount - the (estimated) number of samples
     * @param startTime - the decimation start time in seconds
     * @param endTime - the decimation end time in seconds
     *  
     * @param done - Callback interface which is called when request is complete
     * @return Pending operation object token.  
     */
    IToken getSamples(int estimatedSampleCount, double startTime, double endTime, DoneGetAEMSamples done);

    /**
     * Get raw samples within the specified time range.
     * 
     * @param estimatedSampleCount - the (estimated) number of samples
     * @param startTime - the start time in seconds
     * @param endTime - the end time in seconds
     *  
     * @param done - Callback interface which is called when request is complete
     * @return Pending operation object token.  
     */
    IToken getRawSamples(int estimatedSampleCount, double startTime, double endTime, DoneGetAEMSamples done);
}
