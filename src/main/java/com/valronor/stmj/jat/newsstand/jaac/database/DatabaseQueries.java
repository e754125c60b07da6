package com.valronor.stmj.jat.newsstand.jaac.database;

/**
 * SQL that the provider runs on its join routes.
 */
public final class DatabaseQueries {

    private DatabaseQueries() {
    }

    /**
     * Every journal with its issues, one row a journal and issue; a journal without issues has
     * one row with null issue columns.
     */
    public static String getQueryForJournalIssueJoin() {
        return "SELECT journal.*, issue._id AS issue_id, issue.issue FROM journal"
                + " LEFT JOIN issue ON issue.journal_id = journal._id ORDER BY journal._id, issue._id";
    }
}
