/*
 * Wraps one SQLite database, opened through a nested SQLiteOpenHelper, and offers replace-style
 * inserts, batched inserts in a transaction, condition-based queries and deletes, and raw SQL. The
 * condition varargs are folded with AND into one WhereCondition. WhereCondition.Builder turns that
 * condition into SQL text for rawQuery or execSQL. A static helper and a static array of table
 * bean classes are shared by all instances, and init must run before the database is first created
 * or upgraded. The methods insert, insertAll, queryOrdered and delete each pair getDatabase with
 * releaseDatabase, and those two only adjust a reference count around a cached handle.
 */
package com.cybezo.orm.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cybezo.orm.egeiodao.BaseTableBean;
import com.cybezo.orm.egeiodao.ContactTableBean;
import com.cybezo.orm.egeiodao.DepartmentTableBean;
import com.cybezo.orm.egeiodao.FileItemTableBean;
import com.cybezo.orm.egeiodao.FolderItemTableBean;
import com.cybezo.orm.egeiodao.LocalHosTableBean;
import com.cybezo.orm.egeiodao.MessageTableBean;
import com.cybezo.orm.egeiodao.OfflineTableBean;
import com.cybezo.orm.egeiodao.UserDetailTableBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CybezoDBHelper {

    /**
     * Counts getDatabase calls not yet matched by releaseDatabase. Only the step from 0 to 1 opens
     * the handle again.
     */
    private AtomicInteger refCount = new AtomicInteger();

    /**
     * Bean classes whose tables are created and kept on upgrade. It is static so that the nested
     * helper can read it, and it is null until init has run.
     */
    static Class<? extends BaseTableBean>[] tableClasses;

    private SQLiteDatabase database;

    /**
     * Shared by every instance. Whichever of the constructor or init runs first creates it, and
     * later calls keep that helper.
     */
    private static DataBaseHelper dbHelper = null;

    private final Context context;

    /**
     * Starts from an empty condition and ANDs each non-null entry in order, so null or empty input
     * gives an empty clause. For example, {a=1, null, b=2} yields a=1 AND b=2.
     */
    private WhereCondition buildCondition(WhereCondition[] conditions) {
        WhereCondition expression = new WhereCondition();
        if (conditions != null)
            for (int i = 0; i < conditions.length; i++) {
                if (conditions[i] == null)
                    continue;
                expression = expression.and(conditions[i]);
            }
        return expression;
    }

    public CybezoDBHelper(Context context) {
        this.context = context;
        // Uses the context as passed, whereas init switches to the application context.
        if (dbHelper == null)
            dbHelper = new DataBaseHelper(this.context);
    }

    /**
     * Registers the bean classes whose tables onCreate and onUpgrade manage. It is synchronized so
     * that concurrent callers do not race on the static fields.
     */
    public static synchronized void init(Context context) {
        setTableClasses(ContactTableBean.class,
                DepartmentTableBean.class,
                FileItemTableBean.class,
                FolderItemTableBean.class,
                LocalHosTableBean.class,
                MessageTableBean.class,
                OfflineTableBean.class,
                UserDetailTableBean.class);
        if (dbHelper == null)
            dbHelper = new DataBaseHelper(context.getApplicationContext());
    }

    private static void setTableClasses(Class<? extends BaseTableBean>... klasses) {
        tableClasses = klasses;
    }

    /**
     * Uses replace, so a row that clashes on a unique or primary key takes the place of the
     * existing row. Returns the row id from replace, or -1 when an exception is caught here.
     */
    public long insert(String table, ContentValues values) {
        try {
            SQLiteDatabase db = getDatabase();
            return db.replace(table, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return -1;
    }

    /**
     * Runs every replace in one transaction. An exception escaping the loop skips
     * setTransactionSuccessful, so endTransaction rolls the batch back and the method returns -1.
     * On success it returns the list size, not a count of rows written.
     */
    public long insertAll(String table, List<ContentValues> valueslist) {
        try {
            SQLiteDatabase db = getDatabase();
            // beginTransaction works on the database field that getDatabase has just filled, so it
            // must come after that call.
            beginTransaction();
            try {
                for (int i = 0; i < valueslist.size(); i++) {
                    db.replace(table, null, valueslist.get(i));
                }
                setTransactionSuccessful();
            } finally {
                endTransaction();
            }
            return valueslist.size();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return -1;
    }

    /**
     * Builds SELECT * with an optional WHERE and ORDER BY, then runs it with no bind arguments. A
     * null orderBy leaves the order out. The caller must close the returned cursor.
     */
    public Cursor queryOrdered(String tableName, String orderBy,
                               String ASC_DESC, WhereCondition... conditions) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            WhereCondition.Builder queryBuilder = new WhereCondition.Builder(tableName, WhereCondition.OPERATOR.QUERY, orderBy, ASC_DESC);
            String sql = queryBuilder.build(buildCondition(conditions));
            cursor = db.rawQuery(sql, null);
        } catch (ConditionException e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return cursor;
    }

    public Cursor query(String tableName, WhereCondition... conditions) {
        return queryOrdered(tableName, null, null, conditions);
    }

    protected synchronized SQLiteDatabase getDatabase() {
        // Only the call that lifts the count from 0 to 1 reopens the handle; nested calls reuse
        // the cached database field, and wait while the first one is still opening it.
        if (refCount.incrementAndGet() == 1) {
            try {
                // If the writable open throws, the handle falls back to getReadableDatabase.
                database = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                database = dbHelper.getReadableDatabase();
            }
        }
        return database;
    }

    public void execSQL(String sql) {
        getDatabase().execSQL(sql);
    }

    // Only the reference count is tracked; the database stays open.
    protected void releaseDatabase() {
        if (refCount.decrementAndGet() == 0 && database != null) {
        }
    }

    /**
     * Removes all rows but keeps the table and its schema.
     */
    public void deleteTable(String tableName) {
        SQLiteDatabase db = getDatabase();
        db.execSQL("DELETE FROM '" + tableName + "'");
    }

    /**
     * Returns false when no non-null condition is given, because the DELETE builder refuses an
     * empty WHERE and throws ConditionException. Otherwise it returns true once execSQL returns.
     */
    public boolean delete(String tableName, WhereCondition... conditions) {
        String sql;
        try {
            SQLiteDatabase db = getDatabase();

            WhereCondition.Builder deleteBuilder = new WhereCondition.Builder(tableName, WhereCondition.OPERATOR.DELETE);
            sql = deleteBuilder.build(buildCondition(conditions));

            db.execSQL(sql);
            return true;


        } catch (ConditionException e) {
            e.printStackTrace();
            return false;
        } finally {
            releaseDatabase();
        }

    }

    /**
     * The three transaction helpers act on the cached handle and do nothing if getDatabase has
     * never set it.
     */
    protected void beginTransaction() {
        if (database != null)
            database.beginTransaction();
    }

    protected void setTransactionSuccessful() {
        if (database != null)
            database.setTransactionSuccessful();
    }

    protected void endTransaction() {
        if (database != null)
            database.endTransaction();
    }

    static class DataBaseHelper extends SQLiteOpenHelper {

        public DataBaseHelper(Context context) {
            // Version 50 is checked against the stored version, and a lower stored version
            // triggers onUpgrade.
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

        /**
         * Calls createTable on every bean, then upgradeTable with both versions, then drops orphan
         * tables. All bean instances are made first so that each step sees every bean.
         */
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
                // Rebuilt for each row of the cursor. It holds the table name of every registered
                // bean.
                List<String> tableNames = new ArrayList<String>();
                for (int i = 0; i < beans.length; i++) {
                    tableNames.add(beans[i].getTableName());
                }
                // Tables named android_metadata, and tables whose names start with sqlite_, are
                // never dropped even though no bean owns them.
                if (!tableNames.contains(name)&& !name.equals("android_metadata")
                        && !name.startsWith("sqlite_")) {
                    Log.i("CybezoDBHelper", "onUpgrade: table " + name + "被删除");
                    db.execSQL("drop table  if exists " + name + ";");
                }
            }
            c.close();
        }
    }
}
