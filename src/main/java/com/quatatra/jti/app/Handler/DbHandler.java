/*
 * Manages one SQLite database file that ships as an app asset and is shared through the static db
 * handle. create() copies the asset into the app's database directory on first run, and open()
 * then binds db to that file. Every query helper and typed reader uses db directly, so create and
 * open must run before any of them, and close() must be followed by open() again. The Context
 * constructor is what fills DB_PATH and context, which the copy, open, export and import steps all
 * build paths from. The typed readers map table rows to model objects by column position, and most
 * of them swallow exceptions and return a null, partial or default result.
 */
package com.quatatra.jti.app.Handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.quatatra.jti.app.DataBase.AllPOSMaterial;
import com.quatatra.jti.app.DataBase.BarcodeReason;
import com.quatatra.jti.app.DataBase.Cigarettes;
import com.quatatra.jti.app.DataBase.Class;
import com.quatatra.jti.app.DataBase.Confirmation;
import com.quatatra.jti.app.DataBase.Deliverable;
import com.quatatra.jti.app.DataBase.Delivery;
import com.quatatra.jti.app.DataBase.Driver;
import com.quatatra.jti.app.DataBase.POSMaterialStatus;
import com.quatatra.jti.app.DataBase.StockQuantity;
import com.quatatra.jti.app.DataBase.SubCategory;
import com.quatatra.jti.app.DataBase.Supplier;
import com.quatatra.jti.app.DataBase.VisitStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DbHandler extends SQLiteOpenHelper {

    /**
     * Empty until the Context constructor runs; it then holds the database directory with a
     * trailing slash, so DB_PATH + DB_NAME is the full file path. Being static, it is shared by
     * every instance.
     */
    private static String DB_PATH = "";

    public static String TABLE_DRIVER = "tbDriver";

    /**
     * Table names that are concatenated straight into SQL text by the readers and writers below.
     */
    private static String TABLE_POSMATERIAL = "tbOutletPOSMaterial";
    private static String TABLE_NEWOUTLET = "tbNewOutlet";
    private static String TABLE_OUTLET_CLASS = "tbClass";
    private static String TABLE_POSMATERIALSTATUS = "tbPOSMaterialStatus";
    private static String TABLE_ALLPOSMATERIAL = "tbAllPOSMaterial";

    private static String TABLE_SUPPLIER = "tbSupplier";
    private static String TABLE_DELIVERABLE = "tbDeliverable";
    private static String TABLE_DELIVERY = "tbDelivery";
    private static String TABLE_VISITSTATUS = "tbVisitStatus";
    private static String TABLE_BARCODEREASON = "tbBarcodeReason";
    private static String TABLE_CATEGORY = "tbSubCategory";
    private static String TABLE_PRODUCT = "tbCigarettes";
    private static String TABLE_VISIBILITY = "tbVisibility";
    private static String TABLE_STOCKQUANTITY = "tbStockQuantity";
    private static String TABLE_ROUTETYPE = "tbRouteType";
    private static String TABLE_CONFIRMATION = "tbConfirmation";
    private static String TABLE_ROUTE = "tbRoute";
    private static String TABLE_UPDATECATEGORY = "tbOutletCategoryUpdate";
    private static String TABLE_OUTLET = "tbOutlet";

    /**
     * Set only by the Context constructor; create, checkDataBase and copyDataBase dereference it,
     * so an instance built with the four-argument constructor leaves it null.
     */
    private Context context;

    public static String DB_NAME = "Winston";
    /**
     * Static handle shared by all DbHandler instances; it is null until open() succeeds and is
     * reset to null by close(). Query helpers call it without a null check.
     */
    public static SQLiteDatabase db;

    /**
     * Passes straight to SQLiteOpenHelper and sets neither context nor DB_PATH, so file paths rely
     * on a DB_PATH filled by an earlier Context construction.
     */
    public DbHandler(Context context, String name,
                     SQLiteDatabase.CursorFactory cursorFactory, int i) {
        super(context, name, cursorFactory, i);
    }

    public DbHandler(Context context) {
        // Version 1 with empty onCreate/onUpgrade means the helper itself defines no schema; all
        // tables come from the copied asset file.
        super(context, DB_NAME, null, 1);

        // getDatabasePath(DB_NAME).getParent() yields the app's database directory, and the
        // appended "/" lets later code join it directly with DB_NAME.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        this.context = context;
    }

    // Copies the bundled database from the assets when it is not installed yet.
    public void create() throws IOException {
        boolean dbExist = checkDataBase();
        if (dbExist) {

        } else {
            // getReadableDatabase makes the helper create an empty database file, and its
            // directory, at the target path so the FileOutputStream in copyDataBase has somewhere
            // to write. close() then releases it, and nulls the static db, before the file is
            // overwritten.
            this.getReadableDatabase();
            this.close();
            try {
                copyDataBase();
            } catch (IOException e) {
                // The IOException is rethrown as an unchecked Error, so a failed copy surfaces as
                // an Error rather than through the declared IOException.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Reuses the static handle if one is already open; otherwise it tries to open the file
     * read-write, stores the handle in db, and logs on failure. A true result therefore leaves db
     * open.
     */
    private boolean hcheckDataBase() {
        if (db != null) {
            return true;
        }
        try {
            String myPath = DB_PATH + DB_NAME;
            db = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READWRITE);

        } catch (SQLiteException e) {
            Log.e("Dbhandlar:checkDataBase", "Db Check Failed", e);
        }
        return db != null;
    }

    /**
     * Tests only whether the database file exists, not whether its contents are a valid or
     * complete database.
     */
    private boolean checkDataBase() {

        File f = context.getDatabasePath(DB_NAME);
        return f.exists();
    }

    private void copyDataBase() throws IOException {
        // Streams the asset in 1024-byte chunks over the placeholder file. The > 0 test ends the
        // loop on end of stream (-1) as well as on a zero-length read.
        InputStream myInput = context.getAssets().open(DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Opens the file only when db is null, so repeated calls reuse the existing handle and still
     * return true. An SQLException, which SQLiteException extends, resets db to null and makes it
     * return false.
     */
    public boolean open() {

        try {
            String myPath = DB_PATH + DB_NAME;
            if (db == null)
                db = SQLiteDatabase.openDatabase(myPath, null,
                        SQLiteDatabase.OPEN_READWRITE);
            return true;
        } catch (SQLException e) {
            db = null;
        }
        return false;
    }

    @Override
    public synchronized void close() {
        // Because db is static, closing through any instance closes the handle for every instance.
        // Nulling it lets the next open() reopen the file; super.close() then closes the helper's
        // own connection.
        if (db != null) {
            db.close();
            db = null;
        }

        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase arg0) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
    }

    /**
     * Returns the current local time as "yyyy-MM-dd HH:mm:ss".
     */
    public String getDateTime() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Locale.ENGLISH keeps digits and separators ASCII whatever the device locale is, so
        // stored and compared timestamps share one form.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Same as getDateTime() but with the caller's pattern; ExportDb passes "yyyyMMddHHmmss" to get
     * a 14-digit file stamp.
     */
    public String getDateTime(String format) {
        DateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Args bind in order to the '?' placeholders in Query. The cursor is moved to its first row so
     * callers can read columns at once. On an empty result moveToFirst fails and later get calls
     * throw. The caller must close the cursor.
     */
    public Cursor RowQuery(String Query, String[] Args) {
        Cursor c = db.rawQuery(Query, Args);
        c.moveToFirst();
        return c;
    }

    public Cursor RowQuery(String Query) {
        Cursor c = db.rawQuery(Query, null);
        c.moveToFirst();
        return c;
    }

    /**
     * Pairs ColumnName[i] with Value[i], so Value needs at least as many entries as ColumnName.
     * The WHERE clause is a single equality on whereClauseColumn, with whereValue bound as an
     * argument. Returns the number of rows changed.
     */
    public int update(String TableName, String[] ColumnName, String[] Value, String whereClauseColumn,
                      String whereValue) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < ColumnName.length; i++) {
            values.put(ColumnName[i], Value[i]);
        }
        return db.update(TableName, values, whereClauseColumn + " = ?", new String[]{whereValue});
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, instead of
     * throwing.
     */
    public long InsertQuery(String tablename, ContentValues contentValues) {
        return db.insert(tablename, null, contentValues);
    }

    public long InsertQuery(String tablename, String[] ColumnName, String[] Value) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < ColumnName.length; i++) {
            cv.put(ColumnName[i], Value[i]);
        }
        return db.insert(tablename, null, cv);
    }

    /**
     * Same pairing as InsertQuery, but with CONFLICT_IGNORE a row that breaks a unique or
     * primary-key constraint is skipped rather than raising an error.
     */
    public long InsertQueryIgnore(String tableName, String[] colName, String[] name) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < colName.length; i++) {
            cv.put(colName[i], name[i]);
        }
        return db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * The where text is used as written, with no bound arguments; a null where makes
     * SQLiteDatabase.delete remove every row. Returns the count deleted.
     */
    public long DeleteQuery(String table, String where) {
        return db.delete(table, where, null);
    }

    public long DeleteQueryWithArg(String table, String where, String[] args) {
        return db.delete(table, where, args);
    }

    /**
     * Removes all rows but keeps the table and its schema.
     */
    public void DeleteTable(String tableName) {
        String q = "delete from " + tableName;
        db.execSQL(q);
    }

    /**
     * Both values are bound, and only rows with DriverIsActive=1 match; the first matching row
     * wins and null means no match. The 22 columns are read by position 0–21, so the table's
     * column order must match the Driver constructor. Column 14 becomes true only when it is the
     * text "1". The Integer.parseInt columns throw NumberFormatException on null or non-numeric
     * text, which is not caught here.
     */
    public Driver getDriver(String Username, String Password) {
        Driver Driver = null;
        String q;
        q = "SELECT * FROM " + TABLE_DRIVER + " where DriverIsActive=1 and DriverUsername=?"
                + " and DriverPassword=?" + ";";
        Cursor cursor = db.rawQuery(q, new String[]{String.valueOf(Username), String.valueOf(Password)});
        if (cursor.moveToFirst()) {
            Driver = new Driver(Integer.parseInt(cursor.getString(0)),
                    cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5),
                    Integer.parseInt(cursor.getString(6)), Integer.parseInt(cursor.getString(7)), cursor.getString(8), cursor.getString(9), cursor.getString(10),
                    cursor.getString(11), cursor.getString(12), cursor.getString(13), "1".equals(cursor.getString(14)), cursor.getString(15), cursor.getString(16),
                    cursor.getString(17), Integer.parseInt(cursor.getString(18)), Integer.parseInt(cursor.getString(19)), Integer.parseInt(cursor.getString(20)),
                    Integer.parseInt(cursor.getString(21)));
        }
        cursor.close();
        return Driver;
    }

    /**
     * Counts active drivers with this password across the whole table, not for one specific user;
     * true when at least one matches.
     */
    public Boolean isCorrectPassword(String Password) {
        String q;
        q = "SELECT * FROM " + TABLE_DRIVER + " where DriverIsActive=1 and DriverPassword=?" + ";";
        Cursor cursor = db.rawQuery(q, new String[]{String.valueOf(Password)});
        int i = cursor.getCount();
        cursor.close();
        return i > 0;
    }

    /**
     * Rows come back by POSMaterialCode descending and are read with getInt. Any exception is
     * swallowed: a failure before the list is created returns null, and a later one returns the
     * rows read so far.
     */
    public List<AllPOSMaterial> AllPOSMaterials() {
        List<AllPOSMaterial> MList = null;
        try {
            String sql = "SELECT * FROM " + TABLE_ALLPOSMATERIAL + " order by POSMaterialCode desc";
            Cursor cursor = db.rawQuery(sql, null);
            MList = new LinkedList<AllPOSMaterial>();
            if (cursor.moveToFirst()) {
                do {
                    int Code = cursor.getInt(0);
                    String Name = cursor.getString(1);
                    String Description = cursor.getString(2);
                    int Status = cursor.getInt(3);
                    AllPOSMaterial Material = new AllPOSMaterial(Code, Name, Description, Status);
                    MList.add(Material);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        }
        return MList;
    }

    public List<Cigarettes> getProducts(String Where) {
        List<Cigarettes> CList = null;
        try {
            String sql;
            // An empty Where selects every product; otherwise Where is placed verbatim after
            // "where". For example, "A = 1" gives "... where A = 1  order by CigarettesCompany,
            // CigarettesCode". A null Where throws inside the try, so the method returns null.
            if (Where.length() == 0)
                sql = "SELECT * FROM " + TABLE_PRODUCT + "  order by CigarettesCompany, CigarettesCode";
            else
                sql = "SELECT * FROM " + TABLE_PRODUCT + " where " + Where + "  order by CigarettesCompany, CigarettesCode";

            Cursor cursor = db.rawQuery(sql, null);
            CList = new LinkedList<Cigarettes>();
            if (cursor.moveToFirst()) {
                do {
                    int Code = Integer.parseInt(cursor.getString(0));
                    String Name = cursor.getString(1);
                    String Company = cursor.getString(2);
                    String Type = cursor.getString(3);
                    int SubCategoryId = Integer.parseInt(cursor.getString(4));
                    Cigarettes Product = new Cigarettes(Code, Name, Company, Type, SubCategoryId);
                    CList.add(Product);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        }
        return CList;
    }

    /**
     * No ORDER BY is used, so statuses come in table order; the third column is stored on each
     * object but not used for sorting here.
     */
    public List<VisitStatus> getVisitStatus() {
        List<VisitStatus> SList = null;
        try {
            String sql = "SELECT * FROM " + TABLE_VISITSTATUS;
            Cursor cursor = db.rawQuery(sql, null);
            SList = new LinkedList<VisitStatus>();
            if (cursor.moveToFirst()) {
                do {
                    int VisitStatusId = Integer.parseInt(cursor.getString(0));
                    String VisitStatusName = cursor.getString(1);
                    int VisitStatusOrder = Integer.parseInt(cursor.getString(2));
                    VisitStatus Status = new VisitStatus(VisitStatusId, VisitStatusName, VisitStatusOrder);
                    SList.add(Status);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        }
        return SList;
    }

    /**
     * Reads id and name by position; any parse failure ends the loop and returns the items built
     * so far.
     */
    public List<BarcodeReason> getBarcodeReason() {
        List<BarcodeReason> RList = null;
        try {
            String sql = "SELECT * FROM " + TABLE_BARCODEREASON;
            Cursor cursor = db.rawQuery(sql, null);
            RList = new LinkedList<BarcodeReason>();
            if (cursor.moveToFirst()) {
                do {
                    int Id = Integer.parseInt(cursor.getString(0));
                    String Name = cursor.getString(1);
                    BarcodeReason Status = new BarcodeReason(Id, Name);
                    RList.add(Status);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        }
        return RList;
    }

    /**
     * Same id-and-name mapping as getBarcodeReason, over the deliverable table.
     */
    public List<Deliverable> getDeliverable() {
        List<Deliverable> DList = null;
        try {
            String sql = "SELECT * FROM " + TABLE_DELIVERABLE;
            Cursor cursor = db.rawQuery(sql, null);
            DList = new LinkedList<Deliverable>();
            if (cursor.moveToFirst()) {
                do {
                    int Id = Integer.parseInt(cursor.getString(0));
                    String Name = cursor.getString(1);
                    Deliverable Deliverable = new Deliverable(Id, Name);
                    DList.add(Deliverable);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        }
        return DList;
    }

    /**
     * Same id-and-name mapping, over the POS material status table.
     */
    public List<POSMaterialStatus> getPOSMaterialStatus() {
        List<POSMaterialStatus> list = null;
        try {
            String sql = "SELECT * FROM " + TABLE_POSMATERIALSTATUS;
            Cursor cursor = db.rawQuery(sql, null);
            list = new LinkedList<POSMaterialStatus>();
            if (cursor.moveToFirst()) {
                do {
                    int Id = Integer.parseInt(cursor.getString(0));
                    String Name = cursor.getString(1);
                    POSMaterialStatus MaterialStatus = new POSMaterialStatus(Id, Name);
                    list.add(MaterialStatus);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Column 1 and column 2 fill the two name fields of SubCategory in that order, and column 3
     * the order value; rows are not sorted.
     */
    public List<SubCategory> getCategories() {
        List<SubCategory> CList = null;
        try {
            String sql = "SELECT * FROM " + TABLE_CATEGORY;
            Cursor cursor = db.rawQuery(sql, null);
            CList = new LinkedList<SubCategory>();
            if (cursor.moveToFirst()) {
                do {
                    int Code = Integer.parseInt(cursor.getString(0));
                    String NameFa = cursor.getString(1);
                    String NameEn = cursor.getString(2);
                    int Order = Integer.parseInt(cursor.getString(3));
                    SubCategory category = new SubCategory(Code, NameFa, NameEn, Order);
                    CList.add(category);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        }
        return CList;
    }

    /**
     * Returns outlet classes as id and name pairs in table order.
     */
    public List<Class> getClasses() {
        List<Class> SList = null;
        try {
            String sql = "SELECT * FROM " + TABLE_OUTLET_CLASS;
            Cursor cursor = db.rawQuery(sql, null);
            SList = new LinkedList<Class>();
            if (cursor.moveToFirst()) {
                do {
                    int Id = Integer.parseInt(cursor.getString(0));
                    String Name = cursor.getString(1);
                    Class Status = new Class(Id, Name);
                    SList.add(Status);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        }
        return SList;
    }

    /**
     * Reads id, name and order by position; the order value is carried on each Supplier, not
     * applied as a sort.
     */
    public List<Supplier> getSuppliers() {
        List<Supplier> SList = null;
        try {
            String sql = "SELECT * FROM " + TABLE_SUPPLIER;
            Cursor cursor = db.rawQuery(sql, null);
            SList = new LinkedList<Supplier>();
            if (cursor.moveToFirst()) {
                do {
                    int Id = Integer.parseInt(cursor.getString(0));
                    String Name = cursor.getString(1);
                    int Order = Integer.parseInt(cursor.getString(2));
                    Supplier Status = new Supplier(Id, Name, Order);
                    SList.add(Status);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        }
        return SList;
    }

    public List<Confirmation> getConformations() {
        List<Confirmation> CList = null;
        try {
            String sql = "SELECT * FROM " + TABLE_CONFIRMATION;
            Cursor cursor = db.rawQuery(sql, null);
            CList = new ArrayList<Confirmation>();
            // Uses the default locale and the month-first pattern, so "MM/dd/yyyy" text parses to
            // a Date. An empty string becomes null, while a null column or unparseable text throws
            // and ends the loop with the confirmations read so far.
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
            if (cursor.moveToFirst()) {
                do {
                    Confirmation conformation = new Confirmation();
                    conformation.ConfirmationId = cursor.getString(0);
                    conformation.SupervisorId = cursor.getInt(1);
                    conformation.SupervisorName = cursor.getString(2);
                    conformation.SupervisorVisitDate = (cursor.getString(3).isEmpty() ? null : format.parse(cursor.getString(3)));
                    conformation.SupervisorVisitTime = cursor.getString(4);
                    conformation.SupervisorVisitRecommendations = cursor.getString(5);
                    conformation.SupervisorVisitAverage = cursor.getString(6);
                    conformation.SupervisorVisitTypeId = cursor.getInt(7);
                    conformation.SupervisorVisitConfirmed = cursor.getInt(8);
                    CList.add(conformation);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        }
        return CList;
    }

    /**
     * In picks the VisibilityIn column, otherwise VisibilityOut. Visit is bound and Product is
     * inlined as a number: for Product 12 and In true the query is "SELECT VisibilityIn FROM
     * tbVisibility where VisibilityVisit=? and VisibilityProduct=12;". Returns 0 when there is no
     * row or an error occurs.
     */
    public int getVisibilityAmount(int Product, String Visit, boolean In) {
        int i = 0;
        try {
            String q;
            if (In)
                q = "SELECT VisibilityIn FROM " + TABLE_VISIBILITY;
            else
                q = "SELECT VisibilityOut FROM " + TABLE_VISIBILITY;
            q += " where VisibilityVisit=? and VisibilityProduct=" + String.valueOf(Product) + ";";
            Cursor cursor = db.rawQuery(q, new String[]{String.valueOf(Visit)});
            if (cursor.moveToFirst()) {
                i = Integer.parseInt(cursor.getString(0));
            }
            cursor.close();
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * Both keys are bound; the first matching row's amount is returned, with 0 when nothing
     * matches or parsing fails.
     */
    public int getDeleverableAmount(int Deliverable, String Visit) {
        int i = 0;
        try {
            String q = "SELECT DeliveryAmount FROM " + TABLE_DELIVERY;
            q += " where DeliveryDeliverable=? and DeliveryVisit=?;";
            Cursor cursor = db.rawQuery(q, new String[]{String.valueOf(Deliverable), String.valueOf(Visit)});
            if (cursor.moveToFirst()) {
                i = Integer.parseInt(cursor.getString(0));
            }
            cursor.close();
        } catch (Exception e) {
        }
        return i;
    }

    public void InsertDriver(Driver driver) {
        try {
            // The 22 placeholders follow the table's column order, the same order getDriver reads.
            // String.valueOf turns null fields into the text "null", and the boolean is written as
            // "1"/"0" to match getDriver's "1" test. execSQL throws on a constraint clash, which
            // the catch swallows.
            String sql = "INSERT INTO " + TABLE_DRIVER + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
            String[] args = new String[]{String.valueOf(driver.DriverId), String.valueOf(driver.DriverName), String.valueOf(driver.DriverFatherName),
                    String.valueOf(driver.DriverMotherName), String.valueOf(driver.DriverUsername), String.valueOf(driver.DriverPassword), String.valueOf(driver.DriverZone), String.valueOf(driver.DriverCar),
                    String.valueOf(driver.DriverLicenseNumber), String.valueOf(driver.DriverPhone), String.valueOf(driver.DriverCellPhone), String.valueOf(driver.DriverAddress), String.valueOf(driver.DriverBlood),
                    String.valueOf(driver.DriverBirthDate), driver.DriverIsActive ? "1" : "0", String.valueOf(driver.DriverEndDate), String.valueOf(driver.DriverGender), String.valueOf(driver.DriverEducation),
                    String.valueOf(driver.DriverShirtSize), String.valueOf(driver.DriverPantSize), String.valueOf(driver.DriverOvercoatsize), String.valueOf(driver.DriverShoeSize)};
            db.execSQL(sql, args);
        } catch (Exception e) {
        }
    }

    /**
     * Always inserts a new delivery row, never updates one. Whether repeats for the same visit and
     * deliverable are rejected depends on the table's constraints, and a rejected insert returns
     * -1 silently.
     */
    public void setDeleverableAmount(Delivery delivery) {
        try {
            String[] n = new String[]{"DeliveryId", "DeliveryDeliverable", "DeliveryOutlet", "DeliveryVisit", "DeliveryAmount"};
            String[] v = new String[]{delivery.DeliveryId, String.valueOf(delivery.DeliveryDeliverable), String.valueOf(delivery.DeliveryOutlet),
                    delivery.DeliveryVisit, String.valueOf(delivery.DeliveryAmount)};
            InsertQuery(TABLE_DELIVERY, n, v);
        } catch (Exception e) {
        }
    }

    public int getStockAmount(int Code, String Visit) {
        // Starts at -1, unlike the other amount readers' 0, so a result of -1 marks that no row
        // was found or reading failed, while 0 is a stored amount.
        int i = -1;
        try {
            String q = "SELECT StockQuantityAmount FROM " + TABLE_STOCKQUANTITY;
            q += " where StockQuantityCigarette=" + String.valueOf(Code) +
                    " and StockQuantityVisit=?;";
            Cursor cursor = db.rawQuery(q, new String[]{String.valueOf(Visit)});
            if (cursor.moveToFirst()) {
                i = Integer.parseInt(cursor.getString(0));
            }
            cursor.close();
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * Inserts one stock row per call via InsertQuery; the comment field is stored as given,
     * including null.
     */
    public void setStockAmount(StockQuantity quantity) {
        try {
            String[] n = new String[]{"StockQuantityId", "StockQuantityVisit", "StockQuantityCigarette", "StockQuantityAmount", "StockQuantityComment"};
            String[] v = new String[]{quantity.StockQuantityId, quantity.StockQuantityVisit, String.valueOf(quantity.StockQuantityCigarette),
                    String.valueOf(quantity.StockQuantityAmount), quantity.StockQuantityComment};
            InsertQuery(TABLE_STOCKQUANTITY, n, v);
        } catch (Exception e) {
        }
    }

    /**
     * Clears rows in seven visit-linked tables whose visit key is SQL NULL or the literal text
     * 'null' or 'NULL', the text String.valueOf gives for a null reference. For tbVisibility it
     * also drops ids ending in "null" via LIKE, which SQLite matches case-insensitively for ASCII.
     */
    public void deleteNullVisit() {
        DeleteQuery("tbDismissSales", "DismissSalesVisit is null or DismissSalesVisit='null' or DismissSalesVisit='NULL'");
        DeleteQuery("tbDelivery", "DeliveryVisit is null or DeliveryVisit='null' or  DeliveryVisit='NULL'");
        DeleteQuery("tbPOSImage", "VisitId is null or VisitId='null' or VisitId='NULL'");
        DeleteQuery("tbPOSMaterialVisit", "POSMaterialVisitVisit is null or POSMaterialVisitVisit='NULL' or POSMaterialVisitVisit='null'");
        DeleteQuery("tbStockQuantity", "StockQuantityVisit is null or StockQuantityVisit = 'NULL' or StockQuantityVisit='null'");
        DeleteQuery("tbVisibility", "VisibilityId like '%null' or VisibilityId is null or VisibilityId='NULL' or VisibilityId='null'");
        DeleteQuery("tbSales", "SalesVisit is null or SalesVisit='null' or SalesVisit='NULL'");
    }

    public void deleteVisit(String VisitId) {
        // String.valueOf on a null VisitId yields the text "null", which then matches rows stored
        // with that text.
        String[] visitArgs = new String[]{String.valueOf(VisitId)};
        DeleteQueryWithArg("tbDismissSales", "DismissSalesVisit = ?", visitArgs);
        DeleteQueryWithArg("tbDelivery", "DeliveryVisit = ?", visitArgs);
        DeleteQueryWithArg("tbPOSImage", "VisitId = ?", visitArgs);
        DeleteQueryWithArg("tbPOSMaterialVisit", "POSMaterialVisitVisit = ?", visitArgs);
        DeleteQueryWithArg("tbStockQuantity", "StockQuantityVisit = ?", visitArgs);
        DeleteQueryWithArg("tbVisibility", "VisibilityVisit = ?", visitArgs);
        DeleteQueryWithArg("tbSales", "SalesVisit = ?", visitArgs);
        // This delete does not use VisitId: it removes every tbNewPOSMaterial row whose outlet has
        // any tbVisit row with VisitStatus not 1 or VisitVisited not 1.
        DeleteQuery("tbNewPOSMaterial", "NewOutletPOSMaterialId in (select NewOutletPOSMaterialId from tbNewPOSMaterial ," +
                "tbVisit where NewOutletPOSMaterialOutlet = VisitOutlet and (VisitStatus!=1 or VisitVisited!=1))");
    }

    /**
     * Reads the cursor's current row, skips null columns, and puts ", " after each value. For a
     * row (5, null, "a") it returns "5, a, ".
     */
    public String getRowToString(Cursor c) {
        String res = "";
        String[] coln = c.getColumnNames();
        for (int i = 0; i < coln.length; i++) {
            if (c.getString(c.getColumnIndex(coln[i])) != null)
                res += c.getString(c.getColumnIndex(coln[i])) + ", ";
        }
        return res;
    }

    public boolean isTableNotEmpty(String TableName) {
        return sizeOfTable(TableName) != 0;
    }

    /**
     * count(*) always yields one row, which RowQuery has already positioned on, so column 0 can be
     * read directly.
     */
    public int sizeOfTable(String TableName) {
        Cursor c = RowQuery("select count(*) from " + TableName);
        int res = c.getInt(0);
        c.close();
        return res;
    }

    /**
     * Copies the live database file to a timestamped file under external storage and returns its
     * relative path. It returns "" when storage is not writable, the source file is missing, or
     * the copy throws. The export folder must already exist, because FileOutputStream does not
     * create directories, so a missing folder ends in the IOException branch.
     */
    public String ExportDb() {
        String DbName = getDateTime("yyyyMMddHHmmss") + ".db";
        File sd;
        File data;
        sd = Environment.getExternalStorageDirectory();
        data = Environment.getDataDirectory();
        if (sd.canWrite()) {
            String currentDBPath = DB_PATH + "/" + DB_NAME;
            String backupDBPath = "JTI/DataBases/Export/" + DbName;
            File currentDB = new File(currentDBPath);
            File backupDB = new File(sd, backupDBPath);

            // Avoid overwriting an export made within the same second.
            if (backupDB.exists()) {
                // Each getDateTime call reads the clock again, so a suffixed name can carry a
                // later second than the first try. If the "(2)" file also exists, that file is
                // overwritten.
                DbName = getDateTime("yyyyMMddHHmmss") + "(1).db";
                backupDB = new File(sd, "JTI/DataBases/Export/" + DbName);
                if (backupDB.exists()) {
                    DbName = getDateTime("yyyyMMddHHmmss") + "(2).db";
                    backupDB = new File(sd, "JTI/DataBases/Export/" + DbName);
                }
            }

            if (currentDB.exists()) {
                try {
                    try (InputStream in = new FileInputStream(currentDB); OutputStream out = new FileOutputStream(backupDB)) {
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        out.flush();
                    }
                } catch (IOException e) {
                    Log.w("Dbhandler:Dbexport", e.getMessage());
                    return "";
                }
            } else
                return "";
        } else
            return "";
        return "JTI/DataBases/Export/" + DbName;
    }

    /**
     * Copies a file, whose path is relative to the external storage root, over the app's database
     * file. The current handle is closed and the old file deleted first, so afterwards db is null
     * and open() is needed before any query. If storage is not writable, nothing happens. A
     * missing source throws FileNotFoundException after the old file is already gone.
     */
    public void ImportDb(String dbPath) throws IOException {
        File sd = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();

        if (sd.canWrite()) {
            String currentDBPath = dbPath;
            String backupDBPath = DB_PATH + "/" + DB_NAME;
            File currentDB = new File(sd, currentDBPath);
            File backupDB = new File(backupDBPath);
            if (backupDB.exists()) {
                close();
                backupDB.delete();
            }

            InputStream in = new FileInputStream(currentDB);
            OutputStream out = new FileOutputStream(backupDB);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        }
    }

    /**
     * Takes the first row of the driver table with no DriverIsActive filter; an empty table makes
     * getString throw, since RowQuery's cursor has no row.
     */
    public int getDriverId() {
        Cursor c = RowQuery("SELECT * FROM " + TABLE_DRIVER);
        int res = Integer.parseInt(c.getString(0));
        c.close();
        return res;
    }

    /**
     * Same first-row read as getDriverId, returning column 1.
     */
    public String getDriverName() {
        Cursor c = RowQuery("SELECT * FROM " + TABLE_DRIVER);
        String res = c.getString(1);
        c.close();
        return res;
    }

    /**
     * Id is inlined as an integer in the SQL and DriverIsActive=1 is required; rows map by column
     * position exactly as in getDriver, with null returned when no active driver has that id.
     */
    public Driver getDriverById(int Id) {
        Driver Driver = null;
        String q;
        q = "SELECT * FROM " + TABLE_DRIVER + " where DriverIsActive=1 and DriverId=" + Id;
        Cursor cursor = db.rawQuery(q, null);
        if (cursor.moveToFirst()) {
            Driver = new Driver(Integer.parseInt(cursor.getString(0)),
                    cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5),
                    Integer.parseInt(cursor.getString(6)), Integer.parseInt(cursor.getString(7)), cursor.getString(8), cursor.getString(9), cursor.getString(10),
                    cursor.getString(11), cursor.getString(12), cursor.getString(13), "1".equals(cursor.getString(14)), cursor.getString(15), cursor.getString(16),
                    cursor.getString(17), Integer.parseInt(cursor.getString(18)), Integer.parseInt(cursor.getString(19)), Integer.parseInt(cursor.getString(20)),
                    Integer.parseInt(cursor.getString(21)));
        }
        cursor.close();
        return Driver;
    }
}
