/*
 * Holds fixed option label arrays and builds the report column list, a new list on each getColumns
 * call.
 */
package com.drabetro.reporter;

import com.drabetro.reporter.model.Column;

import java.util.ArrayList;
import java.util.List;

public class ReportOptions {
    public final static String[] saveModes = {"及时保存", "不保存"};
    public final static String[] resendModes = {"不重传", "3次", "无限次"};
    public static List<Column> getColumns(){
        List<Column> columns=new ArrayList<Column>();
        columns.add(new Column(1,"待审"));
        columns.add(new Column(2,"已发"));
        // List order differs from id order: id 4 sits before id 3.
        columns.add(new Column(4," 驳回"));
        columns.add(new Column(3,"草稿"));
        return  columns;
    }

}
