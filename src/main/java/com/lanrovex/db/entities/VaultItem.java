package com.lanrovex.db.entities;

/**
 * One row of myvault; the flags are the text "true" or "false", as stored.
 */
public class VaultItem {
    public long id;
    public String descr;
    public String answer;
    /**
     * These three flags are compared as the text "true", not as booleans.
     */
    public String userFav;
    public String didSent;
    public String isFlagged;
    public long created;
    public long updated;
}
