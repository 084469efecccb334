/*
 * Opens a system chooser listing each app that handles geo: view intents, each given a link to the
 * location. Baidu and AutoNavi packages get their own URI schemes, and the rest get a standard
 * geo: URI with a label. One intent is the chooser's main target and the others go into
 * EXTRA_INITIAL_INTENTS. A toast appears when no app handles geo: links.
 */
package com.android.mileslife.xutil;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.Toast;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class MapHelper
{
  public static void dialogMapApps(final Context context, double lat, double lon, String locAddress, String locName)
  {
    final PackageManager packageManager = context.getPackageManager();
    // The dummy geo:0,0 URI serves only to find which activities handle map links.
    List<ResolveInfo> appsForGE0 = packageManager.queryIntentActivities(
        new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0")),
        PackageManager.GET_RESOLVED_FILTER);

    List<Intent> intents = new ArrayList<>();
    Intent defaultIntent = null;
    for (int i = 0; i < appsForGE0.size(); i++)
    {
      ResolveInfo info = appsForGE0.get(i);
      String packageName = info.activityInfo.packageName;

      if (packageName.startsWith("com.baidu"))
      {
        String latString = lat + "";
        String lonString = lon + "";
        // Baidu is told the coordinate system from App.isChina: gcj02 inside China, wgs84
        // otherwise.
        String coordType = App.isChina ? "gcj02" : "wgs84";

        Intent intent = new Intent(
            Intent.ACTION_VIEW,
            Uri.parse(String.format("baidumap://map/marker?location=%s,%s&src=mileslife&coord_type=" + coordType +"&title=%s", latString, lonString, locName))
        );
        // Pinning the component makes the chooser entry launch exactly this activity.
        intent.setComponent(new ComponentName(packageName, info.activityInfo.name));

        // LabeledIntent carries the app's own label and icon for the chooser row.
        intent = new LabeledIntent(intent, packageName, info.loadLabel(packageManager), info.icon);
        // A Baidu app becomes the default target. If several packages match, the last one found
        // wins.
        defaultIntent = intent;
        intents.add(intent);
      }
      else if (packageName.startsWith("com.autonavi.minimap"))
      {
        String latString = lat + "";
        String lonString = lon + "";

        final String url = String.format(
            "androidamap://viewMap?sourceApplication=mileslife&poiname=%s&lat=%s&lon=%s&dev=0",
            locName, latString, lonString);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setComponent(new ComponentName(packageName, info.activityInfo.name));

        intent = new LabeledIntent(intent, packageName, info.loadLabel(packageManager), info.icon);
        intents.add(intent);
      }
      else
      {
        Intent intent = new Intent(
            Intent.ACTION_VIEW,
            Uri.parse(String.format("geo:%s,%s?q=%s,%s(%s)", "" + lat, "" + lon, "" + lat, "" + lon, locAddress))
        );

        intent.setComponent(new ComponentName(packageName, info.activityInfo.name));
        intent = new LabeledIntent(intent, packageName, info.loadLabel(packageManager), info.icon);
        intents.add(intent);
      }
    }

    // The intents list has one entry per resolved app, so checking either size works.
    if (appsForGE0.size() == 0)
      Toast.makeText(context, R.string.map_app_not_found, Toast.LENGTH_SHORT).show();
    else
    {
      // Without Baidu, the last intent found becomes the main target.
      if (defaultIntent == null) defaultIntent = intents.get(intents.size() - 1);

      final Intent theDefaultIntent = defaultIntent;
      Iterable<Intent> otherIntents = Iterables.filter(intents, new Predicate<Intent>() {
        @Override
        public boolean apply(@Nullable Intent input)
        {
          // The default intent object is left out so it is not listed twice in the chooser.
          return input != null && !input.equals(theDefaultIntent);
        }
      });

      // Every element is a LabeledIntent, so the raw cast to a LabeledIntent array holds.
      Intent chooser = Intent.createChooser(defaultIntent, context.getString(R.string.choose_map_app))
          .putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) Iterables.toArray((Iterable) otherIntents, LabeledIntent.class));

      context.startActivity(chooser);
    }
  }
}
