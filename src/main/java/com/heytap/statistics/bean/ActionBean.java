/*
 * Maps one database row of action statistics onto a bean: readFromCursor copies the action_id,
 * action_date and action_amount columns plus the row's _id, and the getters hand those values
 * back.
 */
package com.heytap.statistics.bean;

import android.database.Cursor;

public class ActionBean extends DatabaseBean {
    private int actionId = 0;
    private String actionDate = "0";
    private int actionAmount = 0;

    @Override // com.heytap.statistics.bean.DatabaseBean
    public void readFromCursor(Cursor cursor) {
        int actionId = cursor.getInt(cursor.getColumnIndex("action_id"));
        String actionDate = cursor.getString(cursor.getColumnIndex("action_date"));
        int actionAmount = cursor.getInt(cursor.getColumnIndex("action_amount"));
        this.actionId = actionId;
        this.actionDate = actionDate;
        this.actionAmount = actionAmount;
        setId(cursor.getLong(cursor.getColumnIndex("_id")));
    }

    public int getActionAmount() {
        return this.actionAmount;
    }

    public int getActionId() {
        return this.actionId;
    }

    public String getActionDate() {
        return this.actionDate;
    }

    @Override // com.heytap.statistics.bean.DatabaseBean
    public int getDataType() {
        // The fixed type code 2 lets code holding a plain DatabaseBean tell action rows apart from
        // page visits (3) and special app starts (7).
        return 2;
    }
}
