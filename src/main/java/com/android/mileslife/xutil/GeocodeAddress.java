/*
 * Turns a coordinate into a readable address and hands it to a Callback on the main thread.
 * getDefaultInstance keeps one shared instance and rebuilds it when the language changes.
 * addressName cancels the previous chain, pushes the coordinate into the shared BehaviorSubject,
 * and subscribes a new chain. After a 400 ms pause, that chain tries the platform Geocoder and
 * falls back to the Google Geocoding web service, whose JSON it parses. A string or null goes to
 * success, and any exception thrown inside the chain goes to failure.
 */
package com.android.mileslife.xutil;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.android.mileslife.model.entity.MutableLatLng;
import com.android.mileslife.xutil.constant.S;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

public class GeocodeAddress
{
  /**
   * The query already has one parameter, so language and latlng are later appended with '&'.
   */
  private String baseUrl = "https://maps.googleapis.com/maps/api/geocode/json?key=YOUR_GOOGLE_MAPS_API_KEY";

  private final Geocoder geocoder;
  /**
   * A BehaviorSubject replays its latest value to each new subscriber, so a chain built after
   * onNext still receives that coordinate.
   */
  private final BehaviorSubject<MutableLatLng> subject;
  private Subscription subscription;
  private final String lang;

  public interface Callback
  {
    void success(String address);

    void failure(Throwable e);
  }

  private static GeocodeAddress defaultInstance;

  /**
   * Once an instance exists, lang must be non-null, because lang.equals is called on it. Any
   * change of language replaces the shared instance.
   */
  public static synchronized GeocodeAddress getDefaultInstance(Context context, String lang)
  {
    if (defaultInstance == null)
      defaultInstance = new GeocodeAddress(context, lang);
    else if (!lang.equals(defaultInstance.lang))
      defaultInstance = new GeocodeAddress(context, lang);

    return defaultInstance;
  }

  private GeocodeAddress(Context context, String lang)
  {
    // Any lang other than "en" gives the Geocoder a Chinese locale, while the raw lang is kept and
    // sent as-is to the web service.
    String language = "en".equals(lang) ? "en" : "zh";
    geocoder = new Geocoder(context, new Locale(language));
    subject = BehaviorSubject.create();
    this.lang = lang;
  }

