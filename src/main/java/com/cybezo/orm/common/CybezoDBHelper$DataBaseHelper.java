package com.cybezo.orm.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cybezo.orm.egeiodao.BaseTableBean;

import java.util.ArrayList;
import java.util.List;

class CybezoDBHelper$DataBaseHelper extends SQLiteOpenHelper {
    
    public CybezoDBHelper$DataBaseHelper(Context context) {
        // Raising this version number is what triggers onUpgrade on existing installs.
        super(context, "cybezo-db", null, 50);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Relies on CybezoDBHelper.init having set tableClasses; each bean class needs a public
        // no-argument constructor.
        for (Class<? extends BaseTableBean> klass : CybezoDBHelper.tableClasses) {
            try {
                klass.newInstance().createTable(db);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        BaseTableBean[] beans = new BaseTableBean[CybezoDBHelper.tableClasses.length];
        for (int i = 0; i < CybezoDBHelper.tableClasses.length; i++) {
            try {
                beans[i] = CybezoDBHelper.tableClasses[i].newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Creation runs on every upgrade before migration, so createTable must tolerate a table
        // that already exists.
        for (BaseTableBean bean : beans) {
            bean.createTable(db);
        }
        for (BaseTableBean bean : beans) {
            bean.upgradeTable(db, oldVersion, newVersion);
        }

        // Drop every table that no registered bean owns anymore
        Cursor c = db
                .rawQuery(
                        "select name from sqlite_master where type='table' order by name"
                        , null);
        while (c.moveToNext()) {
            String name = c.getString(0);
            // Rebuilt for each table row; the set of bean names is the same every time.
            List<String> tableNames = new ArrayList<String>();
            for (int i = 0; i < beans.length; i++) {
                tableNames.add(beans[i].getTableName());
            }
            // android_metadata is kept because the Android framework creates and owns it.
            if (!tableNames.contains(name)&& !name.equals("android_metadata")
                    && !name.startsWith("sqlite_")) {
                Log.i("CybezoDBHelper", "onUpgrade: table " + name + "被删除");
                // Data in a dropped table is lost for good; this runs for any table missing from
                // tableClasses.
                db.execSQL("drop table  if exists " + name + ";");
            }
        }
        c.close();
    }
}
