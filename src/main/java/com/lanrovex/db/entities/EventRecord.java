package com.lanrovex.db.entities;

/**
 * Plain record with boxed fields, so any value may be null when unset.
 */
public class EventRecord {
    public Long firstTime;
    public Long lastTime;

    public String key;
    public String value;

    public Long count;
}
