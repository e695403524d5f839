package com.lanrovex.db.entities;

/**
 * One row of categories, with boxed fields, so any value may be null when unset.
 */
public class EventRecord {
    public Long id;
    public Long parentId;

    public String icon;
    public String title;

    public Long sortWeight;
}
