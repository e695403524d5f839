package com.lanrovex.db.entities;

/**
 * One row of collections; the vote and favourite flags are the text "true" or "false".
 */
public class ExtendedEventRecord {
    public Long id;
    public Long categoryId;

    public String descr;
    public String answer;

    public Long upVotes;
    public Long downVotes;

    public String userVoted;
    public String userFav;

}