  public void addressName(final MutableLatLng latLng, final Callback callback)
  {
    /* If there are unfinished geocode tasks, cancel it. */
    if (subscription != null && !subscription.isUnsubscribed()) subscription.unsubscribe();

    // The value is pushed before subscribing, and the subject's replay delivers it to the chain
    // built below.
    subject.onNext(latLng);

    // Debounce waits 400 ms without a newer value. Because each call cancels the previous chain
    // first, a call within 400 ms of the last one drops the earlier request.
    subscription = subject.asObservable()
        .debounce(400, TimeUnit.MILLISECONDS)
        .switchMap(new Func1<MutableLatLng, Observable<MutableLatLng>>()
        {
          @Override
          public Observable<MutableLatLng> call(MutableLatLng latLng)
          {
            Log.d("fff", "switchMap --> call thread name: " + Thread.currentThread().getName());
            return Observable.just(latLng);
          }
        })
        .subscribeOn(Schedulers.io())
        .map(new Func1<MutableLatLng, String>() {
          @Override
          public String call(MutableLatLng point)
          {
            // This runs off the main thread, which the blocking Geocoder and HTTP calls below
            // need.
            Log.d("fff", "map --> call thread name: " + Thread.currentThread().getName());

            // If no platform geocoder exists, isDone is false and only the web service is used.
            boolean isDone = Geocoder.isPresent();
            if (isDone)
            {
              try
              {
                // Asks for at most one address for the coordinate.
                List<Address> addressList = geocoder.getFromLocation(latLng.getLatitude(), latLng.getLongitude(), 1);
                if (addressList == null || addressList.isEmpty())
                  isDone = false;
                else
                {
                  // The index is -1 when there are no address lines. Then neither branch returns,
                  // isDone stays true, the web fallback is skipped, and null is returned.
                  int idx = addressList.get(0).getMaxAddressLineIndex();
                  if (idx >= 1)
                    return addressList.get(0).getAddressLine(1);
                  else if (idx == 0)
                    return addressList.get(0).getFeatureName() != null ?
                        addressList.get(0).getFeatureName() : addressList.get(0).getAddressLine(0);
                }
              }
              catch (IOException e)
              {
                // Catch network or other I/O problems.
                e.printStackTrace();
                // An I/O failure falls through to the web service.
                isDone = false;
              }
            }

            if (!isDone)
            {
              // 构建URL
              String url = baseUrl + "&language=" + lang + "&latlng=" + latLng.js_params();

              // 创建OKHttpClient对象
              OkHttpClient client = new OkHttpClient();
              // 创建一个Request
              Request request = new Request.Builder().url(url).build();

              // 日志中不输出API key
              Log.d("ggg", "url: " + url.substring(baseUrl.length()));
              try
              {
                // This is a synchronous call that blocks this thread until the whole body is read.
                String rep = client.newCall(request).execute().body().string();
                Log.d("ggg", "rep: " + rep);

                try {
                  JSONObject obj = new JSONObject(rep);
                  JSONArray results = obj.optJSONArray("results");
                  if (results != null && results.length() > 0) {
                    obj = results.getJSONObject(0);
                    if (obj != null) {
                      // The output format follows the app-wide S.appLang, not this instance's
                      // lang.
                      boolean listPlacenames = S.appLang.startsWith("zh");
                      StringBuilder addressSB = new StringBuilder();

                      JSONArray addressComponents = obj.optJSONArray("address_components");
                      int addressComponentsLen = addressComponents.length();

                      if (listPlacenames) {
                        // Components are read last to first and joined with no separator. For
                        // example, components A, B, C give "CBA" once skipped types are dropped.
                        for (int i = addressComponentsLen - 1; i >= 0; i--) {
                          obj = addressComponents.optJSONObject(i);

                          if (obj != null && obj.has("types")) {
                            JSONArray types = obj.optJSONArray("types");
                            if (types != null && types.length() > 0) {
                              String typeOfVal = types.optString(0);
                              // A JSON null can come out as the text "null", which is why that
                              // text is skipped below.
                              String longName = obj.optString("long_name", ""); // "" - 可以用于空值 "null"
                              Log.d("ggg", "val: " + longName);

                              // Only the first type of each component is checked.
                              if ("country".equals(typeOfVal)) continue;
                              if ("postal_code".equals(typeOfVal)) continue;

                              if ("null".equals(longName) || "Unnamed Road".equals(longName)) {
                                continue;
                              }

                              addressSB.append(longName);
                            }
                          }
                        }
                      } else {
                        addressSB.append(obj.optString("formatted_address"));
                        Log.d("ggg", "addressSB: " + addressSB.toString());
                      }

                      // The result can be an empty string if every component was skipped.
                      return addressSB.toString();
                    }
                  }
                } catch (Exception ex) {
                  // Any parse failure, including a missing address_components array, is rethrown
                  // and ends up in the subscriber's onError.
                  ex.printStackTrace();
                  throw new RuntimeException(ex);
                }

              }
              catch (IOException e)
              {
                e.printStackTrace();
                throw new RuntimeException(e);
              }
            }

            // Null is reached when the web response has no results, or when the Geocoder gave no
            // address lines.
            return null;
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<String>() {
          @Override
          public void onCompleted()
          {
            unsubscribe();
          }

          @Override
          public void onError(Throwable e)
          {
            e.printStackTrace();
            // An error ends this chain, and the next addressName call builds a fresh one.
            callback.failure(e);
          }

          @Override
          public void onNext(String address)
          {
            Log.d("fff", "onNext thread name: " + Thread.currentThread().getName());
            callback.success(address);
          }
        });
  }
}
