/*
 * Builds a payment request for the upacp channel from a fixed price string and posts it as JSON on
 * a background thread to a charge endpoint. The returned charge text then goes to
 * Pingpp.createPayment on the UI thread. unionPay is the entry point, and because the constructor
 * is private, tasks are only created there. doInBackground returns null when posting throws or the
 * server answers anything but 200, and onPostExecute then only logs and stops.
 */
package com.android.mileslife.view.activity.test;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.pingplusplus.android.Pingpp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

public class PaymentTask extends AsyncTask< PaymentRequest, Void, String > {

    /**
     * Activity handed to Pingpp.createPayment once the charge text arrives.
     */
    Activity context;

    public static void unionPay( Activity activity ) {

        String input = "1210";
        // Character class of the China-locale currency symbol, comma, whitespace and dot, so a
        // formatted price reduces to bare digits; "12.10" would become "1210". The fixed "1210"
        // contains none of these, stays as is, and gives a price of 1210.
        String regex = String.format( "[%s, \\s.]", NumberFormat.getCurrencyInstance( Locale.CHINA )
                .getCurrency().getSymbol( Locale.CHINA ) );
        input = input.replaceAll( regex, "" );
        // BigDecimal throws on anything non-numeric left after stripping, and Integer.valueOf
        // throws if the digits exceed the int range.
        int price = Integer.valueOf( new BigDecimal( input ).toString() );

        new PaymentTask( activity ).execute( new PaymentRequest(
                "upacp", price ) );
    }

    private PaymentTask( Activity context ) {
        this.context = context;
    }

    @Override
    protected void onPreExecute( ) {

    }

    @Override
    protected String doInBackground( PaymentRequest... params ) {

        // Only the first request is used; any further arguments to execute are ignored.
        PaymentRequest pr = params[ 0 ];
        String data = null;
        try {

            JSONObject json = new JSONObject();

            json.put( "channel", pr.channel );
            json.put( "amount", pr.amount );
            json.put( "livemode", pr.livemode );
            data = postJson( "https://203.0.113.10/demo/charge", json.toString() );
        } catch ( Exception e ) {
            // The error is only printed and data stays null, so onPostExecute logs and skips the
            // payment.
            e.printStackTrace();
        }
        return data;
    }

    private static String postJson( String url, String json ) throws IOException {

        URL urls = new URL( url );

        HttpURLConnection connection = ( HttpURLConnection ) urls.openConnection();
        // Connecting and reading each give up after 8 seconds, which surfaces as an IOException
        // caught in doInBackground.
        connection.setConnectTimeout( 8000 );
        connection.setReadTimeout( 8000 );
        connection.setRequestMethod( "POST" );
        connection.setRequestProperty( "Content-Type", "application/json" );
        connection.setDoOutput( true );
        connection.setDoInput( true );

        OutputStream os = connection.getOutputStream();
        os.write( json.getBytes() );

        String data = null;
        // getResponseCode sends the written body and waits for the reply; any status other than
        // 200 returns null without reading the body.
        int status = connection.getResponseCode();
        if ( status == 200 ) {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader( connection.getInputStream(), "utf-8" ) );
            StringBuilder builder = new StringBuilder();

            String rawData;
            // Lines are joined without separators, which is enough for a single JSON charge body.
            while ( ( rawData = reader.readLine() ) != null ) {
                builder.append( rawData );
            }
            data = builder.toString();
        }
        return data;
    }

    @Override
    protected void onPostExecute( String charge ) {

        if ( charge == null ) {
            Log.d( "charge", "URL无法获取charge" );
            return;
        }

        Log.d( "charge", charge );
        Pingpp.createPayment( context, charge );
    }
}
