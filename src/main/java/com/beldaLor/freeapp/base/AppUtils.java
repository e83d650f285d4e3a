/*
 * Shared helpers for screens: a network check, prebuilt alert dialogs, intents that open links,
 * the store page or wifi settings, keyboard show and hide, fragment swaps, and two stores for
 * key-value data. The string and boolean helpers use the private preferences file
 * shared_save_data, while the config helpers keep a JSON map in config.txt under external storage,
 * read in full and rewritten on every set. The shown callers reach these through getInstance, and
 * the class has no instance fields, so any instance behaves the same. bindItemView joins the
 * pieces, routing an ad's clicks to openLink or openPlayStore.
 */
package com.beldaLor.freeapp.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.beldaLor.freeapp.R;
import com.beldaLor.freeapp.model.AdConfig;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;

public class AppUtils {
    private static AppUtils me;

    /**
     * Returns me when it is set, and otherwise a new AppUtils that is not stored; since no method
     * reads instance state, either result works the same.
     */
    public static AppUtils getInstance(){
        if (AppUtils.me != null){
            return AppUtils.me;
        }

        return new AppUtils();
    }

    /**
     * Kiem tra xem co internet ko?
     */
    @SuppressLint("MissingPermission")
    public boolean isNetworkAvailable(final Context context) {

        final ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo active = connectivityMgr.getActiveNetworkInfo();

        // True only when an active network exists and is connected or connecting, and then wifi or
        // mobile is too; for example an active network of another type with neither wifi nor
        // mobile up gives false.
        if(active != null && active.isConnectedOrConnecting()) {

            final NetworkInfo wifi = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            final NetworkInfo mobile = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // && binds tighter than ||, so this reads as (mobile up) or (wifi up), each with its
            // own null check.
            if(mobile != null && mobile.isConnectedOrConnecting() || wifi != null && wifi.isConnectedOrConnecting()) {

                return true;

            }else {

                return false;

            }

        }else {

            return false;

        }
    }


