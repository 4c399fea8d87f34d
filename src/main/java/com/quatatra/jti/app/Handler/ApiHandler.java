/*
 * Pulls reference and route data from a REST service under publicIp into local SQLite tables
 * through DbHandler, and pushes locally queued rows back as form-encoded POSTs. Each GetAndStore
 * method calls JsonHandler.GET, parses the body with org.json, maps each element to a DataBase
 * model with Gson and inserts its fields as strings, with boolean flags written as "1" or "0".
 * Parse failures are caught rather than thrown, so a bad download leaves a table untouched or
 * partly filled. The postDataFromDataBase variants walk a cursor row by row, delete each row once
 * the server answers "true", and stop at the first refusal or I/O error so unsent rows stay for a
 * later call. The GetAndStore methods and GetTMRNot build their own DbHandler from the stored
 * Context, so they need the one-argument constructor.
 */
package com.quatatra.jti.app.Handler;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.quatatra.jti.app.DataBase.AllCigarettes;
import com.quatatra.jti.app.R;
import com.quatatra.jti.app.DataBase.AllPOSMaterial;
import com.quatatra.jti.app.DataBase.BarcodeReason;
import com.quatatra.jti.app.DataBase.Cigarettes;
import com.quatatra.jti.app.DataBase.Confirmation;
import com.quatatra.jti.app.DataBase.Contract;
import com.quatatra.jti.app.DataBase.Deliverable;
import com.quatatra.jti.app.DataBase.DismissSalesReason;
import com.quatatra.jti.app.DataBase.Driver;
import com.quatatra.jti.app.DataBase.Outlet;
import com.quatatra.jti.app.DataBase.OutletPOSMaterial;
import com.quatatra.jti.app.DataBase.OutletSupplier;
import com.quatatra.jti.app.DataBase.POSMaterialStatus;
import com.quatatra.jti.app.DataBase.PlanoDesign;
import com.quatatra.jti.app.DataBase.Planogram;
import com.quatatra.jti.app.DataBase.Route;
import com.quatatra.jti.app.DataBase.RouteCount;
import com.quatatra.jti.app.DataBase.RouteType;
import com.quatatra.jti.app.DataBase.StaticOption;
import com.quatatra.jti.app.DataBase.SubCategory;
import com.quatatra.jti.app.DataBase.Supplier;
import com.quatatra.jti.app.DataBase.Visit;
import com.quatatra.jti.app.DataBase.VisitStart;
import com.quatatra.jti.app.DataBase.VisitStatus;
import com.quatatra.jti.app.DataBase.VisitTemplate;
import com.quatatra.jti.app.DataBase.Visual;
import com.quatatra.jti.app.DataBase.VisualPOSMaterial;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiHandler {
    /**
     * Built once when the class is initialized, so a later change to GlobalOptionsHandler.PublicIP
     * is not picked up here. Each endpoint name is appended right after the trailing slash, so
     * "GetDrivers" gives PublicIP + "/api/Main/GetDrivers". Because the field is public, static
     * and not final, assigning it anywhere redirects the requests of every instance.
     */
    public static String publicIp = GlobalOptionsHandler.PublicIP + "/api/Main/";
    /**
     * Sent with every request as the apiKey query parameter, through apiKey for the "?" form or
     * written directly after "&apiKey=" when the path already has parameters.
     */
    private static final String KEY = "YOUR_API_KEY";
    /**
     * Starts the query string when an endpoint path has no parameters of its own. Calls whose path
     * already carries "?name=value" use "&apiKey=" instead, so the URL has only one "?".
     */
    private static final String quiestionMark = "?";
    private static final String andMark = "&";
    /**
     * The ready-made "apiKey=…" pair. It is prefixed with quiestionMark for parameterless GETs and
     * for every POST URL, and with "&" in AdminLogin.
     */
    public static final String apiKey = "apiKey=" + KEY;
    public boolean dohold = true;
    /**
     * Used by every method that creates its own DbHandler and by AdminLogin to read a string
     * resource. Only the one-argument constructor sets it.
     */
    Context context;

    public ApiHandler(Context context) {
        this.context = context;
    }

    /**
     * Leaves context null. An instance built this way can only use the methods that never touch
     * it: GetDrivers, postData, postPushVisit and the postDataFromDataBase variants, which receive
     * their DbHandler from the caller.
     */
    public ApiHandler() {

    }


    /**
     * ***Started Get**
     */
    public List<Driver> GetDrivers() {
        // Fetches all drivers and returns them without writing to the database. The list is empty
        // when the body is not a JSON array. An element that fails to parse is logged and left
        // out, so the result can be shorter than the server's array.
        List<Driver> drivers = new ArrayList<>();
        String results = JsonHandler.GET(publicIp + "GetDrivers", quiestionMark + apiKey);
        // Starts as an empty array so that a parse failure below gives zero loop passes instead of
        // a null dereference. Every array-based fetch in this class follows the same pattern.
        JSONArray resultsArrayjSON = new JSONArray();
        try {
            resultsArrayjSON = new JSONArray(results);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetDrivers", e.getMessage());
        }
        for (int i = 0; i < resultsArrayjSON.length(); i++) {
            try {
                JSONObject resultObj = resultsArrayjSON.getJSONObject(i);
                // The element is turned back into text and handed to Gson, which fills the Driver
                // fields whose names match the JSON keys. Keys with no matching field are ignored,
                // and fields with no key keep their defaults.
                Driver driver = (new Gson()).fromJson(resultObj.toString(), Driver.class);
                drivers.add(driver);
            } catch (JSONException e) {
                Log.w("ApiHandler:GetDrivers", e.getMessage());
            }
        }
        // Always a non-null list, possibly empty.
        return drivers;
    }

    /**
     * Downloads every route type and inserts one tbRouteType row per element. The eleven values
     * line up by position with the eleven column names, so a new column has to be added at the
     * same index in both arrays.
     */
    public void GetAndStoreRouteTypes() {
        String results = JsonHandler.GET(publicIp + "GetRouteType", quiestionMark + apiKey);
        JSONArray resultsArrayjSON = new JSONArray();
        try {
            resultsArrayjSON = new JSONArray(results);
        } catch (JSONException e) {
            Log.w("ApiHandler:", e.getMessage());
        }
        // The database is opened even when parsing failed. With an empty array the loop then does
        // nothing, and no rows are inserted.
        DbHandler db = new DbHandler(this.context);
        if (db.open()) {
            for (int i = 0; i < resultsArrayjSON.length(); i++) {
                try {
                    JSONObject resultObj = resultsArrayjSON.getJSONObject(i);
                    RouteType routeType = (new Gson()).fromJson(resultObj.toString(), RouteType.class);
                    // InsertQuery takes only strings, so each boolean flag is stored as "1" or
                    // "0". A route type with only RouteTypeSales set stores "1" in RouteTypeSales
                    // and "0" in the other nine flag columns.
                    db.InsertQuery("tbRouteType", new String[]{"RouteTypeId", "RouteTypeName", "RouteTypeCheckStock",
                            "RouteTypeCheckPOSMaterial", "RouteTypePlanogram", "RouteTypeDeliverables", "RouteTypeVisuals",
                            "RouteTypeOutletCategory", "RouteTypeSales", "RouteTypeRental", "RouteTypeVisibility"}, new String[]{
                            String.valueOf(routeType.RouteTypeId), routeType.RouteTypeName, String.valueOf(routeType.RouteTypeCheckStock ? 1 : 0),
                            String.valueOf(routeType.RouteTypeCheckPOSMaterial ? 1 : 0), String.valueOf(routeType.RouteTypePlanogram ? 1 : 0),
                            String.valueOf(routeType.RouteTypeDeliverables ? 1 : 0), String.valueOf(routeType.RouteTypeVisuals ? 1 : 0),
                            String.valueOf(routeType.RouteTypeOutletCategory ? 1 : 0), String.valueOf(routeType.RouteTypeSales ? 1 : 0),
                            String.valueOf(routeType.RouteTypeRental ? 1 : 0), String.valueOf(routeType.RouteTypeVisibility ? 1 : 0)
                    });
                } catch (JSONException e) {
                    Log.w("ApiHandler:", e.getMessage());
                }
            }
        }
    }

    /**
     * Requests the route count for one driver and finished flag, and stores it as a single-column
     * tbRouteCount row. The response is one JSON object, not an array.
     */
    public void GetAndStoreRouteCount(int driver, int RouteFinished) {
        // The path already carries "?driverID=…&RouteFinished=…", so the key part is passed with a
        // leading "&". For example, driver 7 with RouteFinished 0 requests
        // "GetRouteCount?driverID=7&RouteFinished=0" followed by the key.
        String results = JsonHandler.GET(publicIp + "GetRouteCount?driverID=" + driver + "&RouteFinished=" + RouteFinished, "&apiKey=" + KEY);
        JSONObject resultsjSON = null;
        try {
            resultsjSON = new JSONObject(results);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreRouteCount", e.getMessage());
        }
        DbHandler db = new DbHandler(this.context);
        if (db.open()) {
            try {
                // If parsing failed above, resultsjSON is still null here. The exception raised by
                // toString then lands in the catch-all below, which logs it and stores nothing.
                // The model field Routecount feeds the RouteCount column.
                RouteCount routeCount = (new Gson()).fromJson(resultsjSON.toString(), RouteCount.class);
                db.InsertQuery("tbRouteCount", new String[]{"RouteCount"}, new String[]{String.valueOf(routeCount.Routecount)});
            } catch (Exception e) {
                Log.w("ApiHandler:GetAndStoreRouteCount", e.getMessage());
            }
        }
    }

    /**
     * Fetches the driver's single route object and stores it in tbRoute. Unlike most fetches, it
     * returns at once when the body is not a JSON object, before opening the database.
     */
    public void GetAndStoreRoutes(int driver, int RouteFinished) {
        String results = JsonHandler.GET(publicIp + "GetRoute?driverID=" + driver + "&RouteFinished=" + RouteFinished, "&apiKey=" + KEY);
        JSONObject resultsjSON = null;
        try {
            resultsjSON = new JSONObject(results);
        } catch (JSONException e) {
            Log.w("ApiHandler:", e.getMessage());
            return;
        }
        DbHandler db = new DbHandler(this.context);
        if (db.open()) {
            // Not wrapped in a try, so an exception thrown by Gson here propagates to the caller
            // instead of being logged.
            Route route = (new Gson()).fromJson(resultsjSON.toString(), Route.class);
            // HasCommonDates and Active become "1"/"0". RouteStartingDate and RouteEndingDate are
            // stored exactly as the text the server sent.
            db.InsertQuery("tbRoute", new String[]{"RouteId", "RouteDriver", "RouteStartingDate",
                    "RouteEndingDate", "RouteTemplate", "RouteType", "HasCommonDates", "Active"}, new String[]{
                    String.valueOf(route.RouteId), String.valueOf(route.RouteDriver), route.RouteStartingDate, route.RouteEndingDate, String.valueOf(route.RouteTemplate),
                    String.valueOf(route.RouteType), String.valueOf(route.HasCommonDates ? 1 : 0), String.valueOf(route.Active ? 1 : 0)
            });
        }
    }

    /**
     * Stores every visit template of one route in tbVisitTemplate. VisitTemplateDayofWeek and
     * VisitTemplateSubRoute are strings and are stored unchanged; the numeric fields go through
     * String.valueOf.
     */
    public void GetAndStoreVisitTemplateRoutes(int visitTemplateRoute) {
        String results = JsonHandler.GET(publicIp + "GetVisitTemplates?visitTemplateRoute=" + visitTemplateRoute, "&apiKey=" + KEY);
        JSONArray resultsArrayjSON = new JSONArray();
        try {
            resultsArrayjSON = new JSONArray(results);
        } catch (JSONException e) {
            Log.w("ApiHandler:VisitTemplateRoutes:JSONArray", e.getMessage());
        }
        DbHandler db = new DbHandler(this.context);
        if (db.open()) {
            for (int i = 0; i < resultsArrayjSON.length(); i++) {
                try {
                    JSONObject resultObj = resultsArrayjSON.getJSONObject(i);
                    VisitTemplate visitTemplate = (new Gson()).fromJson(resultObj.toString(), VisitTemplate.class);
                    db.InsertQuery("tbVisitTemplate", new String[]{"VisitTemplateId", "VisitTemplateOutlet", "VisitTemplateRoute",
                            "VisitTemplateSequence", "VisitTemplateDayofWeek", "VisittemplateWeek", "VisitTemplateDay", "VisitTemplateSubRoute"},
                            new String[]{String.valueOf(visitTemplate.VisitTemplateId), String.valueOf(visitTemplate.VisitTemplateOutlet), String.valueOf(visitTemplate.VisitTemplateRoute),
                                    String.valueOf(visitTemplate.VisitTemplateSequence), visitTemplate.VisitTemplateDayofWeek, String.valueOf(visitTemplate.VisittemplateWeek),
                                    String.valueOf(visitTemplate.VisitTemplateDay), visitTemplate.VisitTemplateSubRoute});
                } catch (JSONException e) {
                    Log.w("ApiHandler:VisitTemplateRoutes:Gson", e.getMessage());
                }
            }
        }
    }

    /**
     * Downloads the visits of one driver on one route into tbVisit. This loop catches any
     * Exception per element, so a Gson type mismatch skips only that visit. The loops that catch
     * only JSONException let such an error escape instead.
     */
    public void GetAndStoreVisit(int driver, int route) {
        String results = JsonHandler.GET(publicIp + "GetVisits?driverID=" + driver + "&routeID=" + route, "&apiKey=" + KEY);
        JSONArray resultsArrayjSON = new JSONArray();
        try {
            resultsArrayjSON = new JSONArray(results);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreVisit", e.getMessage());
        }
        DbHandler db = new DbHandler(this.context);
        if (db.open()) {
            for (int i = 0; i < resultsArrayjSON.length(); i++) {
                try {
                    JSONObject resultObj = resultsArrayjSON.getJSONObject(i);
                    Visit visit = (new Gson()).fromJson(resultObj.toString(), Visit.class);
                    // VisitId, the date and times, the four GPS values and the two comments are
                    // already strings on the model. The numeric ids and sequence go through
                    // String.valueOf, and VisitVisited becomes "1" or "0".
                    db.InsertQuery("tbVisit", new String[]{"VisitId", "VisitOutlet", "VisitDriver", "VisitDate",
                            "VisitTimeIn", "VisitTimeOut", "VisitStatus", "VisitStatusComment", "VisitGPSLattIn",
                            "VisitGPSLattOut", "VisitGPSLongIn", "VisitGPSLongOut", "VisitComment", "VisitRoute", "VisitSequence",
                            "VisitVisited", "VisitBarcodeReason"}, new String[]{
                            visit.VisitId, String.valueOf(visit.VisitOutlet), String.valueOf(visit.VisitDriver), visit.VisitDate,
                            visit.VisitTimeIn, visit.VisitTimeOut, String.valueOf(visit.VisitStatus), visit.VisitStatusComment,
                            visit.VisitGPSLattIn, visit.VisitGPSLattOut, visit.VisitGPSLongIn, visit.VisitGPSLongOut, visit.VisitComment,
                            String.valueOf(visit.VisitRoute), String.valueOf(visit.VisitSequence), String.valueOf(visit.VisitVisited ? 1 : 0),
                            String.valueOf(visit.VisitBarcodeReason)});
                } catch (Exception e) {
                    Log.w("ApiHandler:GetAndStoreVisit", e.getMessage());
                }
            }
        }
    }

    /**
     * Fetches pending confirmation requests for a driver and returns true when at least one insert
     * yields a positive row id. For example, two elements whose inserts return -1 and 14 give
     * true, while an empty or unparsable body gives false.
     */
    public boolean GetAndStoreConfirmation(int driver) {
        String results = JsonHandler.GET(publicIp + "GetConfirmationRequest?driverID=" + driver, "&apiKey=" + KEY);
        JSONArray resultsArrayjSON = new JSONArray();
        boolean isAdded = false;
        try {
            resultsArrayjSON = new JSONArray(results);
        } catch (JSONException e) {
            Log.e("ApiHandler", "GetAndStoreConfirmation", e);
        }
        DbHandler db = new DbHandler(this.context);
        // This Gson instance reads dates as month/day/year text, so SupervisorVisitDate arrives as
        // a java.util.Date. A value in another layout throws, and that element is dropped by the
        // silent catch below.
        Gson gson = new GsonBuilder().setDateFormat("MM/dd/yyyy").create();


        if (db.open()) {
            for (int i = 0; i < resultsArrayjSON.length(); i++) {
                try {
                    JSONObject resultObj = resultsArrayjSON.getJSONObject(i);

                    Confirmation obj = (gson).fromJson(resultObj.toString(), Confirmation.class);
                    String[] columns = new String[]{"ConfirmationId", "SupervisorId", "SupervisorName", "SupervisorVisitDate", "SupervisorVisitTime", "SupervisorVisitRecommendations", "SupervisorVisitAverage", "SupervisorVisitTypeId"};

                    // Formats the parsed Date back with the same pattern, so the column holds
                    // MM/dd/yyyy text. A null SupervisorVisitDate throws here and is swallowed
                    // like any other element error, without a log entry.
                    String dateString = new SimpleDateFormat("MM/dd/yyyy").format(obj.SupervisorVisitDate);

                    String[] values = new String[]{obj.ConfirmationId, String.valueOf(obj.SupervisorId), obj.SupervisorName, dateString, obj.SupervisorVisitTime, obj.SupervisorVisitRecommendations, obj.SupervisorVisitAverage, String.valueOf(obj.SupervisorVisitTypeId)
                    };
                    // Only a positive row id marks the call as having added something. The loop
                    // continues through the remaining elements either way.
                    long rowId = db.InsertQueryIgnore("tbConfirmation", columns, values);
                    if (rowId > 0) {
                        isAdded = true;

                    }
                } catch (Exception e) {
                }
            }
        }
        return isAdded;
    }


    /**
     * Fetches TMR notifications for a driver and returns the last element that parsed. It returns
     * a blank tbTMRNotification when none parsed, and null only when the database fails to open.
     * Nothing is written to the database here.
     */
    public tbTMRNotification GetTMRNot(int driver) {
        String results = JsonHandler.GET(publicIp + "ChecTMRkNotificationMsg?driverID=" + driver, "&apiKey=" + KEY);
        JSONArray resultsArrayjSON = new JSONArray();
        try {
            resultsArrayjSON = new JSONArray(results);
        } catch (JSONException e) {
            Log.e("ApiHandler", "ChecTMRkNotificationMsg", e);
        }
        DbHandler db = new DbHandler(this.context);
        Gson gson = new GsonBuilder().setDateFormat("MM/dd/yyyy").create();


        if (db.open()) {
            // Starts as an empty instance, so an empty array returns this blank object rather than
            // null. Each successful parse replaces it; for example, three elements where the third
            // fails return the second.
            tbTMRNotification obj = new tbTMRNotification();
            for (int i = 0; i < resultsArrayjSON.length(); i++) {
                try {
                    JSONObject resultObj = resultsArrayjSON.getJSONObject(i);

                    obj = (gson).fromJson(resultObj.toString(), tbTMRNotification.class);
                    String[] columns = new String[]{"id", "notification_title", "notification_body", "notification_tag", "notification_from", "tmr_id", "is_sent"};

                    String[] values = new String[]{String.valueOf(obj.id), obj.notification_title, obj.notification_body, obj.notification_tag, obj.notification_from, String.valueOf(obj.tmr_id), String.valueOf(obj.is_sent)
                    };
                } catch (Exception e) {
                }
            }
            return obj;
        }
        return null;
    }

    /**
     * Stores every sub-category in tbSubCategory. SubCategoryCode is already a string; the two ids
     * go through String.valueOf.
     */
    public void GetAndStoreSubCategories() {
        String results = JsonHandler.GET(publicIp + "GetSubCategories", quiestionMark + apiKey);
        JSONArray resultsArrayjSON = new JSONArray();
        try {
            resultsArrayjSON = new JSONArray(results);
        } catch (JSONException e) {
            Log.w("ApiHandler:subCategories:JSONArray", e.getMessage());
        }
        DbHandler db = new DbHandler(this.context);
        if (db.open()) {
            for (int i = 0; i < resultsArrayjSON.length(); i++) {
                try {
                    JSONObject resultObj = resultsArrayjSON.getJSONObject(i);

                    SubCategory subCategory = (new Gson()).fromJson(resultObj.toString(), SubCategory.class);
                    db.InsertQuery("tbSubCategory", new String[]{"SubCategoryId", "SubCategoryName", "SubCategoryCode", "SubCategoryCategoryId"},
                            new String[]{String.valueOf(subCategory.SubCategoryId), subCategory.SubCategoryName, subCategory.SubCategoryCode, String.valueOf(subCategory.SubCategoryCategoryId)});
                } catch (JSONException e) {
                    Log.w("ApiHandler:subCategories:Gson", e.getMessage());
                }
            }
        }
    }

    /**
     * Stores every class in tbClass as an id and name pair.
     */
    public void GetAndStoreClasses() {
        String results = JsonHandler.GET(publicIp + "GetClasses", quiestionMark + apiKey);
        JSONArray resultsArrayjSON = new JSONArray();
        try {
            resultsArrayjSON = new JSONArray(results);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreClasses", e.getMessage());
        }
        DbHandler db = new DbHandler(this.context);
        if (db.open()) {
            for (int i = 0; i < resultsArrayjSON.length(); i++) {
                try {
                    JSONObject resultObj = resultsArrayjSON.getJSONObject(i);

                    // The fully qualified DataBase.Class is needed because a bare Class would
                    // resolve to java.lang.Class.
                    com.quatatra.jti.app.DataBase.Class obj = (new Gson()).fromJson(resultObj.toString(), com.quatatra.jti.app.DataBase.Class.class);
                    db.InsertQuery("tbClass", new String[]{"ClassId", "ClassName"}, new String[]{String.valueOf(obj.ClassId), obj.ClassName});
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreClasses", e.getMessage());
                }
            }
        }
    }

    /**
     * Stores every supplier in tbSupplier. SupplierType is written with String.valueOf, not mapped
     * to "1"/"0".
     */
    public void GetAndStoreSuppliers() {
        String results = JsonHandler.GET(publicIp + "GetSuppliers", quiestionMark + apiKey);
        JSONArray resultsArrayjSON = new JSONArray();
        try {
            resultsArrayjSON = new JSONArray(results);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreSuppliers", e.getMessage());
        }
        DbHandler db = new DbHandler(this.context);
        if (db.open()) {
            for (int i = 0; i < resultsArrayjSON.length(); i++) {
                try {
                    JSONObject resultObj = resultsArrayjSON.getJSONObject(i);

                    Supplier obj = (new Gson()).fromJson(resultObj.toString(), Supplier.class);
                    db.InsertQuery("tbSupplier", new String[]{"SupplierId", "SupplierName", "SupplierType"},
                            new String[]{String.valueOf(obj.SupplierId), obj.SupplierName, String.valueOf(obj.SupplierType)});
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreSuppliers", e.getMessage());
                }
            }
        }
    }

    /**
     * Stores every POS material status in tbPOSMaterialStatus as an id and name pair.
     */
    public void GetAndStorePOSMaterialStatuses() {
        String results = JsonHandler.GET(publicIp + "GetPOSMaterialStatus", quiestionMark + apiKey);
        JSONArray resultsArrayjSON = new JSONArray();
        try {
            resultsArrayjSON = new JSONArray(results);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStorePOSMaterialStatuses", e.getMessage());
        }
        DbHandler db = new DbHandler(this.context);
        if (db.open()) {
            for (int i = 0; i < resultsArrayjSON.length(); i++) {
                try {
                    JSONObject resultObj = resultsArrayjSON.getJSONObject(i);

                    POSMaterialStatus obj = (new Gson()).fromJson(resultObj.toString(), POSMaterialStatus.class);
                    db.InsertQuery("tbPOSMaterialStatus", new String[]{"POSMaterialStatusId", "POSMaterialStatusName"},
                            new String[]{String.valueOf(obj.POSMaterialStatusId), obj.POSMaterialStatusName});
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStorePOSMaterialStatuses", e.getMessage());
                }
            }
        }
    }

    /**
     * Stores every visit status in tbVisitStatus. VisitStatusFinish goes through String.valueOf,
     * not the "1"/"0" mapping that the boolean flags use elsewhere in this class.
     */
    public void GetAndStoreVisitStatuses() {
        String results = JsonHandler.GET(publicIp + "GetVisitStatuses", quiestionMark + apiKey);
        JSONArray resultsArrayjSON = new JSONArray();
        try {
            resultsArrayjSON = new JSONArray(results);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreVisitStatuses", e.getMessage());
        }
        DbHandler db = new DbHandler(this.context);
        if (db.open()) {
            for (int i = 0; i < resultsArrayjSON.length(); i++) {
                try {
                    JSONObject resultObj = resultsArrayjSON.getJSONObject(i);

                    VisitStatus obj = (new Gson()).fromJson(resultObj.toString(), VisitStatus.class);
                    db.InsertQuery("tbVisitStatus", new String[]{"VisitStatusId", "VisitStatusName", "VisitStatusFinish"},
                            new String[]{String.valueOf(obj.VisitStatusId), obj.VisitStatusName, String.valueOf(obj.VisitStatusFinish)});
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreVisitStatuses", e.getMessage());
                }
            }
        }
    }

    /**
     * Stores every dismiss-sales reason in tbDismissSalesReason. DismissSalesReasonForEachItem is
     * written as "1" or "0".
     */
    public void GetAndStoreDismissSalesReasons() {
        String results = JsonHandler.GET(publicIp + "GetDismissSalesReasons", quiestionMark + apiKey);
        JSONArray resultsArrayjSON = new JSONArray();
        try {
            resultsArrayjSON = new JSONArray(results);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreDismissSalesReasons", e.getMessage());
        }
        DbHandler db = new DbHandler(this.context);
        if (db.open()) {
            for (int i = 0; i < resultsArrayjSON.length(); i++) {
                try {
                    JSONObject resultObj = resultsArrayjSON.getJSONObject(i);

                    DismissSalesReason obj = (new Gson()).fromJson(resultObj.toString(), DismissSalesReason.class);
                    db.InsertQuery("tbDismissSalesReason", new String[]{"DismissSalesReasonId", "DismissSalesReasonText", "DismissSalesReasonForEachItem"},
                            new String[]{String.valueOf(obj.DismissSalesReasonId), obj.DismissSalesReasonText, String.valueOf(obj.DismissSalesReasonForEachItem ? 1 : 0)});
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreDismissSalesReasons", e.getMessage());
                }
            }
        }
    }

    /**
     * Stores every barcode reason in tbBarcodeReason as an id and description pair.
     */
    public void GetAndStoreBarcodeReasons() {
        String results = JsonHandler.GET(publicIp + "GetBarcodeReasons", quiestionMark + apiKey);
        JSONArray resultsArrayjSON = new JSONArray();
        try {
            resultsArrayjSON = new JSONArray(results);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreBarcodeReasons", e.getMessage());
        }
        DbHandler db = new DbHandler(this.context);
        if (db.open()) {
            for (int i = 0; i < resultsArrayjSON.length(); i++) {
                try {
                    JSONObject resultObj = resultsArrayjSON.getJSONObject(i);

                    BarcodeReason obj = (new Gson()).fromJson(resultObj.toString(), BarcodeReason.class);
                    db.InsertQuery("tbBarcodeReason", new String[]{"BarcodeReasonId", "BarcodeReasonDescription"},
                            new String[]{String.valueOf(obj.BarcodeReasonId), obj.BarcodeReasonDescription});
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreBarcodeReasons", e.getMessage());
                }
            }
        }
    }

    /**
     * Stores every deliverable in tbDeliverable as an id and name pair.
     */
    public void GetAndStoreDeliverables() {
        String results = JsonHandler.GET(publicIp + "GetDeliverables", quiestionMark + apiKey);
        JSONArray resultsArrayjSON = new JSONArray();
        try {
            resultsArrayjSON = new JSONArray(results);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreDeliverables", e.getMessage());
        }
        DbHandler db = new DbHandler(this.context);
        if (db.open()) {
            for (int i = 0; i < resultsArrayjSON.length(); i++) {
                try {
                    JSONObject resultObj = resultsArrayjSON.getJSONObject(i);

                    Deliverable obj = (new Gson()).fromJson(resultObj.toString(), Deliverable.class);
                    db.InsertQuery("tbDeliverable", new String[]{"DeliverableId", "DeliverableName"},
                            new String[]{String.valueOf(obj.DeliverableId), obj.DeliverableName});
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreDeliverables", e.getMessage());
                }
            }
        }
    }

    /**
     * Stores every static option in tbStaticOption. Here one try surrounds the parse, the database
     * work and the whole loop, so the first element that fails stops all later inserts. Rows
     * already inserted stay in the table.
     */
    public void GetAndStoreStaticOption() {
        String results = JsonHandler.GET(publicIp + "GetOptions", quiestionMark + apiKey);
        JSONArray resultsArrayjSON = new JSONArray();
        try {
            resultsArrayjSON = new JSONArray(results);
            // Inside the try, so an unparsable body skips opening the database entirely.
            DbHandler db = new DbHandler(this.context);
            if (db.open()) {
                for (int i = 0; i < resultsArrayjSON.length(); i++) {

                    JSONObject resultObj = resultsArrayjSON.getJSONObject(i);
                    StaticOption obj = (new Gson()).fromJson(resultObj.toString(), StaticOption.class);
                    db.InsertQuery("tbStaticOption", new String[]{"OptionId", "OptionName", "OptionValue"},
                            new String[]{String.valueOf(obj.OptionId), obj.OptionName, String.valueOf(obj.OptionValue)});

                }
            }
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreStaticOption", e.getMessage());
        }
    }

    /**
     * Stores the visit-start entries of one route in tbVisitStart. When the body is not an array
     * it returns before opening the database.
     */
    public void GetAndStoreVisitStarts(int routeID) {
        String results = JsonHandler.GET(publicIp + "GetVisitStart?visitStartRoute=" + routeID, "&apiKey=" + KEY);
        JSONArray resultsArrayjSON = new JSONArray();
        try {
            resultsArrayjSON = new JSONArray(results);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreVisitStarts", e.getMessage());
            return;
        }
        DbHandler db = new DbHandler(this.context);
        if (db.open()) {
            for (int i = 0; i < resultsArrayjSON.length(); i++) {
                try {
                    JSONObject resultObj = resultsArrayjSON.getJSONObject(i);

                    VisitStart obj = (new Gson()).fromJson(resultObj.toString(), VisitStart.class);
                    db.InsertQuery("tbVisitStart", new String[]{"VisitStartId", "VisitStartSequence", "VisitStartRoute"},
                            new String[]{String.valueOf(obj.VisitStartId), String.valueOf(obj.VisitStartSequence), String.valueOf(obj.VisitStartRoute)});
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreVisitStarts", e.getMessage());
                }
            }
        }
    }

    /**
     * Stores the POS material assignments for one zone in tbOutletPOSMaterial. All four fields,
     * including the count, go through String.valueOf.
     */
    public void GetAndStoreOutletPOSMaterials(int zone) {
        String results = JsonHandler.GET(publicIp + "GetOutletPOSMaterial?zoneID=" + zone, "&apiKey=" + KEY);
        JSONArray resultsArrayjSON = new JSONArray();
        try {
            resultsArrayjSON = new JSONArray(results);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreOutletPOSMaterials", e.getMessage());
        }
        DbHandler db = new DbHandler(this.context);
        if (db.open()) {
            for (int i = 0; i < resultsArrayjSON.length(); i++) {
                try {
                    JSONObject resultObj = resultsArrayjSON.getJSONObject(i);

                    OutletPOSMaterial obj = (new Gson()).fromJson(resultObj.toString(), OutletPOSMaterial.class);
                    db.InsertQuery("tbOutletPOSMaterial", new String[]{"OutletPOSMaterialId", "OutletPOSMaterialOutlet",
                            "OutletPOSMaterialPOSMaterial", "OutletPOSMaterialCount"},
                            new String[]{String.valueOf(obj.OutletPOSMaterialId), String.valueOf(obj.OutletPOSMaterialOutlet),
                                    String.valueOf(obj.OutletPOSMaterialPOSMaterial), String.valueOf(obj.OutletPOSMaterialCount)});
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreOutletPOSMaterials", e.getMessage());
                }
            }
        }
    }

    /**
     * Stores every planogram in tbPlanogram, including its row and column counts.
     */
    public void GetAndStorePlanograms() {
        String results = JsonHandler.GET(publicIp + "GetPlanogram", quiestionMark + apiKey);
        JSONArray resultsArrayjSON = new JSONArray();
        try {
            resultsArrayjSON = new JSONArray(results);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStorePlanograms", e.getMessage());
        }
        DbHandler db = new DbHandler(this.context);
        if (db.open()) {
            for (int i = 0; i < resultsArrayjSON.length(); i++) {
                try {
                    JSONObject resultObj = resultsArrayjSON.getJSONObject(i);

                    Planogram obj = (new Gson()).fromJson(resultObj.toString(), Planogram.class);
                    db.InsertQuery("tbPlanogram", new String[]{"PlanogramId", "PlanogramPOSMaterial", "PlanogramRows",
                                    "PlanogramColumns"},
                            new String[]{String.valueOf(obj.PlanogramId), String.valueOf(obj.PlanogramPOSMaterial),
                                    String.valueOf(obj.PlanogramRows), String.valueOf(obj.PlanogramColumns)});
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStorePlanograms", e.getMessage());
                }
            }
        }
    }

    /**
     * Stores every planogram design cell in tbPlanoDesign. PlanoDesignType is a string; the ids
     * and the row and column positions go through String.valueOf.
     */
    public void GetAndStorePlanoDesigns() {
        String results = JsonHandler.GET(publicIp + "GetPlanoDesign", quiestionMark + apiKey);
        JSONArray resultsArrayjSON = new JSONArray();
        try {
            resultsArrayjSON = new JSONArray(results);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStorePlanoDesigns", e.getMessage());
        }
        DbHandler db = new DbHandler(this.context);
        if (db.open()) {
            for (int i = 0; i < resultsArrayjSON.length(); i++) {
                try {
                    JSONObject resultObj = resultsArrayjSON.getJSONObject(i);

                    PlanoDesign obj = (new Gson()).fromJson(resultObj.toString(), PlanoDesign.class);
                    db.InsertQuery("tbPlanoDesign", new String[]{"PlanoDesignId", "PlanoDesignPlanogram", "PlanoDesignCigarette",
                                    "PlanoDesignType", "PlanoDesignRow", "PlanoDesignColumn"},
                            new String[]{String.valueOf(obj.PlanoDesignId), String.valueOf(obj.PlanoDesignPlanogram),
                                    String.valueOf(obj.PlanoDesignCigarette), obj.PlanoDesignType,
                                    String.valueOf(obj.PlanoDesignRow), String.valueOf(obj.PlanoDesignColumn)});
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStorePlanoDesigns", e.getMessage());
                }
            }
        }
    }

    /**
     * Stores the outlet-to-supplier links for a driver in tbOutletSupplier. The query parameter is
     * written "DriverID" here, with a capital D, unlike the other driver requests.
     */
    public void GetAndStoreOutletSupplier(int driver) {
        String results = JsonHandler.GET(publicIp + "GetOutletSuppliers?DriverID=" + driver, "&apiKey=" + KEY);
        JSONArray resultsArrayjSON = new JSONArray();
        try {
            resultsArrayjSON = new JSONArray(results);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreOutletSupplier", e.getMessage());
        }
        DbHandler db = new DbHandler(this.context);
        if (db.open()) {
            for (int i = 0; i < resultsArrayjSON.length(); i++) {
                try {
                    JSONObject resultObj = resultsArrayjSON.getJSONObject(i);
                    OutletSupplier obj = (new Gson()).fromJson(resultObj.toString(), OutletSupplier.class);
                    db.InsertQuery("tbOutletSupplier", new String[]{"OutletSupplierId", "OutletSupplierOutlet", "OutletSupplierSupplier"},
                            new String[]{String.valueOf(obj.OutletSupplierId), String.valueOf(obj.OutletSupplierOutlet),
                                    String.valueOf(obj.OutletSupplierSupplier)});
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreOutletSupplier", e.getMessage());
                }
            }
        }
    }

    /**
     * Stores the contracts of one zone in tbContract. ContractEndDate is kept as the server's
     * text, and the two boolean flags become "1"/"0".
     */
    public void GetAndStoreContracts(int zone) {
        String results = JsonHandler.GET(publicIp + "GetContracts?zoneID=" + zone, "&apiKey=" + KEY);
        JSONArray resultsArrayjSON = new JSONArray();
        try {
            resultsArrayjSON = new JSONArray(results);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreContracts", e.getMessage());
        }
        DbHandler db = new DbHandler(this.context);
        if (db.open()) {
            for (int i = 0; i < resultsArrayjSON.length(); i++) {
                try {
                    JSONObject resultObj = resultsArrayjSON.getJSONObject(i);
                    Contract obj = (new Gson()).fromJson(resultObj.toString(), Contract.class);
                    db.InsertQuery("tbContract", new String[]{"ContractId", "ContractOutlet", "ContractEndDate",
                                    "ContractExeclusivity", "ContractExist"},
                            new String[]{String.valueOf(obj.ContractId), String.valueOf(obj.ContractOutlet),
                                    obj.ContractEndDate, String.valueOf(obj.ContractExeclusivity ? 1 : 0),
                                    String.valueOf(obj.ContractExist ? 1 : 0)});
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreContracts", e.getMessage());
                }
            }
        }
    }

    public void GetAndStoreOutlets(int zone) {
        // The replacement that follows runs on the raw response text, so it changes every "&nbsp;"
        // occurrence, including any inside names or addresses, before the JSON is parsed.
        String results = JsonHandler.GET(publicIp + "GetOutletInfosByZoneId?zoneID=" + zone, "&apiKey=" + KEY);
        // non-breaking space entities become "0" before parsing
        results = results.replace("&nbsp;", "0");
        JSONArray resultsArrayjSON = new JSONArray();
        try {
            resultsArrayjSON = new JSONArray(results);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreOutlets", e.getMessage());
        }
        DbHandler db = new DbHandler(this.context);
        if (db.open()) {
            for (int i = 0; i < resultsArrayjSON.length(); i++) {
                try {
                    JSONObject resultObj = resultsArrayjSON.getJSONObject(i);
                    // Parsed inside a catch-all, so a malformed outlet is logged and skipped while
                    // the rest are still stored.
                    Outlet obj = (new Gson()).fromJson(resultObj.toString(), Outlet.class);
                    // OutletCode and the latitude and longitude fields are written through
                    // String.valueOf. The text columns go in as the model holds them.
                    db.InsertQuery("tbOutlet", new String[]{"OutletId", "OutletName", "OutletOwnerName", "OutletPhone",
                                    "OutletCellPhone", "OutletAddress", "OutletSubCategory",
                                    "OutletClassId", "OutletZone", "OutletCode", "outlet_lat", "outlet_long"},
                            new String[]{String.valueOf(obj.OutletId), obj.OutletName, obj.OutletOwnerName, obj.OutletPhone,
                                    obj.OutletCellPhone, obj.OutletAddress, String.valueOf(obj.OutletSubCategory),
                                    String.valueOf(obj.OutletClassId), String.valueOf(obj.OutletZone), String.valueOf(obj.OutletCode), String.valueOf(obj.outlet_lat), String.valueOf(obj.outlet_long)});
                } catch (Exception e) {
                    Log.w("ApiHandler:GetAndStoreOutlets", e.getMessage());
                }
            }
        }
    }

    /**
     * Stores every POS material in tbAllPOSMaterial. POSMaterialCompany goes through
     * String.valueOf.
     */
    public void GetAndStoreAllPOSMaterials() {
        String results = JsonHandler.GET(publicIp + "GetPOSMaterials", quiestionMark + apiKey);
        JSONArray resultsArrayjSON = new JSONArray();
        try {
            resultsArrayjSON = new JSONArray(results);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreAllPOSMaterials", e.getMessage());
        }
        DbHandler db = new DbHandler(this.context);
        if (db.open()) {
            for (int i = 0; i < resultsArrayjSON.length(); i++) {
                try {
                    JSONObject resultObj = resultsArrayjSON.getJSONObject(i);
                    AllPOSMaterial obj = (new Gson()).fromJson(resultObj.toString(), AllPOSMaterial.class);
                    db.InsertQuery("tbAllPOSMaterial", new String[]{"POSMaterialId", "POSMaterialCode", "POSMaterialName",
                                    "POSMaterialCompany"},
                            new String[]{String.valueOf(obj.POSMaterialId), obj.POSMaterialCode, obj.POSMaterialName, String.valueOf(obj.POSMaterialCompany)});
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreAllPOSMaterials", e.getMessage());
                }
            }
        }
    }

    /**
     * Stores the visuals of one route in tbVisual. The route id is used only in the request and is
     * not written to the rows.
     */
    public void GetAndStoreVisuals(int routeID) {
        String results = JsonHandler.GET(publicIp + "GetVisualByRouteID?routeID=" + routeID, "&apiKey=" + KEY);
        JSONArray resultsArrayjSON = new JSONArray();
        try {
            resultsArrayjSON = new JSONArray(results);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreVisuals", e.getMessage());
        }
        DbHandler db = new DbHandler(this.context);
        if (db.open()) {
            for (int i = 0; i < resultsArrayjSON.length(); i++) {
                try {
                    JSONObject resultObj = resultsArrayjSON.getJSONObject(i);
                    Visual obj = (new Gson()).fromJson(resultObj.toString(), Visual.class);
                    db.InsertQuery("tbVisual", new String[]{"VisualId", "VisualName", "VisualDescription"},
                            new String[]{String.valueOf(obj.VisualId), obj.VisualName, obj.VisualDescription});
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreVisuals", e.getMessage());
                }
            }
        }
    }

    /**
     * Stores the POS materials linked to one visual in tbVisualPOSMaterial.
     */
    public void GetAndStoreVisualPOSMaterials(int visualID) {
        String results = JsonHandler.GET(publicIp + "GetVisualPOSMaterial?visualID=" + visualID, "&apiKey=" + KEY);
        JSONArray resultsArrayjSON = new JSONArray();
        try {
            resultsArrayjSON = new JSONArray(results);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreVisualPOSMaterials", e.getMessage());
        }
        DbHandler db = new DbHandler(this.context);
        if (db.open()) {
            for (int i = 0; i < resultsArrayjSON.length(); i++) {
                try {
                    JSONObject resultObj = resultsArrayjSON.getJSONObject(i);
                    VisualPOSMaterial obj = (new Gson()).fromJson(resultObj.toString(), VisualPOSMaterial.class);
                    db.InsertQuery("tbVisualPOSMaterial", new String[]{"VisualPOSMaterialId", "VisualPOSMaterialVisual",
                                    "VisualPOSMaterialPOSMaterial"},
                            new String[]{String.valueOf(obj.VisualPOSMaterialId), String.valueOf(obj.VisualPOSMaterialVisual),
                                    String.valueOf(obj.VisualPOSMaterialPOSMaterial)});
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreVisualPOSMaterials", e.getMessage());
                }
            }
        }
    }

    /**
     * Reads the "GetProducts" endpoint into tbCigarettes. GetAndStoreAllCigarettes writes the same
     * five columns from a different endpoint into a different table.
     */
    public void GetAndStoreCigarettes() {

        String results = JsonHandler.GET(publicIp + "GetProducts", quiestionMark + apiKey);
        JSONArray resultsArrayjSON = new JSONArray();
        try {
            resultsArrayjSON = new JSONArray(results);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreCigarettes", e.getMessage());
        }
        DbHandler db = new DbHandler(this.context);
        if (db.open()) {
            for (int i = 0; i < resultsArrayjSON.length(); i++) {
                try {
                    JSONObject resultObj = resultsArrayjSON.getJSONObject(i);
                    Cigarettes obj = (new Gson()).fromJson(resultObj.toString(), Cigarettes.class);
                    db.InsertQuery("tbCigarettes", new String[]{"CigarettesId", "CigarettesName",
                                    "CigarettesCode", "CigarettesImage", "CigarettesCompany"},
                            new String[]{String.valueOf(obj.CigarettesId), obj.CigarettesName,
                                    obj.CigarettesCode, obj.CigarettesImage, String.valueOf(obj.CigarettesCompany)});
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreCigarettes", e.getMessage());
                }
            }
        }
    }

    /**
     * Reads the "GetAllProducts" endpoint into tbAllCigarettes, using the same column layout as
     * tbCigarettes.
     */
    public void GetAndStoreAllCigarettes() {
        String results = JsonHandler.GET(publicIp + "GetAllProducts", quiestionMark + apiKey);
        JSONArray resultsArrayjSON = new JSONArray();
        try {
            resultsArrayjSON = new JSONArray(results);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreAllCigarettes", e.getMessage());
        }
        DbHandler db = new DbHandler(this.context);
        if (db.open()) {
            for (int i = 0; i < resultsArrayjSON.length(); i++) {
                try {
                    JSONObject resultObj = resultsArrayjSON.getJSONObject(i);
                    AllCigarettes obj = (new Gson()).fromJson(resultObj.toString(), AllCigarettes.class);
                    db.InsertQuery("tbAllCigarettes", new String[]{"CigarettesId", "CigarettesName",
                                    "CigarettesCode", "CigarettesImage", "CigarettesCompany"},
                            new String[]{String.valueOf(obj.CigarettesId), obj.CigarettesName,
                                    obj.CigarettesCode, obj.CigarettesImage, String.valueOf(obj.CigarettesCompany)});
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreAllCigarettes", e.getMessage());
                }
            }
        }
    }


    /**
     * ***   post table method  **
     */

    public boolean postDataFromDataBase(String url, String tableName, DbHandler db) {
        // Sends each row of tableName as one form POST, with every column under its own name, and
        // deletes the row once the reply body reads "true". Returns false at the first row that is
        // refused, cannot be encoded or hits an I/O error, leaving that row and all later ones in
        // the table. Returns true once every row was accepted or the table was empty.
        HttpClient httpClient = new DefaultHttpClient();
        // One client and one request object are reused for all rows; only the entity changes per
        // row. The key travels in the URL, not in the form body.
        HttpPost httpost = new HttpPost(publicIp + url + quiestionMark + apiKey);
        httpost.setHeader("Content-type", "application/x-www-form-urlencoded");
        httpost.setHeader("Cache-Control", "no-cache");

        if (db.open()) {
            Cursor myCursor = db.RowQuery("select * from " + tableName);

            // Column names come from the cursor, so the form field names are exactly the table's
            // column names, in table order.
            String[] columns = myCursor.getColumnNames();
            String[] values = new String[columns.length];
            Log.w("ApiHandler:" + url, tableName + " Count:" + myCursor.getCount());
            if (myCursor.getCount() > 0) {
                // The do-while reads before its first moveToNext, so it relies on RowQuery
                // returning a cursor already on its first row. The getCount check keeps an empty
                // table out of the loop.
                do {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    for (int i = 0; i < columns.length; i++) {
                        // values is reused across rows, and each pass overwrites every slot.
                        // values[0] is the key the delete below matches on.
                        values[i] = myCursor.getString(i);
                        nameValuePairs.add(new BasicNameValuePair(columns[i], values[i]));
                    }
                    try {
                        // Each call replaces the previous row's entity on the shared request.
                        httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    } catch (UnsupportedEncodingException e) {
                        Log.w("ApiHandler:" + url, e.getMessage());
                        myCursor.close();
                        return false;
                    }
                    try {
                        HttpResponse response = httpClient.execute(httpost);
                        String results = EntityUtils.toString(response.getEntity());
                        Log.w("ApiHandler:" + url, results);
                        // Boolean.parseBoolean is true only for "true", ignoring case. A body such
                        // as "1", "ok" or an HTML error page counts as a refusal and ends the
                        // loop.
                        if (Boolean.parseBoolean(results)) {
                            // The first column serves as the row key. If the first column is
                            // VisitId holding 12, the delete runs with VisitId='12', which removes
                            // every row sharing that value.
                            db.DeleteQuery(tableName, columns[0] + "='" + values[0] + "'");
                        } else {
                            myCursor.close();
                            return false;
                        }
                    } catch (IOException e) {
                        Log.w("ApiHandler:" + url, e.getMessage());
                        myCursor.close();
                        return false;
                    }
                } while (myCursor.moveToNext());
            }
            myCursor.close();
        }
        return true;
    }

    /**
     * Same loop as above, but only the first excludeColumns.length columns are sent, by position,
     * each under the name at the same index in excludeColumns. For example, {"VisitId","Stock"}
     * sends cursor columns 0 and 1 as VisitId and Stock and leaves out the rest.
     */
    public boolean postDataFromDataBase(String url, String[] excludeColumns, String tableName, DbHandler db) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpost = new HttpPost(publicIp + url + quiestionMark + apiKey);
        httpost.setHeader("Content-type", "application/x-www-form-urlencoded");
        httpost.setHeader("Cache-Control", "no-cache");
        // Sized from excludeColumns, so excludeColumns must not list more names than the table has
        // columns, or the getString reads run past the row.
        String[] values = new String[excludeColumns.length];
        if (db.open()) {
            Cursor myCursor = db.RowQuery("select * from " + tableName);
            Log.w("ApiHandler:" + url, tableName + "Count:" + myCursor.getCount());
            if (myCursor.getCount() > 0) {
                do {
                    for (int i = 0; i < excludeColumns.length; i++)
                        values[i] = myCursor.getString(i);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    for (int i = 0; i < excludeColumns.length; i++)
                        nameValuePairs.add(new BasicNameValuePair(excludeColumns[i], values[i]));
                    try {
                        httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    } catch (UnsupportedEncodingException e) {
                        Log.w("ApiHandler:" + url, e.getMessage());
                        myCursor.close();
                        return false;
                    }
                    try {
                        HttpResponse response = httpClient.execute(httpost);
                        String results = EntityUtils.toString(response.getEntity());
                        Log.w("ApiHandler:" + url, results);
                        // The delete uses excludeColumns[0] as the column name, so that entry must
                        // be the real name of the table's first column for the sent row to be
                        // removed.
                        if (Boolean.parseBoolean(results))
                            db.DeleteQuery(tableName, excludeColumns[0] + "='" + values[0] + "'");
                        else {
                            myCursor.close();
                            return false;
                        }
                    } catch (IOException e) {
                        Log.e("ApiHandler:" + url, "Sending Error", e);
                        myCursor.close();
                        return false;
                    }
                } while (myCursor.moveToNext());
            }
            myCursor.close();
        }
        return true;
    }

    /**
     * Like the overload above, but only rows where colName equals whereClase are read and sent.
     * For example, colName "VisitId" with whereClase "12" selects rows with VisitId='12'.
     */
    public boolean postDataFromDataBaseAcorrdingToWhere(String url, String[] excludeColumns, String tableName, DbHandler db, String colName, String whereClase) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpost = new HttpPost(publicIp + url + quiestionMark + apiKey);
        httpost.setHeader("Content-type", "application/x-www-form-urlencoded");
        httpost.setHeader("Cache-Control", "no-cache");
        String[] values = new String[excludeColumns.length];
        if (db.open()) {
            // The value is wrapped in single quotes and compared as text; colName and tableName go
            // into the SQL as written.
            Cursor myCursor = db.RowQuery("select * from " + tableName + " where " + colName + "='" + whereClase + "';");
            Log.w("ApiHandler:" + url, tableName + "Count:" + myCursor.getCount());
            if (myCursor.getCount() > 0) {
                do {
                    for (int i = 0; i < excludeColumns.length; i++)
                        values[i] = myCursor.getString(i);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    for (int i = 0; i < excludeColumns.length; i++) {
                        nameValuePairs.add(new BasicNameValuePair(excludeColumns[i], values[i]));
                    }
                    try {
                        httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    } catch (UnsupportedEncodingException e) {
                        Log.w("ApiHandler:" + url, e.getMessage());
                        myCursor.close();
                        return false;
                    }
                    try {
                        HttpResponse response = httpClient.execute(httpost);
                        String results = EntityUtils.toString(response.getEntity());
                        Log.w("ApiHandler:" + url, results);
                        if (Boolean.parseBoolean(results)) {
                            db.DeleteQuery(tableName, excludeColumns[0] + "='" + values[0] + "'");
                        } else {
                            myCursor.close();
                            return false;
                        }
                    } catch (IOException e) {
                        Log.e("ApiHandler:" + url, "Sending Error", e);
                        myCursor.close();
                        return false;
                    }
                } while (myCursor.moveToNext());
            }
            myCursor.close();
        }
        return true;
    }

    /**
     * Sends only the rows of tableName whose colName matches the VisitId of a tbVisit row with
     * VisitStatus 1 and VisitVisited 1. Fields are mapped by position and names as in the overload
     * above.
     */
    public boolean postDataFromDataBaseAcorrdingToWhere(String url, String[] excludeColumns, String tableName, DbHandler db, String colName) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpost = new HttpPost(publicIp + url + quiestionMark + apiKey);
        httpost.setHeader("Content-type", "application/x-www-form-urlencoded");
        httpost.setHeader("Cache-Control", "no-cache");
        String[] values = new String[excludeColumns.length];

        if (db.open()) {
            // With select * over two tables, SQLite returns tableName's columns first and
            // tbVisit's after them, so the positional reads below still take tableName's leading
            // columns. A row that matches several visits is read once per match.
            Cursor myCursor = db.RowQuery("select * from " + tableName + ",tbVisit where " + colName + "= VisitId and VisitStatus=1 and VisitVisited=1;");
            Log.w("ApiHandler:" + url, tableName + "Count:" + myCursor.getCount());
            if (myCursor.getCount() > 0) {
                do {
                    for (int i = 0; i < excludeColumns.length; i++)
                        values[i] = myCursor.getString(i);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    for (int i = 0; i < excludeColumns.length; i++)
                        nameValuePairs.add(new BasicNameValuePair(excludeColumns[i], values[i]));
                    try {
                        httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    } catch (UnsupportedEncodingException e) {
                        Log.w("ApiHandler:" + url, e.getMessage());
                        myCursor.close();
                        return false;
                    }
                    try {
                        HttpResponse response = httpClient.execute(httpost);
                        String results = EntityUtils.toString(response.getEntity());
                        Log.w("ApiHandler:" + url, results);
                        if (Boolean.parseBoolean(results)) {
                            // The delete touches tableName only; the joined tbVisit row stays as
                            // it is.
                            db.DeleteQuery(tableName, excludeColumns[0] + "='" + values[0] + "'");
                        } else {
                            myCursor.close();
                            return false;
                        }
                    } catch (IOException e) {
                        Log.w("ApiHandler:" + url, e.getMessage());
                        myCursor.close();
                        return false;
                    }
                } while (myCursor.moveToNext());
            }
            myCursor.close();
        }
        return true;
    }

    /**
     * Posts one form built from columns[i]=values[i] pairs and returns whether the body reads
     * "true". values needs at least as many entries as columns. There is no retry: an encoding or
     * I/O failure returns false.
     */
    public boolean postData(String url, String[] columns, String[] values) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpost = new HttpPost(publicIp + url + quiestionMark + apiKey);
        httpost.setHeader("Content-type", "application/x-www-form-urlencoded");
        httpost.setHeader("Cache-Control", "no-cache");
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Pairs are formed strictly by index, so the two arrays must be in the same order.
        for (int i = 0; i < columns.length; i++)
            nameValuePairs.add(new BasicNameValuePair(columns[i], values[i]));
        try {
            httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } catch (UnsupportedEncodingException e) {
            Log.w("ApiHandler:" + url, e.getMessage());
            return false;
        }
        try {
            HttpResponse response = httpClient.execute(httpost);
            String results = EntityUtils.toString(response.getEntity());
            Log.w("ApiHandler:" + url, "IsSent:" + results);
            // The same "true"-only check as the row loops above, so any other body reports the
            // post as failed.
            return Boolean.parseBoolean(results);
        } catch (IOException e) {
            Log.w("ApiHandler:" + url, e.getMessage());
            return false;
        }
    }

    /**
     * Reads tbVisitPush and posts each row to postOutletVisit through postData, returning false at
     * the first refusal. Rows are never deleted here, so the caller decides what happens to sent
     * rows. Unlike the other post methods it does not call db.open, so db must already be usable.
     * Any exception is caught, logged and reported as false.
     */
    public boolean postPushVisit(DbHandler db) {
        try {
            // Columns are looked up by name, so their order here sets the form order regardless of
            // the table layout. Each name must also be the form field the endpoint expects.
            String[] columns = new String[]{"VisitPK", "VisitId", "VisitOutlet", "VisitDriver", "VisitDate", "VisitTimeIn", "VisitTimeOut", "VisitStatus",
                    "VisitStatusComment", "VisitGPSLattIn", "VisitGPSLattOut", "VisitGPSLongIn", "VisitGPSLongOut", "VisitComment", "VisitRoute", "VisitSequence", "VisitVisited", "VsitBarcodeReason"};
            String[] values = new String[columns.length];
            // There is no getCount check before the do-while, so this relies on the cursor already
            // sitting on a row.
            Cursor myCursor = db.RowQuery("select * from tbVisitPush;");
            do {
                for (int i = 0; i < values.length; i++) {
                    // VisitVisited is the one column sent as "true"/"false" text, converted from
                    // the stored 1/0. Every other column goes as the cursor's string value.
                    if (columns[i].equals("VisitVisited"))
                        values[i] = myCursor.getInt(myCursor.getColumnIndex(columns[i])) == 1 ? "true" : "false";
                    else
                        values[i] = myCursor.getString(myCursor.getColumnIndex(columns[i]));
                }
                // postData builds a fresh client and request on each call, unlike the row loops
                // above, which reuse one.
                if (!postData("postOutletVisit", columns, values)) {
                    myCursor.close();
                    return false;
                }
            } while (myCursor.moveToNext());
            myCursor.close();
        } catch (Exception e) {
            Log.e("ApiHandler", "postOutletVisit", e);
            return false;
        }
        return true;
    }

    /**
     * Checks credentials against the admin server named in the app's string resources rather than
     * publicIp. Returns true only when the JSON reply's "Succeeded" value reads "true"; a
     * non-object reply or a missing key gives false.
     */
    public boolean AdminLogin(String username, String password) {
        HttpClient httpClient = new DefaultHttpClient();
        // Needs context, so this method works only on an instance built with the one-argument
        // constructor.
        String url = context.getString(R.string.admin_server_address) + "/Api/Main/";
        // Uri.encode percent-escapes the username and password so characters such as "&" or "="
        // cannot break the query. The key part starts with "&" because the path already contains
        // "?".
        String results = JsonHandler.GET(url + "GetUserLoginInfo" + "?username=" + Uri.encode(username) + "&password=" + Uri.encode(password), "&" + apiKey);
        try {
            JSONObject jObject = new JSONObject(results);
            // org.json's getString also returns the text of a JSON boolean, so both true and
            // "true" make this return true.
            return Boolean.parseBoolean(jObject.getString("Succeeded"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

}
