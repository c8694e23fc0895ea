/*
 * Binds each contact field from a cursor with CODE, NAME and VALUE columns to a row that shows a
 * type icon, a label and a value, and turns icon taps into phone, email or SMS intents. PH rows
 * get a call icon plus a visible right icon for SMS. ADD and MAIL rows get their own icon, with
 * the right icon hidden. The click listeners keep the cursor position from bind time and move the
 * shared cursor back to it before reading, because the list moves that same cursor while binding
 * other rows.
 */
package incidentreport;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.dravotro.v1.R;

import helperClass.CommonFunctions;

public class ContactFieldsListCursorAdapter extends CursorAdapter 
{
	/**
	 * Background color applied to both icons of every row.
	 */
	int baseColor;
	/**
	 * Request code passed with the CALL_PHONE request; the grant result returns to the hosting
	 * activity under this code.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

    public  ContactFieldsListCursorAdapter(Context context, Cursor cursor,int color) {
        // Flags 0 means no automatic requery and no content observer, so new data appears only
        // when the cursor itself is changed.
        super(context, cursor, 0);
        baseColor=color;
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    
    public View newView(Context context, Cursor cursor, ViewGroup parent) 
    {
        return LayoutInflater.from(context).inflate(R.layout.contact_details_row, parent, false);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context,final Cursor cursor) 
    {
        // Find fields to populate in inflated template
        TextView txtSubTitle = (TextView) view.findViewById(R.id.txtSubTitle);
        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        // The type code decides which icons are set here and which action the left icon takes
        // below.
        String typeCode=cursor.getString(cursor.getColumnIndexOrThrow("CODE"));
        ImageView imgLeft=(ImageView)view.findViewById(R.id.imgLeft);
        ImageView imgRight=(ImageView)view.findViewById(R.id.imgRight);
        imgLeft.setBackgroundColor(baseColor);
        imgRight.setBackgroundColor(baseColor);
        
        if(typeCode.equals("PH"))
        {
        	imgLeft.setImageResource(R.drawable.call);
        	imgRight.setVisibility(View.VISIBLE);
        }
        else if(typeCode.equals("ADD"))
        {
        	imgLeft.setImageResource(R.drawable.location);
        	imgRight.setVisibility(View.GONE);
        }
        else if(typeCode.equals("MAIL"))
        {
        	imgLeft.setImageResource(R.drawable.mail);
        	imgRight.setVisibility(View.GONE);
        }     
        // Extract properties from cursor
       
        
        txtSubTitle.setText(cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
        txtTitle.setText(cursor.getString(cursor.getColumnIndexOrThrow("VALUE")));
        
        // Captured now because by the time of a click the shared cursor may point at another row.
        final int position=cursor.getPosition();
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View imgLeft) 
            {
            	cursor.moveToPosition(position);
            	// Only PH and MAIL lead to an action; a tap on an ADD row's left icon does
            	// nothing.
            	if(cursor.getString(cursor.getColumnIndexOrThrow("CODE")).equals("PH"))
                {
                	// When the system says a rationale should be shown, the user only gets a hint
                	// and no call is placed. Otherwise a missing permission is requested, and
                	// ContactDetailsActivity calls this row once it is granted.
                	if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CALL_PHONE))
                	{
                		Toast.makeText(context, "Please allow call permission in app settings for additional functionality.",Toast.LENGTH_LONG).show();
            		}
                	else if (CommonFunctions.checkAndRequestPermissions((Activity) context, Manifest.permission.CALL_PHONE, MY_PERMISSIONS_REQUEST_CALL_PHONE))
                	{
            			// Reached only when checkAndRequestPermissions returns true; ACTION_CALL
            			// dials VALUE directly instead of opening the dialer.
            			Intent intent = new Intent(Intent.ACTION_CALL);
            			intent.setData(Uri.parse("tel:" + cursor.getString(cursor.getColumnIndexOrThrow("VALUE"))));
	        			context.startActivity(intent);
            		}
            	}
            	else if(cursor.getString(cursor.getColumnIndexOrThrow("CODE")).equals("MAIL"))
                {
	            	// VALUE becomes the single recipient with an empty subject and body, and a
	            	// chooser lets the user pick the mail app.
	            	Intent intent=new Intent(Intent.ACTION_SEND);
	                intent.setType("text/plain");
	                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { cursor.getString(cursor.getColumnIndexOrThrow("VALUE")) });
	                intent.putExtra(Intent.EXTRA_SUBJECT, "");
	                intent.putExtra(Intent.EXTRA_TEXT, "");
	                context.startActivity(Intent.createChooser(intent, "Send Email"));
                }
            }
        });
        
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) 
            {
            	// This icon is visible only on PH rows, so VALUE here is the phone number used as
            	// the SMS address.
            	cursor.moveToPosition(position);
            	Intent intent=new Intent(Intent.ACTION_VIEW);
                intent.setType("vnd.android-dir/mms-sms");
                intent.putExtra("address",cursor.getString(cursor.getColumnIndexOrThrow("VALUE")));
                intent.putExtra("sms_body","");
                context.startActivity(Intent.createChooser(intent,"SMS:"));
            }
        });
    }
}
