/*
 * Login screen that checks drivers against the local database and administrators against the
 * server, and lets an administrator close the app to the home launcher. onCreate first copies the
 * stored server address into GlobalOptionsHandler.PublicIP, then wires the three buttons. Admin
 * checks run on worker threads and send their results back through a Handler created on the main
 * thread. The first onCreate in a process also starts a background thread that uploads queued
 * local rows to the server. Each visit is uploaded together with its child records before the
 * visit row is removed.
 */
package com.quatatra.jti.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatra.jti.app.DataBase.Driver;
import com.quatatra.jti.app.Handler.ApiHandler;
import com.quatatra.jti.app.Handler.ConnectionHandler;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;

public class LoginActivity1 extends MainActivity {

	/**
	 * Holds the driver matched by the last successful driver login; it is assigned before
	 * DriverActivity is started.
	 */
	public static Driver Driver;
	/**
	 * Static, so it survives this activity being recreated within the same process; it is read and
	 * set only on the main thread in onCreate.
	 */
	static boolean sendingStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		DbHandler dbHelper = new DbHandler(getApplicationContext());
		if (dbHelper.open()) {
			// Only the first column of the row the cursor points at is read. If open() fails,
			// PublicIP keeps whatever value it already had.
			Cursor cursor = dbHelper.RowQuery("select * from ServerAddress;");
			String PublicIP = cursor.getString(0);

			GlobalOptionsHandler.PublicIP = PublicIP;

			cursor.close();
		}

