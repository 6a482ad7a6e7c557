/*
 * Runs a Cordova web app from the bundled assets and exposes a JavaScript bridge that reads the
 * device address book. onCreate loads the page, registers the bridge under the name "JSInterface",
 * then sizes the web view's starting zoom to the screen height. The bridge returns Skype-labelled
 * contacts as a JSON object and gives a one-line text summary for a contact id.
 */
package it.zalvavo.Eldy;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;

import org.apache.cordova.DroidGap;
import org.json.JSONException;
import org.json.JSONObject;

public class Eldy extends DroidGap
{
	/**
	 * Reference page size in pixels; the height is the divisor for the initial zoom.
	 */
	protected float ORIG_APP_W = 1280;
	protected float ORIG_APP_H = 740;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		super.setIntegerProperty("splashscreen", R.drawable.splash);
			
        // The second argument is a timeout of 10 * 1000 milliseconds.
        super.loadUrl("file:///android_asset/www/index.html", 10 * 1000);
        
		JavaScriptInterface jsInterface = new JavaScriptInterface(this);
        appView.getSettings().setJavaScriptEnabled(true);
        appView.addJavascriptInterface(jsInterface, "JSInterface");  
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    int deviceW = display.getWidth();
	    int deviceH = display.getHeight();
	    
	    // Scale the page so that the original app height fills the screen height
	    double devScale = (deviceH / ORIG_APP_H) * 100 ;
	    // Rounds up, so 108.1 becomes 109 and the page never starts smaller than the screen
	    // height.
	    devScale = Math.ceil(devScale);
		
		appView.getSettings().setSupportZoom(true);
		appView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		appView.getSettings().setBuiltInZoomControls(true);
		appView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);	   
		// The value is a percentage, so 109 starts the page at 109 percent.
		appView.setInitialScale( ((int)devScale) );
    }
	
	private class JavaScriptInterface 
	{
	    private Activity activity;
	    public JavaScriptInterface(Activity activity)
		{
	    	this.activity = activity;
		}
		
		/**
		 * Finds data rows whose DATA3 contains "skype" and orders them by display name, ignoring
		 * case. Results go under the keys item_0, item_1 and so on, plus "total", which holds the
		 * count as a string.
		 */
		public JSONObject getSkypeContacts()
		{
			String where = ContactsContract.Data.DATA3 + " LIKE ? ";
			String sortOrder = "UPPER("+ContactsContract.Data.DISPLAY_NAME+") ASC";
			String[] whereParameters = new String[] {"%skype%"};
			Cursor phones = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {  ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.DATA1, ContactsContract.Data.CONTACT_PRESENCE}, where, whereParameters, sortOrder);
			JSONObject row = null;
	        JSONObject contacts = new JSONObject();
	        int numero		= 0;
			String control = "";
			// Skip consecutive rows with the same account name
			while( phones.moveToNext() ) 
	        {
	        	row = new JSONObject();
	        	// Only a row whose DATA1 matches the row just kept is dropped, so duplicates
	        	// separated by other rows stay in. For example, rows with usernames x, x, y give
	        	// item_0 and item_1 with total "2".
	        	if( !phones.getString( phones.getColumnIndex( ContactsContract.Data.DATA1 ) ).equals(control) ){
	        		
		        	try 
		        	{
		        		row.put("display_name", phones.getString( phones.getColumnIndex( ContactsContract.Data.DISPLAY_NAME ) ) );	        		
		        		row.put("username", phones.getString( phones.getColumnIndex( ContactsContract.Data.DATA1 ) ) );
		        		row.put("presence", phones.getString( phones.getColumnIndex( ContactsContract.Data.CONTACT_PRESENCE ) ) );
		        		
		        		contacts.put("item_"+numero, row);
		        		
					} 
		        	catch (JSONException e) {/* ignore */}
		        	
					// The counter rises even if a put failed, so "total" counts the rows that
					// passed the filter.
					numero++;
	        		control = phones.getString( phones.getColumnIndex( ContactsContract.Data.DATA1 ) );
	        	}
			}	        
			try
        	{
        		contacts.put("total", String.valueOf(numero));
			} 
        	catch (JSONException e) {/* ignore */}
			phones.close();
			return contacts;
		}
		
		/**
		 * Each data row of the contact overwrites the text, so only the last row's values are
		 * returned. If there are no rows, the result is an empty string.
		 */
		public String find_contact(String contact_id)
		{
			String info = "";
			String where = ContactsContract.Data.CONTACT_ID+" = ? ";
			
			String[] whereParameters = new String[] {String.valueOf(contact_id)};
			
			Cursor phones = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, where, whereParameters, null);
			
			// Only the last data row of the contact is returned
			while ( phones.moveToNext() ) 
	        {	        	
	        		info = "IM="+phones.getString(phones.getColumnIndex(ContactsContract.Data.DATA1));
	        		
	        		info += " NAME="+phones.getString(phones.getColumnIndex(ContactsContract.Data.DATA1));

	        		info += " LABEL="+phones.getString(phones.getColumnIndex(ContactsContract.Data.DATA3));
	        		
	        		info += " TYPE="+phones.getString(phones.getColumnIndex(ContactsContract.Data.DATA2));
	        		
	        		info += " ID="+phones.getString(phones.getColumnIndex(ContactsContract.Data.CONTACT_ID));
	        			        		
	        		info += " SOURCE_ID="+phones.getString(phones.getColumnIndex(ContactsContract.RawContacts.SOURCE_ID));
	        		
	        		info += " DISPLAYNAME="+phones.getString(phones.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
			}

			phones.close();
			return info;
		}
	}
}
