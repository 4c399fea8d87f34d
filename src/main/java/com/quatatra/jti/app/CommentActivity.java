/*
 * Screen where a logged-in driver writes free-text comments, each saved as a row in tbComment,
 * with buttons that open the new-outlet and camera screens. After a save the text field is cleared
 * so that another comment can be typed on the same screen. The back key is ignored, so the close
 * button is how this screen ends, and it reports RESULT_OK.
 */
package com.quatatra.jti.app;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quatatra.jti.app.Handler.DbHandler;

public class CommentActivity extends MainActivity
{
    EditText comment_edittext;

    /**
     * The empty override swallows the back key.
     */
    @Override
    public void onBackPressed()
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment);

        comment_edittext = (EditText)findViewById(R.id.comment_edittext);

        // One handler serves the whole screen; open() is called again on each save.
        final DbHandler db = new DbHandler(getApplicationContext());

        final Button cameraback = (Button) findViewById(R.id.addcomment_button);
        cameraback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String Comment = comment_edittext.getText().toString();

                // Only the length is checked, so text made only of spaces is still saved.
                if(Comment.length()<=0)
                {
                    Toast.makeText(CommentActivity.this,"You can't send empty comment",Toast.LENGTH_LONG).show();
                    return;
                }

                // If the database fails to open, the typed text stays and no message is shown.
                if(db.open())
                {

                    ContentValues values = new ContentValues();
                    // For driver 7 the id is "D7D" plus a yyyyMMddHHmmss timestamp, so two
                    // comments from one driver within the same second get the same id.
                    values.put("CommentId", "D" + LoginActivity.Driver.DriverId + "D" + db.getDateTime("yyyyMMddHHmmss"));
                    values.put("CommentDriver", LoginActivity.Driver.DriverId);
                    values.put("CommentDate", db.getDateTime());
                    values.put("CommentDescription",Comment);
                    db.InsertQuery("tbComment", values);

                    comment_edittext.setText("");
                    Log.w("CommentActivity:date",db.getDateTime());
                }
            }
        });

        // Started with request code 0; this class does not handle the returned result.
        final Button newoutletbutton = (Button) findViewById(R.id.newoutlet_button);
        newoutletbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(),NewOutletActivity.class);
                startActivityForResult(i, 0);
            }
        });

        final Button camerabutton = (Button) findViewById(R.id.camera_button);
        camerabutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), CameraActivity.class);
                startActivityForResult(i, 0);
            }
        });

        final Button closebutton = (Button) findViewById(R.id.close_button);
        closebutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The intent carries no extras; it only pairs with RESULT_OK for the caller.
                Intent data = new Intent();
                setResult(RESULT_OK,data);
                finish();
            }
        });

    }
}