		((Button) findViewById(R.id.admin_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity1.this, AdminActivity.class);
				// Request code 0 is the same one used after a verified admin login below.
				startActivityForResult(intent, 0);
			}

		});

		((Button) findViewById(R.id.login_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CheckBox admin_checkBox = (CheckBox) findViewById(R.id.admin_checkBox);
				final String username = ((TextView) findViewById(R.id.username_editText)).getText().toString();
				final String passwrod = ((TextView) findViewById(R.id.password_editText)).getText().toString();

				// Both fields need at least one character; otherwise only a toast is shown and
				// nothing is checked.
				if (username.length() >= 1 && passwrod.length() >= 1) {
					if (admin_checkBox.isChecked()) {
						// Created inside onClick, which runs on the main thread, so this Handler
						// is bound to the main looper and the Runnables posted from the worker
						// touch views safely.
						final Handler mainHandler = new Handler();
						final ConnectionHandler ch = new ConnectionHandler(LoginActivity1.this, mainHandler);

						// The server reachability check and login request run off the main thread.
						Thread thread = new Thread() {
							public void run() {
								ApiHandler apiHandler = new ApiHandler(LoginActivity1.this);
								ch.showWaitingDialog();

								// When the server check fails, no login is attempted and only the
								// error message is shown.
								if (ch.isAdminsServerRunning()) {
									boolean AdminloginResult = apiHandler.AdminLogin(username, passwrod);
									Log.w("LoginActivity", "Adminlogin " + AdminloginResult);
									if (AdminloginResult) {
										mainHandler.post(new Runnable() {
											@Override
											public void run() {
												Intent intent = new Intent(LoginActivity1.this, AdminActivity.class);
												startActivityForResult(intent, 0);
											}
										});

									} else {
										mainHandler.post(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(LoginActivity1.this, "Wrong UserName Or Password", Toast.LENGTH_SHORT).show();
											}

										});
									}
								} else
									ch.showErrorMessage();
								// Runs after both the login branch and the server-error branch, so
								// the waiting dialog opened above is closed in either case.
								ch.closeWaitingDialog();
							}
						};
						thread.start();
					} else {
						// Driver login needs no network and runs synchronously on the main thread
						// against the local database.
						DbHandler db = new DbHandler(getApplicationContext());
						if (db.open()) {
							Driver driver = db.getDriver(username, passwrod);
							if (driver != null) {
								Driver = driver;
								Intent intent = new Intent(LoginActivity1.this, DriverActivity.class);
								startActivityForResult(intent, 0);
								// An empty DriverName gets a plain "Welcome" instead of a name.
								if (driver.DriverName.length() > 0)
									Toast.makeText(getApplicationContext(),
											"Welcome " + driver.DriverName,
											Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(getApplicationContext(),
											"Welcome", Toast.LENGTH_SHORT)
											.show();
							} else
								Toast.makeText(getApplicationContext(),
										"Wrong Username or Password",
										Toast.LENGTH_SHORT).show();
							// Closed only on the path where open() succeeded.
							db.close();
						}
					}
				} else
					Toast.makeText(getApplicationContext(), "Please fill both username and password fields", Toast.LENGTH_SHORT).show();
			}
		});

		((Button) findViewById(R.id.close_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same validation and admin check as the login button, but a successful
				// admin login leaves the app instead of opening AdminActivity.
				CheckBox admin_checkBox = (CheckBox) findViewById(R.id.admin_checkBox);
				final String username = ((TextView) findViewById(R.id.username_editText)).getText().toString();
				final String passwrod = ((TextView) findViewById(R.id.password_editText)).getText().toString();

				if (username.length() >= 1 && passwrod.length() >= 1) {
					if (admin_checkBox.isChecked()) {
						final Handler mainHandler = new Handler();
						final ConnectionHandler ch = new ConnectionHandler(LoginActivity1.this, mainHandler);

						Thread thread = new Thread() {
							public void run() {
								ApiHandler apiHandler = new ApiHandler(LoginActivity1.this);
								ch.showWaitingDialog();

								if (ch.isAdminsServerRunning()) {
									boolean AdminloginResult = apiHandler.AdminLogin(username, passwrod);
									Log.w("LoginActivity", "Adminlogin " + AdminloginResult);
									if (AdminloginResult) {
										mainHandler.post(new Runnable() {
											@Override
											public void run() {
												PackageManager pm = LoginActivity1.this.getPackageManager();
												// Clears any default-app choices recorded for this
												// package, for example if it was chosen as the home
												// app, so the HOME intent below can resolve to
												// another launcher.
												pm.clearPackagePreferredActivities(LoginActivity1.this.getPackageName());
												Intent intent = new Intent();
												intent.setAction(Intent.ACTION_MAIN);
												intent.addCategory(Intent.CATEGORY_HOME);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intent);
												// Finishing here removes the login screen after the
												// launcher is started.
												finish();
											}
										});

									} else {
										mainHandler.post(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(LoginActivity1.this, "Wrong UserName Or Password", Toast.LENGTH_SHORT).show();
											}

										});
									}
								} else
									ch.showErrorMessage();
								ch.closeWaitingDialog();
							}
						};
						thread.start();
					} else {
						// Only the admin path can close the app; a driver login is refused here.
						Toast.makeText(LoginActivity1.this, "You need to be an administrator in order to close the app", Toast.LENGTH_SHORT).show();
					}
				} else
					Toast.makeText(getApplicationContext(), "Please fill both username and password fields to close the app.", Toast.LENGTH_SHORT).show();
			}
		});
		// These are created on every onCreate, but they are only used if this onCreate is the one
		// that starts the thread below.
		final ApiHandler ah = new ApiHandler(this);
		final ConnectionHandler sendConnectionHandler = new ConnectionHandler(this);
		Thread sendingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The sending thread uses its own DbHandler, separate from the ones used by the
				// buttons.
				DbHandler DbH = new DbHandler(getApplicationContext());
				// This loop runs for the life of the process and waits 10 s before each pass,
				// whether online or not. Only the first onCreate in a process starts it.
				while (true) {
					if (sendConnectionHandler.hasActiveInternetConnection()) {
						// Set before the sleep. Each table upload below is also gated separately
						// by isConnectionFlagTrueThenReCheck on this same handler.
						sendConnectionHandler.connectionFlag = true;
						try {
							Thread.sleep(10000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						try {
							// If the database cannot be opened, the whole pass is skipped and the
							// loop sleeps again.
							if (DbH.open()) {
								// Each simple table follows the same pattern: it must have rows
								// and pass the connection check, then it is posted under the named
								// endpoint with the listed columns.
								if (DbH.isTableNotEmpty("tbComment"))
									if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
										String[] columns = {"CommentId", "CommentDriver", "CommentDate", "CommentDescription"};
										ah.postDataFromDataBase("PostComment", columns, "tbComment", DbH);
									}
								if (DbH.isTableNotEmpty("tbNewOutlet"))
									if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
										String[] columns = {"NewOutletId", "NewOutletName", "NewOutletOwnerName", "NewOutletPhone", "NewOutletCellPhone", "NewOutletAddress", "NewOutletCategoryId", "NewOutletSupplier", "NewOutletZoneId", "NewOutletSequence", "NewOutletClassId"};
										ah.postDataFromDataBase("PostNewOutlet", columns, "tbNewOutlet", DbH);
									}
								if (DbH.isTableNotEmpty("tbOutletCategoryUpdate"))
									if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
										String[] columns = {"OutletCategoryId", "OutletCategoryOutlet", "OutletCategoryCategory"};
										ah.postDataFromDataBase("PostOutletCategoryUpdate", columns, "tbOutletCategoryUpdate", DbH);
									}

								if (DbH.isTableNotEmpty("tbDeletedPOSMaterial"))
									if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
										String[] columns = {"DeletedPOSMaterialId", "DeletedPOSMaterialPOSMaterial", "DeletedPOSMaterialOutlet", "DeletedPOSMaterialAmount", "DeletedPOSMaterialDate", "DeletedPOSMaterialDriver"};
										ah.postDataFromDataBase("PostDeletedPOSMaterial", columns, "tbDeletedPOSMaterial", DbH);
									}

								if (DbH.isTableNotEmpty("tbRouteWorking"))
									if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
										String[] columns = {"RouteId", "RouteEndingDate"};
										ah.postDataFromDataBase("PostRouteWorking", columns, "tbRouteWorking", DbH);
									}

								if (DbH.isTableNotEmpty("tbDeletedOutlet"))
									if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
										String[] columns = {"DeletedOutletId", "DeletedOutletDriver", "DeletedOutletDate"};
										ah.postDataFromDataBase("PostDeletedOutlet", columns, "tbDeletedOutlet", DbH);
									}

								if (DbH.isTableNotEmpty("tbImage"))
									if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
										// The do-while reads the current row before moving. The
										// isTableNotEmpty guard above is the only check that at
										// least one row exists.
										Cursor cursor = DbH.RowQuery("select * from tbImage;");
										do {
											String ImageId = cursor.getString(0);
											String ImageComment = cursor.getString(1);
											String ImageOutlet = cursor.getString(2);
											String ImagePath = cursor.getString(3);
											String ImageDriver = cursor.getString(4);
											String ImageDate = cursor.getString(5);
											// Column 6 holds the image bytes. Base64.DEFAULT
											// inserts line breaks into the encoded text.
											String ImageBase64 = Base64.encodeToString(cursor.getBlob(6), Base64.DEFAULT);

											// The order here differs from the cursor order:
											// ImageBase64 is fourth. The values array matches
											// these names by position, not the table layout.
											String[] columns = {"ImageId", "ImageComment", "ImageOutlet", "ImageBase64", "ImagePath", "ImageDriver", "ImageDate"};
											String[] values = {ImageId, ImageComment, ImageOutlet, ImageBase64, ImagePath, ImageDriver, ImageDate};

											// A row is deleted only after its post succeeds, so
											// failed images stay queued for the next pass.
											if (ah.postData("PostImage", columns, values))
												DbH.DeleteQueryWithArg("tbImage", "ImageId=?", new String[]{ImageId});
										} while (cursor.moveToNext());

										cursor.close();
									}


								// With no pending visit, the child tables are sent in bulk with no
								// visit filter. Otherwise one visit is sent together with its own
								// child rows.
								if (!DbH.isTableNotEmpty("tbVisitPush")) {
									ah.postDataFromDataBase("PostStockQuantity", "tbStockQuantity", DbH);
									ah.postDataFromDataBase("PostPOSMaterialVisit", "tbPOSMaterialVisit", DbH);
									ah.postDataFromDataBase("PostDelivery", "tbDelivery", DbH);
									ah.postDataFromDataBase("PostSale", "tbSales", DbH);
									ah.postDataFromDataBase("PostDismissSale", "tbDismissSales", DbH);
									ah.postDataFromDataBase("PostVisibility", "tbVisibility", DbH);
									Cursor cursor = DbH.RowQuery("select * from tbPOSImage;");
									// This branch has no isTableNotEmpty check for tbPOSImage, so
									// the count guard keeps the do-while from reading an empty
									// cursor.
									if (cursor.getCount() > 0) {
										do {
											String POSImageId = cursor.getString(0);
											String OutletId = cursor.getString(1);
											String POSId = cursor.getString(2);
											String POSImagePath = cursor.getString(3);
											String VisitId = cursor.getString(4);
											String ImageBase64 = Base64.encodeToString(cursor.getBlob(5), Base64.DEFAULT);

											String[] columns = {"POSImageId", "OutletId", "POSId", "POSImagePath", "VisitId", "ImageBase64"};
											String[] values = {POSImageId, OutletId, POSId, POSImagePath, VisitId, ImageBase64};

											if (ah.postData("PostPOSImage", columns, values))
												DbH.DeleteQueryWithArg("tbPOSImage", "POSImageId=?", new String[]{POSImageId});
										} while (cursor.moveToNext());
									}
									cursor.close();
								} else {
									// Values are read by column name through getColumnIndex, so
									// the table's physical column order does not matter. Only the
									// row the cursor points at is handled, which means one visit
									// per pass.
									String[] columns = {"VisitPK", "VisitId", "VisitOutlet", "VisitDriver", "VisitDate", "VisitTimeIn", "VisitTimeOut", "VisitStatus", "VisitStatusComment", "VisitGPSLattIn", "VisitGPSLattOut", "VisitGPSLongIn", "VisitGPSLongOut", "VisitComment", "VisitRoute", "VisitSequence", "VisitVisited", "VsitBarcodeReason"};
									String[] values = new String[columns.length];
									Cursor cursor = DbH.RowQuery("select * from tbVisitPush;");
									for (int i = 0; i < values.length; ++i) {
										if (columns[i].equals("VisitVisited")) {
											// The stored integer is sent as text. For example, 1
											// becomes "true", while 0 or any other value becomes
											// "false".
											boolean visited = cursor.getInt(cursor.getColumnIndex(columns[i])) == 1;
											values[i] = visited ? "true" : "false";
										} else
											values[i] = cursor.getString(cursor.getColumnIndex(columns[i]));
									}
									// Index 1 because columns[1] is "VisitId".
									String VisitId = values[1];

									String[] stockQuantityColumns = {"StockQuantityId", "StockQuantityVisit", "StockQuantityCigarette", "StockQuantityAmount", "StockQuantityComment"};
									// Each child upload sends only the rows tied to this VisitId,
									// and its boolean result feeds the gate before the visit
									// itself is posted.
									boolean posted_sto = ah.postDataFromDataBaseAcorrdingToWhere("PostStockQuantity", stockQuantityColumns, "tbStockQuantity", DbH, "StockQuantityVisit", VisitId);

									String[] posMaterialVisitColumns = {"POSMaterialVisitId", "POSMaterialVisitVisit", "POSMaterialVisitMaterial", "POSMaterialVisitStatus", "POSMaterialVisitComment"};
									boolean posted_posvis = ah.postDataFromDataBaseAcorrdingToWhere("PostPOSMaterialVisit", posMaterialVisitColumns, "tbPOSMaterialVisit", DbH, "POSMaterialVisitVisit", VisitId);

									String[] deliveryColumns = {"DeliveryId", "DeliveryDeliverable", "DeliveryOutlet", "DeliveryVisit", "DeliveryAmount"};
									boolean posted_del = ah.postDataFromDataBaseAcorrdingToWhere("PostDelivery", deliveryColumns, "tbDelivery", DbH, "DeliveryVisit", VisitId);

									String[] salesColumns = {"SalesId", "SalesOutlet", "SalesVisit", "SalesProduct", "SalesAmount", "SalesDate"};
									// This result is not stored, so sales uploads do not take part
									// in the final gate.
									ah.postDataFromDataBaseAcorrdingToWhere("PostSale", salesColumns, "tbSales", DbH, "SalesVisit", VisitId);

									String[] dismissSalesColumns = {"DismissSalesId", "DismissSalesVisit", "DismissSalesProduct", "DismissSalesReasonId"};
									boolean posted_dissales = ah.postDataFromDataBaseAcorrdingToWhere("PostDismissSale", dismissSalesColumns, "tbDismissSales", DbH, "DismissSalesVisit", VisitId);

									String[] visibilityColumns = {"VisibilityId", "VisibilityVisit", "VisibilityProduct", "VisibilityIn", "VisibilityOut"};
									boolean posted_vis = ah.postDataFromDataBaseAcorrdingToWhere("PostVisibility", visibilityColumns, "tbVisibility", DbH, "VisibilityVisit", VisitId);


									// Joins new POS materials to this visit by outlet. Indexes 0–5
									// are read as the tbNewPOSMaterial columns, which are taken to
									// come first in the join's select *.
									Cursor cursor2 = DbH.RowQuery("select * from tbNewPOSMaterial ,tbvisit where NewOutletPOSMaterialOutlet = VisitOutlet and VisitId='" + VisitId + "';");
									if (cursor2.getCount() > 0)
										do {
											String NewOutletPOSMaterialId = cursor2.getString(0);
											String NewOutletPOSMaterialOutlet = cursor2.getString(1);
											String NewOutletPOSMaterialPOSMaterial = cursor2.getString(2);
											String NewOutletPOSMaterialCount = cursor2.getString(3);
											String NewOutletPOSMaterialDate = cursor2.getString(4);
											String NewOutletPOSMaterialDriver = cursor2.getString(5);

											String[] posMaterialColumns = {"NewOutletPOSMaterialId", "NewOutletPOSMaterialOutlet", "NewOutletPOSMaterialPOSMaterial", "NewOutletPOSMaterialCount", "NewOutletPOSMaterialDate", "NewOutletPOSMaterialDriver"};
											String[] posMaterialValues = {NewOutletPOSMaterialId, NewOutletPOSMaterialOutlet, NewOutletPOSMaterialPOSMaterial, NewOutletPOSMaterialCount, NewOutletPOSMaterialDate, NewOutletPOSMaterialDriver};

											if (ah.postData("PostNewPOSMaterial", posMaterialColumns, posMaterialValues))
												DbH.DeleteQuery("tbNewPOSMaterial", "NewOutletPOSMaterialId='" + NewOutletPOSMaterialId + "'");
										} while (cursor2.moveToNext());
									cursor2.close();
									boolean posted_npm;
									// Re-queries after the attempts; posted_npm is true only when
									// no matching rows remain, meaning every post succeeded and
									// was deleted.
									Cursor cursor3 = DbH.RowQuery("select * from tbNewPOSMaterial ,tbvisit where NewOutletPOSMaterialOutlet = VisitOutlet and VisitId='" + VisitId + "';");
									posted_npm = cursor3.getCount() == 0;
									cursor3.close();

									// Defaults to true so that a visit with no POS images is not
									// held back.
									boolean posted_pos_image = true;

									Cursor cursor4 = DbH.RowQuery("select * from tbPOSImage where VisitId='" + VisitId + "';");
									if (cursor4.getCount() > 0) {
										do {
											String POSImageId = cursor4.getString(0);
											String OutletId = cursor4.getString(1);
											String POSId = cursor4.getString(2);
											String POSImagePath = cursor4.getString(3);
											String VisitIdOfImage = cursor4.getString(4);
											String ImageBase64 = Base64.encodeToString(cursor4.getBlob(5), Base64.DEFAULT);


											String[] posImageColumns = {"POSImageId", "OutletId", "POSId", "POSImagePath", "VisitId", "ImageBase64"};
											String[] posImageValues = {POSImageId, OutletId, POSId, POSImagePath, VisitIdOfImage, ImageBase64};

											if (ah.postData("PostPOSImage", posImageColumns, posImageValues))
												DbH.DeleteQueryWithArg("tbPOSImage", "POSImageId=?", new String[]{POSImageId});
										} while (cursor4.moveToNext());
										// Recounts after the upload attempts; any image left
										// undeleted keeps the visit from being posted.
										Cursor cursor5 = DbH.RowQuery("select * from tbPOSImage where VisitId='" + VisitId + "';");
										posted_pos_image = cursor5.getCount() == 0;
										cursor5.close();
									}

									// The visit is posted only when every tracked child upload
									// succeeded. If not, the same visit stays in tbVisitPush and
									// is retried on the next pass.
									if (posted_npm && posted_pos_image && posted_dissales && posted_sto && posted_posvis && posted_vis && posted_del) {
										if (ah.postData("postOutletVisit", columns, values))
											DbH.DeleteQuery("tbVisitPush", columns[0] + "=" + values[0]);
									}
									cursor.close();
								}
							}
						} catch (Exception e) {
							// Any exception ends the current pass with a log entry; the loop then
							// carries on and the next online pass starts with its 10-second sleep.
							Log.e("LoginActivity", "SendingThread", e);
						}
					} else
							try {
								// While offline, the thread only sleeps and then checks the
								// connection again.
								Thread.sleep(10000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
				}
			}
		});
		// The check and the set both run on the main thread, so repeated onCreate calls in one
		// process start the thread only once.
		if (!sendingStarted) {
			sendingStarted = true;
			sendingThread.start();
		}
	}

	/**
	 * An empty body makes the back button do nothing here, so the close button with an admin login
	 * is the way out of this screen.
	 */
	@Override
	public void onBackPressed() {}
}
