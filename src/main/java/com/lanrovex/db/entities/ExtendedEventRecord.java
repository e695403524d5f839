package com.lanrovex.db.entities;

/**
 * Same fields as EventRecord plus an end time, label and source.
 */
public class ExtendedEventRecord {
    public Long firstTime;
    public Long lastTime;

    public String key;
    public String value;

    public Long count;
    public Long endTime;

    public String label;
    public String source;

}
