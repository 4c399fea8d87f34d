/*
 * Form activity that records a new outlet for the current driver. It fills three spinners from the
 * local database with classes, subcategories and suppliers, then waits for the add button. On add
 * it checks that every text field is filled and asks GetSequence where the outlet belongs on the
 * driver's open route. It then needs location permission and a GPS fix before it stores the outlet
 * in tbNewOutlet and finishes with RESULT_OK. Because the class extends MainActivity, the base
 * onCreate, its back-key handling and its onDestroy, which stops the shared logcat capture, all
 * apply here as well. A nested AsyncTask can post the stored rows to a URL and then empty the
 * table.
 */
package com.quatatra.jti.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.quatatra.jti.app.DataBase.NewOutlet;
import com.quatatra.jti.app.DataBase.SubCategory;
import com.quatatra.jti.app.DataBase.Supplier;
import com.quatatra.jti.app.Handler.ApiHandler;
import com.quatatra.jti.app.Handler.DbHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class NewOutletActivity extends MainActivity {
    /**
     * These five fields are copied from static fields when the activity object is constructed, so
     * later changes to those statics are not seen here.
     */
    int VisualFlag= DriverActivity.VisualFlag;
    int RentalFlag= DriverActivity.RentalFlag;
    private String RouteTypeName=DriverActivity.RouteTypeName;
    private int RouteId = DriverActivity.RouteId;
    private int DriverId= LoginActivity.Driver.DriverId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first, including its progress thread and entry setup, and the
        // next line then replaces its layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newoutlet);
        final DbHandler db = new DbHandler(getApplicationContext());

        List<com.quatatra.jti.app.DataBase.Class> classes = new ArrayList<com.quatatra.jti.app.DataBase.Class>();
        List<SubCategory> categories = new ArrayList<SubCategory>();
        List<Supplier> suppliers = new ArrayList<Supplier>();

        // If the database does not open, the three lists stay empty, the spinners show nothing and
        // the ids default to 0 below.
        if(db.open()){
            classes = db.getClasses();
            categories = db.getCategories();
            suppliers = db.getSuppliers();
        }

        // Final copies, so the anonymous click listener can capture the loaded lists.
        final List<com.quatatra.jti.app.DataBase.Class> outlet_classlist = classes;
        final List<SubCategory> categorieslist = categories;
        final List<Supplier> supplierslist = suppliers;

        Button close_newoutlet_button = (Button)findViewById(R.id.close_newoutlet_button);
        close_newoutlet_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing returns the same RESULT_OK with an empty intent as a successful add, so
                // the caller cannot tell the two apart by result code.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        final Spinner spinner_outletclass = (Spinner) findViewById(R.id.outletclass_spinner1);
        List<String> list = new ArrayList<String>();
        // Spinner positions match list indices, which the add handler relies on to map a selection
        // back to an id.
        for(int i=0;i<outlet_classlist.size();i++)
            list.add(outlet_classlist.get(i).ClassName);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_outletclass.setAdapter(dataAdapter);

        final Spinner spinner_outletcategory = (Spinner) findViewById(R.id.outletcategory_spinners);
        List<String> list2 = new ArrayList<String>();
        for(int i=0;i<categorieslist.size();i++)
            list2.add(categorieslist.get(i).SubCategoryName);
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list2);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_outletcategory.setAdapter(dataAdapter2);

        final Spinner spinner_outletsupplier = (Spinner) findViewById(R.id.outletsupplier_spinner);
        List<String> list3 = new ArrayList<String>();
        for(int i=0;i<supplierslist.size();i++)
            list3.add(supplierslist.get(i).SupplierName);
        ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list3);
        dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_outletsupplier.setAdapter(dataAdapter3);

        final AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView)findViewById(R.id.outletsupplier_autoCompletetextview);

        Button addoutlet_button = (Button)findViewById(R.id.addoutlet_button);
        addoutlet_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String New_Outlet_Name = ((EditText)findViewById(R.id.outletname_edittext)).getText().toString();
                String New_Outlet_OwnerName = ((EditText)findViewById(R.id.outletowner_edittext)).getText().toString();
                String New_Outlet_Phone = ((EditText)findViewById(R.id.outletphone_edittext)).getText().toString();
                String New_Outlet_CellPhone = ((EditText)findViewById(R.id.outletcellphone_edittext)).getText().toString();
                int New_Outlet_CategoryId = 0;
                // The size guard keeps 0 when the list is empty. For example, with categories of
                // id 7 and id 9, choosing the second item gives position 1 and so id 9.
                if (categorieslist.size() > 0)
                    New_Outlet_CategoryId = categorieslist.get(((Spinner) findViewById(R.id.outletcategory_spinners)).getSelectedItemPosition()).SubCategoryId;
                int New_Outlet_ClassId = 0;
                if (outlet_classlist.size() > 0)
                    New_Outlet_ClassId = outlet_classlist.get(((Spinner) findViewById(R.id.outletclass_spinner1)).getSelectedItemPosition()).ClassId;
                String New_Outlet_Supplier = null;
                if (supplierslist.size() > 0)
                    New_Outlet_Supplier = supplierslist.get(((Spinner) findViewById(R.id.outletsupplier_spinner)).getSelectedItemPosition()).SupplierName;
                // This replaces the spinner's supplier, so the typed autocomplete text is what
                // gets validated and stored.
                New_Outlet_Supplier = String.valueOf(autoCompleteTextView.getText());
                String New_Outlet_Address = ((EditText)findViewById(R.id.outletaddress_edittext)).getText().toString();

                // Only emptiness is checked, so a field holding just spaces passes.
                if(New_Outlet_Name.length() != 0 && New_Outlet_OwnerName.length() != 0 && New_Outlet_Phone.length() != 0 && New_Outlet_CellPhone.length() != 0 && New_Outlet_Supplier.length() != 0 && New_Outlet_Address.length() != 0) {
                    int New_Outlet_ZoneId = LoginActivity.Driver.DriverZone;
                    // GetSequence returns -1 when no open route matches, and that value is stored
                    // as is. It returns -2 after telling the driver the outlet can't be added.
                    int New_Outlet_Sequence = GetSequence();
                    if (New_Outlet_Sequence == -2)
                        return;

                    LocationManager locationManager;
                    LocationListener locationListener;
                    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // Only a disabled provider gives feedback. The listener exists so that
                    // registering it keeps GPS updates flowing.
                    locationListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {

                        }

                        @Override
                        public void onStatusChanged(String s, int i, Bundle bundle) {

                        }

                        @Override
                        public void onProviderEnabled(String s) {

                        }

                        @Override
                        public void onProviderDisabled(String s) {
                            Toast.makeText(NewOutletActivity.this,"Make sure gps is turned on before adding outlet!",Toast.LENGTH_LONG).show();
                        }
                    };
                    // The permission request is asynchronous; the click ends there, and the driver
                    // taps add again once it is granted.
                    try {
                        int hasLocationPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                                Manifest.permission.ACCESS_FINE_LOCATION);
                        if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
                            // Request code 101 identifies this permission request in the result
                            // callback.
                            ActivityCompat.requestPermissions(NewOutletActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Updates are asked for with no minimum time or distance. getLastKnownLocation
                    // returns only a cached GPS fix and may be null when none exists yet.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                    Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);


                    boolean gps_enabled = false;
                    boolean network_enabled = false;

                    try {
                        gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch(Exception ex) {}

                    try {
                        network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    } catch(Exception ex) {}

                    // Network being enabled only counts for this check; the coordinates always
                    // come from the GPS fix.
                    if((!gps_enabled && !network_enabled) || location == null) {
                        // notify user
                        Toast.makeText(NewOutletActivity.this,"Make sure gps is turned on before adding outlet!",Toast.LENGTH_LONG).show();
                    }
                    else {
                        double New_Outlet_Long = location.getLongitude();
                        double New_Outlet_Lat = location.getLatitude();

                        // The id is the zone, then "D", then a 14-digit yyyyMMddHHmmss stamp; zone
                        // 12 gives "12D" plus those digits. This is unique per zone only to the
                        // second.
                        String Id = New_Outlet_ZoneId + "D";
                        Id += db.getDateTime("yyyyMMddHHmmss");
                        NewOutlet outlet = new NewOutlet(Id, New_Outlet_Name, New_Outlet_OwnerName, New_Outlet_Phone, New_Outlet_CellPhone, New_Outlet_Address, New_Outlet_CategoryId, New_Outlet_Supplier, New_Outlet_ZoneId, New_Outlet_Sequence, New_Outlet_ClassId, New_Outlet_Long, New_Outlet_Lat);
                        // The keys are the tbNewOutlet column names used for the insert.
                        ContentValues noe_cv = new ContentValues();
                        noe_cv.put("NewOutletId", outlet.NewOutletId);
                        noe_cv.put("NewOutletName", outlet.NewOutletName);
                        noe_cv.put("NewOutletOwnerName", outlet.NewOutletOwnerName);
                        noe_cv.put("NewOutletPhone", outlet.NewOutletPhone);
                        noe_cv.put("NewOutletCellPhone", outlet.NewOutletCellPhone);
                        noe_cv.put("NewOutletAddress", outlet.NewOutletAddress);
                        noe_cv.put("NewOutletCategoryId", outlet.NewOutletCategoryId);
                        noe_cv.put("NewOutletSupplier", outlet.NewOutletSupplier);
                        noe_cv.put("NewOutletZoneId", outlet.NewOutletZoneId);
                        noe_cv.put("NewOutletSequence", outlet.NewOutletSequence);
                        noe_cv.put("NewOutletClassId", outlet.NewOutletClassId);
                        noe_cv.put("NewOutletLong", outlet.NewOutletLong);
                        noe_cv.put("NewOutletLat", outlet.NewOutletLat);
                        Log.w("NewOutletActivity", "Supplier: " + outlet.NewOutletSupplier);
                        // If the open fails, nothing is inserted, the activity stays open and the
                        // location updates stay registered.
                        if (db.open()) {
                            db.InsertQuery("tbNewOutlet", noe_cv);
                            locationManager.removeUpdates(locationListener);
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }
                else Toast.makeText(NewOutletActivity.this, "Please Fill All The Boxes.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Picks where a new outlet goes on the driver's open route. The value returned is an OutletId
     * taken from tbVisit, -1 when no open route matches, or -2 when the driver was told the outlet
     * can't be added.
     */
    private int GetSequence(){
        DbHandler db=new DbHandler(NewOutletActivity.this);
        int Sequence=-1;
        if(db.open()){
            // Matches an unfinished route of this template, driver and route type. The type name
            // is escaped, and the numeric ids are concatenated directly.
            Cursor c = db.RowQuery("select RouteId from tbRoute inner join tbRouteType on RouteType = RouteTypeId where RouteTemplate = " + RouteId + " and RouteDriver = " + DriverId + " and RouteEndingDate is null and RouteTypeName = " + DatabaseUtils.sqlEscapeString(String.valueOf(RouteTypeName)));
            if (c.getCount() == 0) {
                c.close();
                return Sequence;
            }

            // From here the local RouteId holds the matched route's id; the field keeps the
            // template id for later calls.
            int RouteId=c.getInt(0);
            c.close();
            int VisitSeq=0;
            try{
                // VisitStartSequence sets the lowest sequence considered; no row or any failure
                // leaves the bound at 0.
                c=db.RowQuery("select VisitStartSequence from tbVisitStart");
                if (c.getCount() > 0) {
                    VisitSeq = c.getInt(0);
                }
                else VisitSeq = 0;
            }
            catch (Exception exp){
                VisitSeq = 0;
            }
            // Visual and rental routes show an error dialog, and -2 is returned.
            if(VisualFlag==1 || RentalFlag==1){
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(NewOutletActivity.this);
                alertDialog.setTitle("Error");
                alertDialog.setMessage("Can't add new outlet during visual or rental route");
                alertDialog.setPositiveButton("OK", null);
                alertDialog.show();
                Sequence = -2;
            }
            else {
                // The first unvisited stop at or after the bound, in sequence order; its OutletId
                // becomes the default answer.
                Cursor cursor = db.RowQuery("select OutletId,VisitSequence from tbVisit inner join tbOutlet on OutletId = VisitOutlet where VisitVisited = 0 and VisitRoute = " + RouteId + " and VisitSequence >= " + VisitSeq + "  order by VisitSequence");
                if (cursor.getCount() > 0) {
                    Sequence = cursor.getInt(0);
                    c.close();
                    // The latest visited stop lying between the bound and that first unvisited
                    // stop wins over it. With the bound at 3, stops 3 (visited, outlet 40), 4
                    // (visited, outlet 41) and 5 (unvisited, outlet 42), the first query gives 42
                    // and this one gives 41.
                    c = db.RowQuery("select OutletId from tbVisit inner join tbOutlet on OutletId = VisitOutlet where VisitVisited != 0 and VisitRoute = " + RouteId + " and VisitSequence >= " + VisitSeq + " and VisitSequence < " + cursor.getInt(1) + " order by VisitSequence desc");
                    if (c.getCount() > 0) {
                        Sequence = c.getInt(0);
                    }
                } else {
                    c.close();
                    // With no unvisited stop left, the last visited stop is used. If there is none
                    // either, a dialog is shown and -2 is returned.
                    c = db.RowQuery("select OutletId from tbVisit inner join tbOutlet on OutletId = VisitOutlet where VisitVisited != 0 and VisitRoute = " + RouteId + " and VisitSequence >= " + VisitSeq + " order by VisitSequence desc");
                    if (c.getCount() > 0) {
                        Sequence = c.getInt(0);
                    } else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(NewOutletActivity.this);
                        alertDialog.setTitle("Error");
                        alertDialog.setMessage("You cant't add new outlet now");
                        alertDialog.setPositiveButton("OK", null);
                        alertDialog.show();
                        Sequence = -2;
                    }
                }
                cursor.close();
            }
            // c is closed on every branch here, including the visual or rental one, where it still
            // holds the tbVisitStart cursor.
            c.close();
        }
        return Sequence;
    }

    @Override
    public void onBackPressed(){
    }

    /**
     * Sends each row of tbNewOutlet as a form POST to urls[0], reusing one HttpPost for every row.
     * Only the first eleven columns by index are sent.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, HttpResponse> {
        @Override
        protected HttpResponse doInBackground(String... urls) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost  = new HttpPost(urls[0]);
            HttpResponse response=null;
            try {
                DbHandler db = new DbHandler(getApplicationContext());
                if(db.open()) {
                    Cursor cursor = db.RowQuery("select * from tbNewOutlet;");
                    // The do-while reads the cursor's current row before moveToNext, so it does
                    // not advance before the first read.
                    do {
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        nameValuePairs.add(new BasicNameValuePair("NewOutletId", cursor.getString(0)));
                        nameValuePairs.add(new BasicNameValuePair("NewOutletName", cursor.getString(1)));
                        nameValuePairs.add(new BasicNameValuePair("NewOutletOwnerName", cursor.getString(2)));
                        nameValuePairs.add(new BasicNameValuePair("NewOutletPhone", cursor.getString(3)));
                        nameValuePairs.add(new BasicNameValuePair("NewOutletCellPhone", cursor.getString(4)));
                        nameValuePairs.add(new BasicNameValuePair("NewOutletAddress", cursor.getString(5)));
                        nameValuePairs.add(new BasicNameValuePair("NewOutletCategoryId", cursor.getString(6)));
                        nameValuePairs.add(new BasicNameValuePair("NewOutletSupplier", cursor.getString(7)));
                        nameValuePairs.add(new BasicNameValuePair("NewOutletZoneId", cursor.getString(8)));
                        nameValuePairs.add(new BasicNameValuePair("NewOutletSequence", cursor.getString(9)));
                        nameValuePairs.add(new BasicNameValuePair("NewOutletClassId", cursor.getString(10)));

                        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        // Only the last response is kept. Network exceptions are swallowed,
                        // leaving response at the last value, or null if none came back.
                        response=httpclient.execute(httpPost);

                    } while (cursor.moveToNext());
                    cursor.close();
                }
            } catch (ClientProtocolException e) {

            } catch (IOException e) {

            }
            return response;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            // A status other than 200 shows the reason phrase as a toast.
            if (result.getStatusLine().getStatusCode()!=200)
                Toast.makeText(NewOutletActivity.this, result.getStatusLine().getReasonPhrase().toString(), Toast.LENGTH_LONG).show();
            DbHandler db = new DbHandler(NewOutletActivity.this);
            if(db.open()) {
                try {
                    final ApiHandler apiHandler = new ApiHandler();
                    // The table is emptied whether or not the status was 200, and the activity
                    // then finishes with RESULT_OK.
                    db.DeleteQuery("tbNewOutlet", null);
                    Log.w("NewOutlet", result.getStatusLine().getReasonPhrase().toString());
                }catch (Exception e){}
                }
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
