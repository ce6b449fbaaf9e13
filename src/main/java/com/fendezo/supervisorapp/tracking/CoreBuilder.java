package com.fendezo.supervisorapp.tracking;

/**
 * CoreBuilder class is to configure the behaviour of the Core Engine dedicated to
 * control the function of CLMGR which includes Time period, Initial Delay of cycle,
 * Block size of location cache and Number of data points retained in each block
 *
 * **/

public class CoreBuilder {

    private long period = 60 * 1000; //clmgr's peroid of running in milliseconds. Default value will be 60 * 1000ms

    private long initialDelay = 1 * 1000; //time before the first execution in milliseconds. Defalut value will be 1 * 1000

    /**
     * Used as a modulo divisor in LocationHistory, so 0 throws ArithmeticException.
     */
    private int blockSize = 10; //Number of elements to store in a block of memory. Must be more than 0. Default value is 10.

    /**
     * With the defaults 10 and 1, when a block fills, nine of its ten entries are dropped and the
     * newest one is kept.
     */
    private int numberOfDataPointsRetainedInEachBlock = 1; //Number of data's needed to keep in memory when block is reached, it samples (Block Size - Samples) and store. Default Value is 1

    public CoreBuilder setPeriod(long period) {
        this.period = period;
        return this;
    }

    /**
     * Set the delay time after which the CLMG has to start from the moment (app starts)
     * @param initialDelay delay count in milliseconds
     * @return clmgrConfig
     */
    public CoreBuilder setInitialDelay(long initialDelay) {
        this.initialDelay = initialDelay;
        return this;
    }

    /**
     * Set how many location received before the sampling strategy to get called
     * @param blockSize : Number of location received under a block
     * @return clmgrConfig
     */
    public CoreBuilder setBlockSize(int blockSize) {
        this.blockSize = blockSize;
        return this;
    }

    /**
     * Number of Location samples that has to be retained in each block
     * @param numberOfDataPointsRetainedInEachBlock : Number of Location Samples per Each Block
     * @return clmgrConfig
     */
    public CoreBuilder setNumberOfDataPointsRetainedInEachBlock(int numberOfDataPointsRetainedInEachBlock) {
        this.numberOfDataPointsRetainedInEachBlock = numberOfDataPointsRetainedInEachBlock;
        return this;
    }

    /**
     * Build with configuration set.
     */
    public void build() {
        // LocationHistory copies the block values when it is first created, and Scheduler reads
        // the timing on start(). Building after those points has no effect on them.
        CoreLocation.sharedLocation().setCoreBuilder(this);
    }

    long getPeriod() {
        return period;
    }

    long getInitialDelay() {
        return initialDelay;
    }

    int getBlockSize() {
        return blockSize;
    }

    int getNumberOfDataPointsRetainedInEachBlock() {
        return numberOfDataPointsRetainedInEachBlock;
    }
}
