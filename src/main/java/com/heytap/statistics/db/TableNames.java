/*
 * Lists the tables that upgradeTables renames, copies back and, on failure, drops. It must name
 * every table that createTables builds.
 */
package com.heytap.statistics.db;

/*
 *所有表，在这里添加就好了
 */
public class TableNames {

    static final String[] tableNames = {
            "table_action",
            "table_app_start",
            "table_app_log",
            "table_base_event",
            "table_page_visit",
            "table_exception",
            "table_special_app_start",
            "table_download_action_app",
            "common_info",
            "table_balance_of_account",
            "common_info_not_verify",
    };


}
