package com.valronor.stmj.jat.newsstand.jaac.database;

import android.net.Uri;

/**
 * The provider's URIs: its base, which a table's name follows, and those that its cursors are told
 * to watch.
 */
public final class JBSMContract {

    public static final String BASE_URI = "content://com.valronor.stmj.jat.newsstand.jaac.database.provider/";

    private JBSMContract() {
    }

    public static final class JournalsTable {
        public static final Uri CONTENT_URI = Uri.parse(BASE_URI + "journal");
    }

    public static final class IssueTable {
        public static final Uri CONTENT_URI = Uri.parse(BASE_URI + "issue");
    }

    public static final class ArticleTable {
        public static final Uri CONTENT_URI = Uri.parse(BASE_URI + "article");
    }
}