    public void showMessageDialog(Context context, String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // Not cancelable, so back and outside taps do nothing; only Ok closes it.
        builder.setCancelable(false);

        builder.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    /**
     * Returns the builder unshown, so the caller calls show(); Yes opens the wifi settings screen
     * through the passed context and No only closes the dialog.
     */
    public androidx.appcompat.app.AlertDialog.Builder createNoInternetDialog(Context context) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(R.string.no_internet);
        builder.setMessage(R.string.are_you_want_to_connect_to_internet);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                final Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                context.startActivity(wifiIntent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
            }
        });

        return builder;
    }

    public void openLink(Activity activity, String url){

        // Any URL containing that word goes through openFacebook, passing the activity as both its
        // context and activity; everything else is a plain view intent.
        if(url.contains("facebook")){
            openFacebook(activity, url, activity);
        } else {
            Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent1);
        }
    }

    public void toggleKeyboard(Activity act, boolean hide) {
        InputMethodManager imm = (InputMethodManager) act
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = act.getCurrentFocus();

        // If no view currently has focus, create a new one, just so we can grab a window token from it
        if (focusedView == null) {
            focusedView = new View(act);
        }

        if (hide) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        } else {
            // toggleSoftInput flips the current state rather than only showing, so calling this
            // with hide false while the keyboard is up closes it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }


    public void toggleKeyboard(View view, boolean hide) {
        final InputMethodManager imm =
                (InputMethodManager) view.getContext()
                        .getSystemService(
                                Context.INPUT_METHOD_SERVICE);

        if (hide) {
            // This overload hides with HIDE_NOT_ALWAYS and shows with SHOW_IMPLICIT, both on the
            // given view rather than the focused one.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void openPlayStore(Activity activity, String packageName) {
        // The market: scheme needs an installed store app; when no activity handles it,
        // ActivityNotFoundException sends the same package to the web store page instead.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    public void openFacebook(Context context, String url, Activity activity) {

        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);

        try {
            // Reads the installed version code of that package; a missing package throws
            // NameNotFoundException and falls to the plain URL.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) {
                String newUrl = "fb://facewebmodal/f?href=" + url;
                intent.setData(Uri.parse(newUrl));
            } else {
                intent.setData(Uri.parse(url));
            }
        } catch (PackageManager.NameNotFoundException e) {
            intent.setData(Uri.parse(url));
        }

        activity.startActivity(intent);
    }

    /**
     * Writes into the private preferences file shared_save_data; apply() updates memory at once
     * and writes to disk in the background, so a following getString sees the value.
     */
    public void saveString(Activity activity, String key, String data){
        SharedPreferences sharedPref = activity.getSharedPreferences("shared_save_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, data);
        editor.apply();
    }


    /**
     * Reads the same file as the Context overload. Only the receiver type differs.
     */
    public String getString(Activity activity, String key, String defaultValue){
        SharedPreferences sharedPref = activity.getSharedPreferences("shared_save_data", Context.MODE_PRIVATE);
        String data = sharedPref.getString(key, defaultValue);

        return data;
    }

    /**
     * Same file and behaviour as the Activity overload, for callers holding only a Context.
     */
    public void saveString(Context context, String key, String data){
        SharedPreferences sharedPref = context.getSharedPreferences("shared_save_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, data);
        editor.apply();
    }
    /**
     * Returns defaultValue only when the key is absent; a stored empty string comes back as is.
     * AdUtils reads its ad switch through this.
     */
    public String getString(Context context, String key, String defaultValue){
        SharedPreferences sharedPref = context.getSharedPreferences("shared_save_data", Context.MODE_PRIVATE);
        String data = sharedPref.getString(key, defaultValue);

        return data;
    }



    /**
     * Booleans share the shared_save_data file with the strings, so a key stored as a string and
     * read with getBoolean throws ClassCastException.
     */
    public void saveBoolean(Activity activity, String key, boolean bolean){
        SharedPreferences sharedPref = activity.getSharedPreferences("shared_save_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, bolean);
        editor.apply();
    }

    public boolean getBoolean(Activity activity, String key, boolean defaultValue){
        SharedPreferences sharedPref = activity.getSharedPreferences("shared_save_data", Context.MODE_PRIVATE);
        boolean data = sharedPref.getBoolean(key, defaultValue);

        return data;
    }

    public void replaceFragment(FragmentManager fragmentManager, Fragment fragment, int fragmentLayoutId){
        // The fragment's class name serves as both tag and back stack entry name, so replacing
        // with two fragments of one class leaves two entries with the same name.
        String backStateName =  fragment.getClass().getName();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(fragmentLayoutId, fragment, backStateName);
        ft.addToBackStack(backStateName);
        // commit() runs asynchronously and throws IllegalStateException if called after the
        // activity has saved its state.
        ft.commit();
    }

    public String removeQuotes(String name){
        String newName;
        // Each double quote, then each single quote, becomes a space, so the length is kept: It's
        // "ok" turns into It s  ok  with a space at each quote.
        newName = name.replaceAll("\"", " ");
        newName = newName.replaceAll("'", " ");
        return newName;
    }

    /**
     * Unlike showDialogWithListener, both buttons take caller listeners; the dialog is not
     * cancelable, so a button is the only way to close it.
     */
    public void showYesNoDialog(Context context, String title, String message,
                          OnClickListener positiveListener, OnClickListener negativeListener){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setNegativeButton(
                "No",
                negativeListener);
        builder.setPositiveButton(
                "Ok",
                positiveListener);

        builder.show();
    }

    /**
     * Same as showYesNoDialog but with caller-chosen button labels; the negative listener comes
     * before the positive one in the parameters.
     */
    public void showTwoButtonDialog(Context context, String title, String message,
                                OnClickListener negativeListener, OnClickListener positiveListener,
                                    String  negativeButtonText, String positiveButtonText){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setNegativeButton(
                negativeButtonText,
                negativeListener);
        builder.setPositiveButton(
                positiveButtonText,
                positiveListener);

        builder.show();
    }

    public void showOkDialog(Context context, String title, String message,
                              OnClickListener listener){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", listener);
        builder.show();
    }

    /**
     * Ok runs the given listener, while No only dismisses.
     */
    public void showDialogWithListener(Context context, String title, String message,
                                       OnClickListener listener){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setPositiveButton(
                "Ok",
                listener);

        builder.setNegativeButton(
                "No",
                new OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }
        );

        builder.show();
    }
    
    /**
     * Both buttons finish the given activity after closing the dialog, so the screen never stays
     * open past this prompt; Yes first opens wifi settings through context.
     */
    public androidx.appcompat.app.AlertDialog.Builder createNoInternetDialogFinish(Context context, Activity thisActiviy) {
        final Activity mActivity = thisActiviy;
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(R.string.no_internet);
        builder.setMessage(R.string.are_you_want_to_connect_to_internet);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                final Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                context.startActivity(wifiIntent);
                dialog.dismiss();
                mActivity.finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
                mActivity.finish();
            }
        });

        return builder;
    }

    /**
     * Read, change, write: the whole map is loaded from config.txt, one key set, and the whole
     * JSON rewritten. readFile runs first and creates the parent folders that writeFile relies on.
     */
    public void setConfigValue(String key, String value){
        //Get data to map
        Type type = new TypeToken<LinkedHashTreeMap<String, String>>(){}.getType();
        String data = this.readFile(Constants.ANIME_FOLDER + "config.txt");
        LinkedHashTreeMap<String, String> dataMap = new Gson().fromJson(data, type);
        // An empty file parses to null in Gson, so the first write starts from a new map.
        if(dataMap == null)
            dataMap = new LinkedHashTreeMap<String, String>();
        dataMap.put(key, value);
        String json = new Gson().toJson(dataMap, type);
        writeFile(Constants.ANIME_FOLDER + "config.txt", json);
    }

    public String getConfigValue(String key, String defaultValue){

        Type type = new TypeToken<LinkedHashTreeMap<String,String>>(){}.getType();
        String data = this.readFile(Constants.ANIME_FOLDER + "config.txt");
        LinkedHashTreeMap<String,String> dataMap = new Gson().fromJson(data, type);

        // A missing key and a stored empty string both fall to defaultValue; for example after
        // setConfigValue(k, "") this returns defaultValue.
        String value = "";
        if(dataMap != null && dataMap.get(key) != null){
            value = dataMap.get(key);
        }

        if(value.length() > 0){
            return value;
        } else {
            return defaultValue;
        }
    }

    private void writeFile(String relativePath, String result) {
        try {
            // The relative path is appended straight to the external storage root, so it has to
            // begin with a separator to land inside it.
            File myFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + relativePath);
            if (!myFile.exists())
                myFile.createNewFile();
            // FileOutputStream without append truncates, so the file holds only the new text;
            // failures are printed and the write is dropped.
            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.append(result);
            myOutWriter.close();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String readFile(String relativePath) {
        File myFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + relativePath);
        // Creates the parent folders and, below, an empty file, so a first read returns an empty
        // string rather than failing.
        myFile.getParentFile().mkdirs();

        StringBuilder text = new StringBuilder();

        try {
            if (!myFile.exists())
                myFile.createNewFile();
            BufferedReader br = new BufferedReader(new FileReader(myFile));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                // A newline follows every line, including the last, so a file with lines a and b
                // reads back as a and b each followed by a newline.
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
            // On an IO error the text read so far is returned, possibly empty.
            e.printStackTrace();
        }

        return text.toString();
    }

    // hiển thị quảng cáo: mở link hoặc trang Play Store khi bấm
    public void bindItemView(final AdConfig ad, RelativeLayout layout, ImageView imageView, TextView titleView,
                       TextView descriptionView, Button button, final Activity activity) {
        layout.setVisibility(View.VISIBLE);
        ImageLoader.getInstance(activity).showImage(ad.imageUrl, imageView);
        titleView.setText(ad.title);
        descriptionView.setText(ad.description);
        // Only link ads get the see_more label; other types keep whatever text the button already
        // has.
        if (ad.type.equals("link")) {
            button.setText(activity.getResources().getString(R.string.see_more));
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For link ads ad.link is a URL; for any other type it is passed to openPlayStore
                // as a package name.
                if (ad.type.equals("link")) {
                    AppUtils.getInstance().openLink(activity, ad.link);
                } else {
                    AppUtils.getInstance().openPlayStore(activity, ad.link);
                }
            }
        });
        // The whole layout reacts to taps exactly like the button.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ad.type.equals("link")) {
                    AppUtils.getInstance().openLink(activity, ad.link);
                } else {
                    AppUtils.getInstance().openPlayStore(activity, ad.link);
                }
            }
        });
    }
}
