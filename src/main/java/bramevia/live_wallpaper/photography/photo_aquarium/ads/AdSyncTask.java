/*
 * Keeps a set of promoted-app icons and their details on external storage in step with two server
 * documents: a catalogue of all apps and a document of comma-separated app numbers for three lists
 * (exit, main and share). Once the thread starts, run calls syncAds, which reads the stored JSON
 * files, picks the image format by API level, fetches both server documents when a network is up
 * and passes everything to processServerUpdate. That method rebuilds or edits the lists in the
 * order main, share, exit through appendMissingAds, removeStaleAds or mergeAdList, and each of
 * these routes every entry through updateAd to download or refresh its icon. Changed lists are
 * written back as JSON, and each list write then reports to the AdEventListener; the change flags
 * and the three field lists are state shared across these calls.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import bramevia.live_wallpaper.photography.photo_aquarium.activity.FrontActivity;
import bramevia.live_wallpaper.photography.photo_aquarium.model.ImageInfo;
import bramevia.live_wallpaper.photography.photo_aquarium.model.Label;
import bramevia.live_wallpaper.photography.photo_aquarium.listener.AdEventListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One sync runs per start of this thread, and Thread allows start only once per instance, so each
 * new sync needs a new AdSyncTask.
 */
public class AdSyncTask extends Thread {

  /**
   * Used only by run, which passes it down to the network checks and the downloads.
   */
  Context appContext;
  /**
   * Set by syncAds before any download; updateAd and the rebuild branch append an icon key such as
   * "12.webp" to it to form the image URL.
   */
  String serverImageBaseUrl;
  /**
   * The JSON keys below are shared by the writers and the parsers, so a key renamed on one side
   * must be renamed on the other or stored files stop parsing.
   */
  String nameKey = "app_name";
  String playStoreLinkKey = "app_play_store_link";
  String iconLinkKey = "app_icon_link";
  String versionKey = "version_number";
  /**
   * Only the per-list files carry this key; writeAllAdsFile leaves it out, and parseAllAdsJson
   * never reads it.
   */
  String localIconPathKey = "local_path_for_app_icon";
  /**
   * Key inside each list object of the numbers file that holds the comma-separated app numbers, as
   * in {"main_ads":{"app_numbers":"3,5,7"}}.
   */
  String appNumbersKey = "app_numbers";
  /**
   * All stored files live in the hidden .AdStore directory on external storage; the writers create
   * the parent directory on each write.
   */
  String numbersFilePath = Environment.getExternalStorageDirectory() + "/.AdStore/appsnumbers.txt";
  String mainAdsFilePath =
      Environment.getExternalStorageDirectory() + "/.AdStore/mainAds.txt";
  String shareAdsFilePath =
      Environment.getExternalStorageDirectory() + "/.AdStore/shareAds.txt";
  String exitAdsFilePath =
      Environment.getExternalStorageDirectory() + "/.AdStore/exitAds.txt";
  /**
   * Catalogue file holding the version number and every app known to the server.
   */
  String allAdsFilePath = Environment.getExternalStorageDirectory() + "/.AdStore/allapps.txt";
  /**
   * Ends with a separator, so appending an icon key such as "9.webp" gives the icon's file path
   * directly.
   */
  String appsDirPath = Environment.getExternalStorageDirectory() + "/.AdStore/apps/";
  /**
   * Set by syncAds to ".png" or ".webp"; every server number is turned into an icon key by
   * appending it, so it must be set before any list is processed.
   */
  String imageExtension;
  /**
   * Set by processServerUpdate when a label differs and by updateAd when an entry changes; each
   * one decides whether its list file is rewritten. Nothing resets them, so they keep their value
   * for the life of the instance.
   */
  boolean mainChanged = false;
  boolean shareChanged = false;
  boolean exitChanged = false;
  boolean anyChanged = false;

  /**
   * Filled with copies of the stored lists only during the first branch of processServerUpdate, so
   * that findVersionByName reads versions from these fields rather than from the lists being
   * edited; cleared at the end of that branch.
   */
  ArrayList<ImageInfo> exitAds = new ArrayList<>(), mainAds = new ArrayList<>(), shareAds =
      new ArrayList<>();

  /**
   * Receives one ready callback per list write; no callback is made for a list that is not
   * written.
   */
  AdEventListener listener;

  /**
   * Maps the list type used throughout this class onto a callback: 0 exit, 1 main, 2 share. Any
   * other value calls nothing.
   */
  private void notifyListener(AdEventListener l, int type) {
    System.out.println("AAAA  notifyListeners="+type);
    if (type == 0) {
      l.onExitAdsReady();
    } else if (type == 1) {
      l.onMainAdsReady();
    } else if (type == 2) {
      l.onShareAdsReady();
    }
  }

  /**
   * The JSON is built and written on the calling thread, so the listener in the finally block fires
   * once the file is written. It also fires when data is null or empty, in which case the file on
   * disk is left as it was.
   */
  private void writeExitAdsFile(final ArrayList<ImageInfo> data) {
    try {
      if (data != null) {
        if (data.size() > 0) {
          new Runnable() {
            @Override public void run() {
              // Each entry stores the app name under the name key, the icon file name under the
              // icon link key, the store link and the version. parseAdsJson reads the same keys
              // back.
              JSONObject completeJson = new JSONObject();
              JSONArray adsArray = new JSONArray();
              String json = null;

              try {
                for (int i = 0; i < data.size(); i++) {
                  ImageInfo imageInfo = data.get(i);
                  JSONObject adJson = new JSONObject();
                  adJson.put(nameKey, imageInfo.getAppName());
                  adJson.put(
                      iconLinkKey,
                      imageInfo.getIconLink());
                  adJson.put(playStoreLinkKey, imageInfo.getPlayStoreLink());
                  adJson.put(localIconPathKey, imageInfo.getLocalIconPath());
                  adJson.put(versionKey, imageInfo.getVersion());
                  // Array order follows list order, and that matters because mergeAdList and
                  // removeStaleAds pair the k-th stored entry with the k-th server number on the
                  // next sync.
                  adsArray.put(i, adJson);
                }
                completeJson.put("exit_ads", adsArray);
                json = completeJson.toString();
                System.out.println("AAAA selected exit ads data="+json);
              } catch (JSONException e) {
                e.printStackTrace();
              }


              // A JSONException leaves json null, so the old file stays in place instead of being
              // replaced by a partial one.
              if (json != null) {
                FileOutputStream fOut = null;
                try {
                  File myFile = new File(exitAdsFilePath);
                  myFile.getParentFile().mkdirs();
                  // The old file is removed before a new stream opens, so an exception after this
                  // point can leave no exit file on disk until the next successful write.
                  if (myFile.exists()) {
                    myFile.delete();
                  }
                  fOut = new FileOutputStream(myFile);
                  fOut.write(json.getBytes());
                } catch (Exception e) {
                  e.printStackTrace();
                } finally {
                  if (fOut != null) {
                    try {
                      fOut.close();
                    } catch (IOException e) {
                      e.printStackTrace();
                    }
                  }
                }
              }
            }
          }.run();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      System.out.println("AAAA Exit Thread Finally");
      // Sits in the finally block, so the exit callback fires even when building the JSON or
      // writing the file failed.
      notifyListener(listener,0);
    }
  }

  /**
   * Same flow as writeExitAdsFile, under the "main_ads" key and file. The listener is notified
   * after the write and also when there is nothing to write.
   */
  private void writeMainAdsFile(final ArrayList<ImageInfo> data) {
    try {
      if (data != null) {
        if (data.size() > 0) {
          new Runnable() {
            @Override public void run() {
              JSONObject completeJson = new JSONObject();
              JSONArray adsArray = new JSONArray();
              String json = null;

              try {
                for (int i = 0; i < data.size(); i++) {
                  ImageInfo info = data.get(i);
                  JSONObject adJson = new JSONObject();
                  adJson.put(nameKey, info.getAppName());
                  adJson.put(
                      iconLinkKey,
                      info.getIconLink());
                  adJson.put(playStoreLinkKey, info.getPlayStoreLink());
                  adJson.put(localIconPathKey, info.getLocalIconPath());
                  adJson.put(versionKey, info.getVersion());
                  adsArray.put(i, adJson);
                }
                // The root key must stay "main_ads" because parseAdsJson with type 1 looks up
                // exactly that array.
                completeJson.put("main_ads", adsArray);
                json = completeJson.toString();
                System.out.println("AAAA selected Main ads data="+json);
              } catch (JSONException e) {
                e.printStackTrace();
              }


              if (json != null) {
                FileOutputStream fOut = null;
                try {
                  File myFile = new File(mainAdsFilePath);
                  myFile.getParentFile().mkdirs();
                  if (myFile.exists()) {
                    myFile.delete();
                  }
                  fOut = new FileOutputStream(myFile);
                  fOut.write(json.getBytes());
                } catch (Exception e) {
                  e.printStackTrace();
                } finally {
                  if (fOut != null) {
                    try {
                      fOut.close();
                    } catch (IOException e) {
                      e.printStackTrace();
                    }
                  }
                }
              }
            }
          }.run();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      System.out.println("AAAA Main Thread Finally");
      // Fires on the calling thread, which is this sync thread, not the UI thread.
      notifyListener(listener,1);
    }
  }

  /**
   * Same flow as writeExitAdsFile, under the "share_ads" key and file. The listener is notified
   * after the write and also when there is nothing to write.
   */
  private void writeShareAdsFile(final ArrayList<ImageInfo> data) {
    try {
      if (data != null) {
        if (data.size() > 0) {
          new Runnable() {
            @Override public void run() {
              JSONObject completeJson = new JSONObject();
              JSONArray adsArray = new JSONArray();
              String json = null;

              try {
                for (int i = 0; i < data.size(); i++) {
                  ImageInfo info = data.get(i);
                  JSONObject adJson = new JSONObject();
                  adJson.put(nameKey, info.getAppName());
                  adJson.put(
                      iconLinkKey,
                      info.getIconLink());
                  adJson.put(playStoreLinkKey, info.getPlayStoreLink());
                  adJson.put(localIconPathKey, info.getLocalIconPath());
                  adJson.put(versionKey, info.getVersion());
                  adsArray.put(i, adJson);
                }
                // The root key must stay "share_ads" because parseAdsJson reads any type other
                // than 0 and 1 from this array.
                completeJson.put("share_ads", adsArray);
                json = completeJson.toString();
                System.out.println("AAAA selected share ads data="+json);
              } catch (JSONException e) {
                e.printStackTrace();
              }


              if (json != null) {
                FileOutputStream fOut = null;
                try {
                  File myFile = new File(shareAdsFilePath);
                  myFile.getParentFile().mkdirs();
                  if (myFile.exists()) {
                    myFile.delete();
                  }
                  fOut = new FileOutputStream(myFile);
                  fOut.write(json.getBytes());
                } catch (Exception e) {
                  e.printStackTrace();
                } finally {
                  if (fOut != null) {
                    try {
                      fOut.close();
                    } catch (IOException e) {
                      e.printStackTrace();
                    }
                  }
                }
              }
            }
          }.run();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      System.out.println("AAAA Share Thread Finally");
      notifyListener(listener,2);
    }
  }

  /**
   * Only stores its arguments; nothing is read or fetched until the thread is started.
   */
  public AdSyncTask(Context applicationContext,AdEventListener listener) {
    this.appContext = applicationContext;
    this.listener = listener;
  }

  /**
   * getActiveNetworkInfo returns null when there is no default network, which is treated the same
   * as a network that is not connected.
   */
  private boolean isNetworkAvailable(Context context) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }

  /**
   * Writes the server labels in the shape parseLocalNumbers reads back,
   * {"exit_ads":{"app_numbers":...},"main_ads":{...},"share_ads":{...}}, so the next sync compares
   * against them. Nothing is written unless all three labels are non-null.
   */
  private void writeAppNumbersFile(final Label exit_label, final Label main_label,
      final Label share_label) {
    if (exit_label != null && main_label != null && share_label != null) {
      // The write runs on a separate thread that nobody waits for, so the list callbacks can fire
      // before the numbers file is on disk.
      new Thread(new Runnable() {
        @Override public void run() {
          JSONObject completeJson = new JSONObject();
          String json = null;
          try {
            JSONObject exitNumbers = new JSONObject();
            exitNumbers.put(appNumbersKey, exit_label.getLabel());
            JSONObject mainNumbers = new JSONObject();
            mainNumbers.put(appNumbersKey, main_label.getLabel());
            JSONObject shareNumbers = new JSONObject();
            shareNumbers.put(appNumbersKey, share_label.getLabel());
            completeJson.put("exit_ads", exitNumbers);
            completeJson.put("main_ads", mainNumbers);
            completeJson.put("share_ads", shareNumbers);
            json = completeJson.toString();
            System.out.println("AAAA numbers data="+json);
          } catch (JSONException e) {
            e.printStackTrace();
          }

          if (json != null) {
            FileOutputStream fOut = null;
            try {
              File myFile = new File(numbersFilePath);
              myFile.getParentFile().mkdirs();
              if (myFile.exists()) {
                myFile.delete();
              }
              fOut = new FileOutputStream(myFile);
              fOut.write(json.getBytes());
            } catch (Exception e) {
              e.printStackTrace();
            } finally {
              if (fOut != null) {
                try {
                  fOut.close();
                } catch (IOException e) {
                  e.printStackTrace();
                }
              }
            }
          }
        }
      }).start();
    }
  }

  /**
   * Stores the catalogue and its version as {"version":{"number":v},"all_ads":[...]}; the next
   * sync compares that version with the server's. Nothing is written for a null or empty list.
   */
  private void writeAllAdsFile(final int version, final ArrayList<ImageInfo> data) {
    if (data != null) {
      if (data.size() > 0) {
        new Thread(new Runnable() {
          @Override public void run() {
            JSONObject completeJson = new JSONObject();
            JSONArray adsArray = new JSONArray();
            String json = null;
            try {
              for (int i = 0; i < data.size(); i++) {
                ImageInfo dataModel = data.get(i);
                JSONObject adJson = new JSONObject();
                adJson.put(nameKey, dataModel.getAppName());
                adJson.put(
                    iconLinkKey,
                    dataModel.getIconLink());
                adJson.put(playStoreLinkKey, dataModel.getPlayStoreLink());
                // The icon link written here already carries the image extension, because
                // parseAllAdsJson appended it when the catalogue came from the server.
                adJson.put(versionKey, dataModel.getVersion());
                adsArray.put(i, adJson);
              }

              // Nested under "version" so that parseVersionNumber can read both this file and the
              // server catalogue the same way.
              JSONObject versionJson = new JSONObject();
              versionJson.put("number", version);
              completeJson.put("version", versionJson);
              completeJson.put("all_ads", adsArray);
              json = completeJson.toString();
              System.out.println("AAAA alldata="+json);
            } catch (JSONException e) {
              e.printStackTrace();
            }

            if (json != null) {
              FileOutputStream fOut = null;
              try {
                File myFile = new File(allAdsFilePath);
                myFile.getParentFile().mkdirs();
                if (myFile.exists()) {
                  myFile.delete();
                }
                fOut = new FileOutputStream(myFile);
                fOut.write(json.getBytes());
              } catch (Exception e) {
                e.printStackTrace();
              } finally {
                if (fOut != null) {
                  try {
                    fOut.close();
                  } catch (IOException e) {
                    e.printStackTrace();
                  }
                }
              }
            }
          }
        }).start();
      }
    }
  }

  /**
   * Brings one stored entry in line with its catalogue entry along one of three paths: an icon not
   * on disk is downloaded; a cached icon with a newer server version is downloaded again; a cached
   * icon whose version is not newer only has its text fields replaced, and only when they differ.
   * Any change sets the change flag for type (0 exit, 1 main, 2 share), which later decides
   * whether that list's file is rewritten.
   */
  private void updateAd(ImageInfo localApp, ImageInfo serverApp, String key, Context context,
      int type) {
    // A download or save failure is caught here, so the entry keeps its old values and no flag is
    // set; a null bitmap instead gives an empty local path while the text fields are still taken
    // from the server.
    if (!isImageCached(key)) {
      try {
        Bitmap bitmap = downloadBitmap(serverImageBaseUrl + key, context);
        String path = saveBitmapToFile(bitmap, key, context);
        localApp.setLocalIconPath(path);
        localApp.setAppName(serverApp.getAppName());
        localApp.setIconLink(key);
        localApp.setPlayStoreLink(serverApp.getPlayStoreLink());
        localApp.setVersion(serverApp.getVersion());
        if (type == 0) {
          exitChanged = true;
        } else if (type == 1) {
          mainChanged = true;
        }
        else if (type == 2) {
          shareChanged = true;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // The stored version comes from the first entry in any of the three field lists whose icon
      // link equals key, and 0 when none does. For example, a stored version of 2 and a server
      // version of 3 takes the download path below, while 2 against 2, or a stored 0, only
      // compares the store link, name and icon link.
      int version = findVersionByName(key, exitAds, mainAds, shareAds);
      System.out.println("AAAA  server ver="+serverApp.getVersion());
      System.out.println("AAAA   phone ver="+version);
      //Version Check
      if (version == 0 || serverApp.getVersion() <= version) {
        // Check for other values
        if (!serverApp.getPlayStoreLink().equals(localApp.getPlayStoreLink()) || !serverApp.getAppName()
            .equals(localApp.getAppName()) || !serverApp.getIconLink()
            .equals(localApp.getIconLink())) {
          // No download on this path, so the local path is rebuilt from appsDirPath and key, which
          // points at the icon already cached under that name.
          System.out.println("AAAA  Exchanged");
          localApp.setAppName(serverApp.getAppName());
          localApp.setLocalIconPath(appsDirPath+key);
          localApp.setIconLink(key);
          localApp.setPlayStoreLink(serverApp.getPlayStoreLink());
          localApp.setVersion(serverApp.getVersion());
          if (type == 0) {
            exitChanged = true;
          } else if (type == 1) {
            mainChanged = true;
          }
          else if (type == 2) {
            shareChanged = true;
          }
        }
      } else {
        // The server version is higher than the stored one, so the cached icon is downloaded again
        // and overwritten.
        System.out.println("AAAA  Version Number");
        try {
          Bitmap bitmap = downloadBitmap(serverImageBaseUrl + key, context);
          String path = saveBitmapToFile(bitmap, key, context);
          localApp.setLocalIconPath(path);
          localApp.setAppName(serverApp.getAppName());
          localApp.setIconLink(key);
          localApp.setPlayStoreLink(serverApp.getPlayStoreLink());
          localApp.setVersion(serverApp.getVersion());
          if (type == 0) {
            exitChanged = true;
          }  else if (type == 1) {
            mainChanged = true;
          }
          else if (type == 2) {
            shareChanged = true;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Reconciles the stored lists with the server number lists. The first branch runs when all
   * labels and all three local lists are present. The second branch rebuilds everything from
   * scratch when any local label is missing or all local lists are empty. Any other mix of missing
   * data does nothing.
   */
  private void processServerUpdate(ArrayList<ImageInfo> serverData, Label local_exit_label,
      Label local_main_label, Label local_share_label, Label server_exit_label,
      Label server_main_label, Label server_share_label, ArrayList<ImageInfo> exitAds,
      ArrayList<ImageInfo> mainAds, ArrayList<ImageInfo> shareAds, Context context) {
    if (local_exit_label != null
        && local_main_label != null
        && local_share_label != null
        && server_exit_label != null
        && server_main_label != null
        && server_share_label != null
        && exitAds.size() > 0
        && mainAds.size() > 0
        && shareAds.size() > 0) {
      System.out.println("AAAA   11111111111");

      // Copies go into the field lists, which findVersionByName reads while the parameter lists of
      // the same names are edited in place below; the parameters shadow the fields, so "this."
      // marks the fields.
      for (ImageInfo info : mainAds) {
        this.mainAds.add(info.copy(info));
      }

      for (ImageInfo info : shareAds) {
        this.shareAds.add(info.copy(info));
      }

      for (ImageInfo info : exitAds) {
        this.exitAds.add(info.copy(info));
      }

      ArrayList<ImageInfo> resultMainAds;
      // Labels are compared as whole strings, so "3,5,7" against "3,5,7" skips the size check but
      // still merges below to catch version and detail changes.
      if (!local_main_label.getLabel().equals(server_main_label.getLabel())) {
        anyChanged = true;
        mainChanged = true;
        String numbersData = server_main_label.getLabel();
        ArrayList<String> serverNumbers =
            new ArrayList<String>(Arrays.asList(numbersData.split(",")));
        String numbersDataPhone = local_main_label.getLabel();
        ArrayList<String> localNumbers =
            new ArrayList<String>(Arrays.asList(numbersDataPhone.split(",")));
        // Shapes are chosen by count. Local "3,5,7" against server "3,5,7,9" appends; server "3,5"
        // removes from the end; server "3,6,7" merges position by position, so the middle entry
        // becomes 6.
        if (serverNumbers.size() != localNumbers.size()) {
          if (serverNumbers.size() > localNumbers.size()) {
            resultMainAds =
                appendMissingAds(serverData, serverNumbers, exitAds, mainAds, shareAds, context, 1);
          } else {
            resultMainAds =
                removeStaleAds(serverData, serverNumbers, exitAds, mainAds, shareAds, context, 1);
          }
        } else {
          resultMainAds =
              mergeAdList(serverData, serverNumbers, exitAds, mainAds, shareAds, context, 1);
        }
      } else {
        String numbersData = server_main_label.getLabel();
        ArrayList<String> serverNumbers =
            new ArrayList<String>(Arrays.asList(numbersData.split(",")));
        // An unchanged label still runs a full merge, and updateAd can set mainChanged there.
        resultMainAds = mergeAdList(serverData, serverNumbers, exitAds, mainAds, shareAds, context, 1);
      }

      // When neither the label nor any entry changed, the main file is not rewritten and the main
      // callback does not fire.
      if (mainChanged) {
        writeMainAdsFile(resultMainAds);
      }

      ArrayList<ImageInfo> resultShareAds;
      if (!local_share_label.getLabel().equals(server_share_label.getLabel())) {
        // Any differing label also leads to the numbers file being rewritten once all three lists
        // are done.
        anyChanged = true;
        // As with main, a changed share label forces a rewrite even when no entry itself changed.
        shareChanged = true;
        String numbersData = server_share_label.getLabel();
        ArrayList<String> serverNumbers =
            new ArrayList<String>(Arrays.asList(numbersData.split(",")));
        String numbersDataPhone = local_share_label.getLabel();
        ArrayList<String> localNumbers =
            new ArrayList<String>(Arrays.asList(numbersDataPhone.split(",")));
        if (serverNumbers.size() != localNumbers.size()) {
          if (serverNumbers.size() > localNumbers.size()) {
            // The helpers only touch the list that matches type, so for share (type 2) the main
            // list passed here is never read or changed.
            resultShareAds =
                appendMissingAds(serverData, serverNumbers, exitAds, resultMainAds, shareAds, context, 2);
          } else {
            resultShareAds =
                removeStaleAds(serverData, serverNumbers, exitAds, resultMainAds, shareAds, context, 2);
          }
        } else {
          resultShareAds =
              mergeAdList(serverData, serverNumbers, exitAds, resultMainAds, shareAds, context, 2);
        }
      } else {
        String numbersData = server_share_label.getLabel();
        ArrayList<String> serverNumbers =
            new ArrayList<String>(Arrays.asList(numbersData.split(",")));
        resultShareAds = mergeAdList(serverData, serverNumbers, exitAds, resultMainAds, shareAds, context, 2);
      }

      if (shareChanged) {
        writeShareAdsFile(resultShareAds);
      }

      ArrayList<ImageInfo> resultExitAds;
      if (!local_exit_label.getLabel().equals(server_exit_label.getLabel())) {
        anyChanged = true;
        exitChanged = true;
        String numbersData = server_exit_label.getLabel();
        ArrayList<String> serverNumbers =
            new ArrayList<String>(Arrays.asList(numbersData.split(",")));
        String numbersDataPhone = local_exit_label.getLabel();
        ArrayList<String> localNumbers =
            new ArrayList<String>(Arrays.asList(numbersDataPhone.split(",")));
        if (serverNumbers.size() != localNumbers.size()) {
          if (serverNumbers.size() > localNumbers.size()) {
            resultExitAds =
                appendMissingAds(serverData, serverNumbers, exitAds, resultMainAds, resultShareAds, context, 0);
          } else {
            resultExitAds =
                removeStaleAds(serverData, serverNumbers, exitAds, resultMainAds, resultShareAds, context, 0);
          }
        } else {
          // The exit list goes last, after both main and share are written, so its callback is the
          // last list callback in this branch.
          resultExitAds =
              mergeAdList(serverData, serverNumbers, exitAds, resultMainAds, resultShareAds, context, 0);
        }
      } else {
        String numbersData = server_exit_label.getLabel();
        ArrayList<String> serverNumbers =
            new ArrayList<String>(Arrays.asList(numbersData.split(",")));
        resultExitAds = mergeAdList(serverData, serverNumbers, exitAds, resultMainAds, resultShareAds, context, 0);
      }

      if (exitChanged) {
        writeExitAdsFile(resultExitAds);
      }

      if (anyChanged) {
        // Writes the server labels, so the next sync compares the server against what was applied
        // in this pass.
        writeAppNumbersFile(server_exit_label, server_main_label, server_share_label);
      }

      // Empties the copies so that a later call on this instance starts from empty field lists.
      this.exitAds.clear();
      this.mainAds.clear();
      this.shareAds.clear();
    } else {
      // Reached when a stored label is missing or every stored list is empty. A mix such as all
      // labels present with only the share list empty satisfies neither branch, so nothing is
      // processed or written.
      if ((local_exit_label == null || local_main_label == null || local_share_label == null) ||
          (exitAds.size() == 0 && mainAds.size() == 0 && shareAds.size() == 0)) {
        System.out.println("AAAA 2222222");
        mainChanged = true;
        shareChanged = true;
        exitChanged = true;
        anyChanged = true;
        // These are the parameter lists, not the fields; they are refilled purely from the server
        // labels.
        mainAds.clear();
        shareAds.clear();
        exitAds.clear();

        String numbersData = server_main_label.getLabel();
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(numbersData.split(",")));
        for (int k = 0; k < list.size(); k++) {
          String key = list.get(k) + imageExtension;
          try {
            ImageInfo ad = new ImageInfo();
            // indexOfName returns 0 for an unknown key, so the first catalogue entry supplies the
            // details. With an empty catalogue, get throws and the catch below skips that one
            // entry while the loop goes on.
            ImageInfo serverApp = serverData.get(indexOfName(serverData, key));
            Bitmap bitmap = downloadBitmap(serverImageBaseUrl + key, context);
            String path = saveBitmapToFile(bitmap, key, context);
            ad.setLocalIconPath(path);
            ad.setAppName(serverApp.getAppName());
            ad.setIconLink(key);
            ad.setPlayStoreLink(serverApp.getPlayStoreLink());
            ad.setVersion(serverApp.getVersion());
            mainAds.add(ad);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        // mainChanged was set just above, so the main file is always written and the main callback
        // always fires in this branch, even when no entry could be built.
        if (mainChanged) {
          writeMainAdsFile(mainAds);
        }

        String shareNumbersData = server_share_label.getLabel();
        list = new ArrayList<String>(Arrays.asList(shareNumbersData.split(",")));

        for (int k = 0; k < list.size(); k++) {
          String key = list.get(k) + imageExtension;
          try {
            ImageInfo ad = new ImageInfo();
            ImageInfo serverApp = serverData.get(indexOfName(serverData, key));
            Bitmap bitmap = downloadBitmap(serverImageBaseUrl + key, context);
            String path = saveBitmapToFile(bitmap, key, context);
            ad.setLocalIconPath(path);
            ad.setAppName(serverApp.getAppName());
            ad.setIconLink(key);
            ad.setPlayStoreLink(serverApp.getPlayStoreLink());
            ad.setVersion(serverApp.getVersion());
            shareAds.add(ad);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        if (shareChanged) {
          writeShareAdsFile(shareAds);
        }

        String exitNumbersData = server_exit_label.getLabel();
        ArrayList<String> exitNumbers =
            new ArrayList<String>(Arrays.asList(exitNumbersData.split(",")));
        for (int i = 0; i < exitNumbers.size(); i++) {
          String key = exitNumbers.get(i) + imageExtension;
          try {
            ImageInfo ad = new ImageInfo();
            ImageInfo serverApp = serverData.get(indexOfName(serverData, key));
            Bitmap bitmap = downloadBitmap(serverImageBaseUrl + key, context);
            String path = saveBitmapToFile(bitmap, key, context);
            ad.setLocalIconPath(path);
            ad.setAppName(serverApp.getAppName());
            ad.setIconLink(key);
            ad.setPlayStoreLink(serverApp.getPlayStoreLink());
            ad.setVersion(serverApp.getVersion());
            exitAds.add(ad);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        if (exitChanged) {
          writeExitAdsFile(exitAds);
        }

        if (anyChanged) {
          writeAppNumbersFile(server_exit_label, server_main_label, server_share_label);
        }
      }
    }
  }

  /**
   * Searches exit, then main, then share for an entry whose icon link equals name and returns that
   * entry's version; the first match wins. It returns 0 when nothing matches, which updateAd
   * treats like a version that is not older.
   */
  public int findVersionByName(String name, ArrayList<ImageInfo> exitApps,
      ArrayList<ImageInfo> mainApps, ArrayList<ImageInfo> shareApps) {
    // Search exit appsList
    for (int i = 0; i < exitApps.size(); i++) {
      ImageInfo app = exitApps.get(i);
      System.out.println("AAAA  exit name="+app.getIconLink());
      System.out.println("AAAA  exit version="+app.getVersion());
      if (name.equals(app.getIconLink())) {
        return app.getVersion();
      }
    }

    // Search main appsList
    for (int i = 0; i < mainApps.size(); i++) {
      ImageInfo app = mainApps.get(i);
      System.out.println("AAAA  main name="+app.getIconLink());
      System.out.println("AAAA  main version="+app.getVersion());
      if (name.equals(app.getIconLink())) {
        return app.getVersion();
      }
    }

    // Search share appsList
    for (int i = 0; i < shareApps.size(); i++) {
      ImageInfo app = shareApps.get(i);
      System.out.println("AAAA  share name="+app.getIconLink());
      System.out.println("AAAA  share version="+app.getVersion());
      if (name.equals(app.getIconLink())) {
        return app.getVersion();
      }
    }

    return 0;
  }

  /**
   * Pairs the k-th number with the k-th entry of the list chosen by type and updates it in place
   * through updateAd, then returns that same list. The list needs at least as many entries as
   * there are numbers, or get throws and the exception reaches the catch in syncAds, ending the
   * sync.
   */
  private ArrayList<ImageInfo> mergeAdList(ArrayList<ImageInfo> serverData,
      ArrayList<String> numbers, ArrayList<ImageInfo> exitAds, ArrayList<ImageInfo> mainAds,
      ArrayList<ImageInfo> shareAds, Context context, int type) {
    for (int k = 0; k < numbers.size(); k++) {
      // Types 0 and 1 pick exit and main; any other value picks share.
      ImageInfo localApp = type == 0 ? exitAds.get(k) : type == 1 ? mainAds.get(k) : shareAds.get(k);
      String key = numbers.get(k) + imageExtension;
      ImageInfo serverApp = serverData.get(indexOfName(serverData, key));
      updateAd(localApp, serverApp, key, context, type);
    }
    return type == 0 ? exitAds : type == 1 ? mainAds : shareAds;
  }

  /**
   * Linear search on icon link; a key that is not found returns 0, so callers silently get the
   * first entry rather than an error.
   */
  private int indexOfName(ArrayList<ImageInfo> data, String name) {
    for (int i = 0; i < data.size(); i++) {
      if (data.get(i).getIconLink().equals(name)) {
        return i;
      }
    }
    return 0;
  }

  /**
   * Used when the server has more numbers than the stored label. Positions that already exist are
   * reused and updated, and each position past the end gets a fresh ImageInfo appended before
   * updateAd fills it. For example, three stored entries and numbers "3,5,7,9" reuse positions 0
   * to 2 and append one entry for "9".
   */
  private ArrayList<ImageInfo> appendMissingAds(ArrayList<ImageInfo> serverData,
      ArrayList<String> numbers, ArrayList<ImageInfo> exitAds, ArrayList<ImageInfo> mainAds,
      ArrayList<ImageInfo> shareAds, Context context, int type) {
    for (int i = 0; i < numbers.size(); i++) {
      ImageInfo localApp;
      if (type == 0) {
        if (i < exitAds.size()) {
          localApp = exitAds.get(i);
        } else {
          localApp = new ImageInfo();
          exitAds.add(localApp);
        }
      } else if (type == 1) {
        if (i < mainAds.size()) {
          localApp = mainAds.get(i);
        } else {
          localApp = new ImageInfo();
          mainAds.add(localApp);
        }
      } else {
        if (i < shareAds.size()) {
          localApp = shareAds.get(i);
        } else {
          localApp = new ImageInfo();
          shareAds.add(localApp);
        }
      }
      // The icon key is the server number plus the image extension, such as "9.webp", and it is
      // matched against icon links in the catalogue.
      String genuineAppKey = numbers.get(i) + imageExtension;
      ImageInfo serverApp = serverData.get(indexOfName(serverData, genuineAppKey));
      updateAd(localApp, serverApp, genuineAppKey, context, type);
    }
    return type == 0 ? exitAds : type == 1 ? mainAds : shareAds;
  }

  /**
   * Used when the server has fewer numbers than the stored label: entries within the number count
   * are updated by position, and every entry past it is removed.
   */
  private ArrayList<ImageInfo> removeStaleAds(ArrayList<ImageInfo> serverData,
      ArrayList<String> numbers, ArrayList<ImageInfo> exitAds, ArrayList<ImageInfo> mainAds,
      ArrayList<ImageInfo> shareAds, Context context, int type) {
    if (type == 0) {
      for (int k = 0; k < exitAds.size(); k++) {
        if (k < numbers.size()) {
          ImageInfo localApp = exitAds.get(k);
          String key = numbers.get(k) + imageExtension;
          ImageInfo serverApp = serverData.get(indexOfName(serverData, key));
          updateAd(localApp, serverApp, key, context, type);
        } else {
          // Decrementing k after remove keeps the loop on the same index, which now holds the next
          // entry. With three entries and two numbers, k=2 is removed, k drops back to 1, then
          // becomes 2 again and the loop ends because the size is now 2.
          exitAds.remove(k);
          k--;
        }
      }
    } else if (type == 1) {
      for (int k = 0; k < mainAds.size(); k++) {
        if (k < numbers.size()) {
          ImageInfo localApp = mainAds.get(k);
          String key = numbers.get(k) + imageExtension;
          ImageInfo serverApp = serverData.get(indexOfName(serverData, key));
          updateAd(localApp, serverApp, key, context, type);
        } else {
          mainAds.remove(k);
          k--;
        }
      }
    } else {
      for (int k = 0; k < shareAds.size(); k++) {
        if (k < numbers.size()) {
          ImageInfo localApp = shareAds.get(k);
          String key = numbers.get(k) + imageExtension;
          ImageInfo serverApp = serverData.get(indexOfName(serverData, key));
          updateAd(localApp, serverApp, key, context, type);
        } else {
          shareAds.remove(k);
          k--;
        }
      }
    }
    return type == 0 ? exitAds : type == 1 ? mainAds : shareAds;
  }

  /**
   * Stored files are read before the network is checked, so the stored labels and lists are parsed
   * even when the sync then ends offline. Any exception from the server steps, including those
   * thrown out of processServerUpdate, ends the sync at the catch below.
   */
  private void syncAds(Context context) {

    String numbersData = readAppNumbersFile();
    String allAppData = readAllAdsFile();
    String mainAdsData = readAdsFileByType(1);
    String shareAdsData = readAdsFileByType(2);
    String exitAdsData = readAdsFileByType(0);

    ArrayList<ImageInfo> localExit = new ArrayList<ImageInfo>(),
        localMain = new ArrayList<ImageInfo>(), localShare = new ArrayList<ImageInfo>(),
        catalogue = new ArrayList<ImageInfo>();
    Label localExitLabel = null, localMainLabel = null, localShareLabel = null;
    int localCatalogueVersion = 0;

    int apiLevel = Build.VERSION.SDK_INT;
    System.out.println("AAAA api level="+apiLevel);
    // Devices below JELLY_BEAN_MR2 get the PNG folder and ".png" keys; all others get the WebP
    // folder and ".webp" keys.
    if (apiLevel < Build.VERSION_CODES.JELLY_BEAN_MR2) {
      imageExtension = ".png";
      serverImageBaseUrl =
          FrontActivity.IMAGES_BASE_URL + "PngImages/";
    } else {
      imageExtension = ".webp";
      serverImageBaseUrl =
          FrontActivity.IMAGES_BASE_URL + "WebpImages/";
    }

    // An empty or missing numbers file leaves all three local labels null, which sends
    // processServerUpdate to its rebuild branch.
    if (numbersData.length() > 0) {
      localExitLabel = parseLocalNumbers(numbersData, 0);
      localMainLabel = parseLocalNumbers(numbersData, 1);
      localShareLabel = parseLocalNumbers(numbersData, 2);
    }

    if (allAppData.length() > 0) {
      localCatalogueVersion = parseVersionNumber(allAppData);
      // "fromPhone" keeps icon links as stored, because they already carry the extension that was
      // added when the catalogue came from the server.
      catalogue = parseAllAdsJson(allAppData, "fromPhone");
    }

    if (mainAdsData.length() > 0) {
      localMain = parseAdsJson(mainAdsData, 1);
    }

    if (shareAdsData.length() > 0) {
      localShare = parseAdsJson(shareAdsData, 2);
    }

    if (exitAdsData.length() > 0) {
      localExit = parseAdsJson(exitAdsData, 0);
    }

    // Without a network nothing is fetched or written and no list callback fires.
    if (isNetworkAvailable(context)) {
      try {
        String serverCatalogueJson = fetchServerAdsJson();
        String serverNumbersJson = fetchServerNumbersJson();
        System.out.println("AAAA  server numbers="+serverNumbersJson);

        if (serverCatalogueJson.length() > 0) {
          int serverCatalogueVersion = parseVersionNumber(serverCatalogueJson);
          // The stored catalogue is replaced only by a strictly higher server version; a server
          // document whose version cannot be read gives 0 and never replaces it.
          if (serverCatalogueVersion > localCatalogueVersion) {
            catalogue.clear();
            // The new catalogue is written on a background thread while the same list is passed on
            // to processServerUpdate below.
            catalogue = parseAllAdsJson(serverCatalogueJson, "fromServer");
            writeAllAdsFile(serverCatalogueVersion, catalogue);
          }
        }

        // An empty numbers response, as returned when the fetch fails, skips all list processing.
        if (serverNumbersJson.length() > 0) {
          System.out.println("AAAA  number>0");
          Label server_exit_label = parseServerNumbers(serverNumbersJson, 0);
          Label server_main_label = parseServerNumbers(serverNumbersJson, 1);
          Label server_share_label = parseServerNumbers(serverNumbersJson, 2);
          processServerUpdate(catalogue, localExitLabel, localMainLabel, localShareLabel, server_exit_label,
              server_main_label, server_share_label, localExit, localMain, localShare, context);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns the file content with line breaks dropped, or "" when the file does not exist or
   * cannot be read.
   */
  public String readAppNumbersFile() {
    StringBuilder text = new StringBuilder();
    File file = new File(numbersFilePath);
    if (file.exists()) {
      BufferedReader br = null;
      try {
        br = new BufferedReader(new FileReader(file));
        String line;
        while ((line = br.readLine()) != null) {
          text.append(line);
        }
      } catch (IOException e) {
        e.printStackTrace();
        // A read error discards any partial content, so callers only ever see the whole file or
        // "".
        if (text.length() > 0) {
          text.delete(0, text.length());
        }
      } finally {
        if (br != null) {
          try {
            br.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
    return text.toString();
  }

  /**
   * Same contract as readAppNumbersFile, for the catalogue file: whole content with line breaks
   * dropped, or "" when it is missing or unreadable.
   */
  public String readAllAdsFile() {
    StringBuilder text = new StringBuilder();
    File file = new File(allAdsFilePath);
    if (file.exists()) {
      BufferedReader br = null;
      try {
        br = new BufferedReader(new FileReader(file));
        String line;
        while ((line = br.readLine()) != null) {
          text.append(line);
        }
      } catch (IOException e) {
        e.printStackTrace();
        if (text.length() > 0) {
          text.delete(0, text.length());
        }
      } finally {
        if (br != null) {
          try {
            br.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
    return text.toString();
  }

  /**
   * Type 0 reads the exit file, 1 the main file and 2 the share file; any other value returns "".
   */
  public String readAdsFileByType(int type) {
    StringBuilder text = new StringBuilder();
    BufferedReader br = null;
    File file = null;
    if (type == 0) {
      file = new File(exitAdsFilePath);
    } else if (type == 1) {
      file = new File(mainAdsFilePath);
    } else if (type == 2) {
      file = new File(shareAdsFilePath);
    }

    if (file != null) {
      if (file.exists()) {
        try {
          br = new BufferedReader(new FileReader(file));
          String line;
          while ((line = br.readLine()) != null) {
            text.append(line);
          }
        } catch (IOException e) {
          e.printStackTrace();
          if (text.length() > 0) {
            text.delete(0, text.length());
          }
        } finally {
          if (br != null) {
            try {
              br.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
      }
    }
    return text.toString();
  }

  /**
   * Fetches the server catalogue as a single string with line breaks dropped; a failure returns "".
   */
  private String fetchServerAdsJson() {
    StringBuilder text = new StringBuilder();
    HttpURLConnection connection = null;
    InputStream in = null;
    BufferedReader br = null;
    try {
      URL url = new URL(FrontActivity.ALL_APPS_URL);
      connection = (HttpURLConnection) url.openConnection();
      in = new BufferedInputStream(connection.getInputStream());
      br = new BufferedReader(new InputStreamReader(in));
      String line;
      while ((line = br.readLine()) != null) {
        text.append(line);
      }
    } catch (IOException e) {
      e.printStackTrace();
      if (text.length() > 0) {
        text.delete(0, text.length());
      }
    } finally {
      // The connection is disconnected before the streams are closed; close errors are only
      // printed.
      if (connection != null) {
        connection.disconnect();
      }
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return text.toString();
  }

  /**
   * Same flow as fetchServerAdsJson, for the numbers document; a failure returns "", which syncAds
   * treats as no update.
   */
  private String fetchServerNumbersJson() {
    StringBuilder text = new StringBuilder();
    HttpURLConnection connection = null;
    InputStream in = null;
    BufferedReader br = null;
    try {
      URL url = new URL(FrontActivity.SELECTED_APPS_URL);
      connection = (HttpURLConnection) url.openConnection();
      in = new BufferedInputStream(connection.getInputStream());
      br = new BufferedReader(new InputStreamReader(in));
      String line;
      while ((line = br.readLine()) != null) {
        text.append(line);
      }
    } catch (IOException e) {
      e.printStackTrace();
      if (text.length() > 0) {
        text.delete(0, text.length());
      }
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return text.toString();
  }

  /**
   * Builds ImageInfo entries from the "all_ads" array. A missing root array or a missing field
   * throws JSONException, which ends the loop; the entries parsed before it are still returned.
   */
  private ArrayList<ImageInfo> parseAllAdsJson(String rawData, String source) {

    ArrayList<ImageInfo> data = new ArrayList<ImageInfo>();
    try {
      JSONObject rootobject = new JSONObject(rawData);
      if (rootobject != JSONObject.NULL) {
        JSONArray items = rootobject.getJSONArray("all_ads");
        if (items != null && items.length() > 0) {
          for (int i = 0; i < items.length(); i++) {
            JSONObject jsonObject = items.getJSONObject(i);
            if (jsonObject != JSONObject.NULL) {
              ImageInfo info = new ImageInfo();
              info.setAppName(jsonObject.getString(nameKey));
              info.setIconLink(
                  source.equalsIgnoreCase("fromServer") ? jsonObject.getString(iconLinkKey) + imageExtension :
                      jsonObject.getString(iconLinkKey));
              info.setPlayStoreLink(jsonObject.getString(playStoreLinkKey));
              info.setVersion(jsonObject.getInt(versionKey));
              data.add(info);
            }
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return data;
  }

  /**
   * Type 0 reads "exit_ads", type 1 "main_ads" and any other value "share_ads". A missing field
   * other than the local path stops parsing, and the entries parsed so far are returned.
   */
  public ArrayList<ImageInfo> parseAdsJson(String rawData, int type) {
    ArrayList<ImageInfo> data = new ArrayList<ImageInfo>();
    if (type == 0) {
      try {
        JSONObject rootobject = new JSONObject(rawData);
        if (rootobject != JSONObject.NULL) {
          JSONArray items = rootobject.getJSONArray("exit_ads");
          if (items != null && items.length() > 0) {
            for (int i = 0; i < items.length(); i++) {
              JSONObject jsonObject = items.getJSONObject(i);
              if (jsonObject != JSONObject.NULL) {
                ImageInfo info = new ImageInfo();
                info.setAppName(jsonObject.getString(nameKey));
                info.setIconLink(jsonObject.getString(
                    iconLinkKey));
                // The local path is optional: a missing key is caught here and the entry is still
                // added without it.
                try {
                  String localPath = jsonObject.getString(localIconPathKey);
                  if (localPath != null) {
                    info.setLocalIconPath(localPath);
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
                info.setPlayStoreLink(jsonObject.getString(playStoreLinkKey));
                info.setVersion(jsonObject.getInt(versionKey));
                data.add(info);
              }
            }
          }
        }
      } catch (JSONException e2) {
        e2.printStackTrace();
      }
    } else if (type == 1) {
      try {
        JSONObject rootobject = new JSONObject(rawData);
        if (rootobject != JSONObject.NULL) {
          JSONArray items = rootobject.getJSONArray("main_ads");
          if (items != null && items.length() > 0) {
            for (int i = 0; i < items.length(); i++) {
              JSONObject jsonObject = items.getJSONObject(i);
              if (jsonObject != JSONObject.NULL) {
                ImageInfo info = new ImageInfo();
                info.setAppName(jsonObject.getString(nameKey));
                info.setIconLink(jsonObject.getString(
                    iconLinkKey));
                try {
                  String localPath = jsonObject.getString(localIconPathKey);
                  if (localPath != null) {
                    info.setLocalIconPath(localPath);
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
                info.setPlayStoreLink(jsonObject.getString(playStoreLinkKey));
                info.setVersion(jsonObject.getInt(versionKey));
                data.add(info);
              }
            }
          }
        }
      } catch (JSONException e2) {
        e2.printStackTrace();
      }
    } else {
      try {
        JSONObject rootobject = new JSONObject(rawData);
        if (rootobject != JSONObject.NULL) {
          JSONArray items = rootobject.getJSONArray("share_ads");
          if (items != null && items.length() > 0) {
            for (int i = 0; i < items.length(); i++) {
              JSONObject jsonObject = items.getJSONObject(i);
              if (jsonObject != JSONObject.NULL) {
                ImageInfo info = new ImageInfo();
                info.setAppName(jsonObject.getString(nameKey));
                info.setIconLink(jsonObject.getString(
                    iconLinkKey));
                try {
                  String localPath = jsonObject.getString(localIconPathKey);
                  if (localPath != null) {
                    info.setLocalIconPath(localPath);
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
                info.setPlayStoreLink(jsonObject.getString(playStoreLinkKey));
                info.setVersion(jsonObject.getInt(versionKey));
                data.add(info);
              }
            }
          }
        }
      } catch (JSONException e2) {
        e2.printStackTrace();
      }
    }
    return data;
  }

  /**
   * Returns a Label for the type, or null on any parse error.
   */
  private Label parseLocalNumbers(String appNumbers, int type) {
    if (type == 0) {
      Label label = new Label();
      JSONObject rootobject = null;
      try {
        rootobject = new JSONObject(appNumbers);
        if (rootobject != JSONObject.NULL) {
          JSONObject object = rootobject.getJSONObject("exit_ads");
          if (object != JSONObject.NULL) {
            label.setLabel(object.getString(appNumbersKey));
          }
        }
      } catch (JSONException e2) {
        e2.printStackTrace();
      }
      // Returns null when the label was never set, which processServerUpdate reads as a missing
      // local label.
      return label.getLabel() != null ? label : null;
    } else if (type == 1) {
      Label label = new Label();
      JSONObject rootobject = null;
      try {
        rootobject = new JSONObject(appNumbers);
        if (rootobject != JSONObject.NULL) {
          JSONObject object = rootobject.getJSONObject("main_ads");
          if (object != JSONObject.NULL) {
            label.setLabel(object.getString(appNumbersKey));
          }
        }
      } catch (JSONException e2) {
        e2.printStackTrace();
      }
      return label.getLabel() != null ? label : null;
    } else {
      Label label = new Label();
      JSONObject rootobject = null;
      try {
        rootobject = new JSONObject(appNumbers);
        if (rootobject != JSONObject.NULL) {
          JSONObject object = rootobject.getJSONObject("share_ads");
          if (object != JSONObject.NULL) {
            label.setLabel(object.getString(appNumbersKey));
          }
        }
      } catch (JSONException e2) {
        e2.printStackTrace();
      }
      return label.getLabel() != null ? label : null;
    }
  }

  /**
   * Same as parseLocalNumbers, applied to the server response, except that on a parse error the
   * Label is returned with its value unset.
   */
  private Label parseServerNumbers(String appNumbers, int type) {
    if (type == 0) {
      Label label = new Label();
      JSONObject rootobject = null;
      try {
        rootobject = new JSONObject(appNumbers);
        if (rootobject != JSONObject.NULL) {
          JSONObject object = rootobject.getJSONObject("exit_ads");
          if (object != JSONObject.NULL) {
            label.setLabel(object.getString(appNumbersKey));
          }
        }
      } catch (JSONException e2) {
        e2.printStackTrace();
      }
      // Never returns null, so the server-label null checks in processServerUpdate always pass.
      return label;
    } else if (type == 1) {
      Label label = new Label();
      JSONObject rootobject = null;
      try {
        rootobject = new JSONObject(appNumbers);
        if (rootobject != JSONObject.NULL) {
          JSONObject object = rootobject.getJSONObject("main_ads");
          if (object != JSONObject.NULL) {
            label.setLabel(object.getString(appNumbersKey));
          }
        }
      } catch (JSONException e2) {
        e2.printStackTrace();
      }
      return label;
    } else {
      Label label = new Label();
      JSONObject rootobject = null;
      try {
        rootobject = new JSONObject(appNumbers);
        if (rootobject != JSONObject.NULL) {
          JSONObject object = rootobject.getJSONObject("share_ads");
          if (object != JSONObject.NULL) {
            label.setLabel(object.getString(appNumbersKey));
          }
        }
      } catch (JSONException e2) {
        e2.printStackTrace();
      }
      return label;
    }
  }

  /**
   * Reads root.version.number from either the stored catalogue or the server document and returns
   * 0 on any error.
   */
  private int parseVersionNumber(String rawData) {
    int version = 0;
    JSONObject rootobject = null;
    try {
      rootobject = new JSONObject(rawData);
      if (rootobject != JSONObject.NULL) {
        JSONObject object = rootobject.getJSONObject("version");
        version = object.getInt("number");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return version;
  }

  /**
   * Returns null when there is no network, when the connection fails or when the response cannot
   * be decoded; the network is checked again here because each icon download can happen long after
   * the first check.
   */
  private Bitmap downloadBitmap(String url, Context c) {
    System.out.println("AAAA  download="+url);
    Bitmap bitmap = null;
    if (!isNetworkAvailable(c)) {
      return bitmap;
    }
    HttpURLConnection urlConnection = null;
    InputStream in = null;
    try {
      URL imageUrl = new URL(url);
      urlConnection = (HttpURLConnection) imageUrl.openConnection();
      in = urlConnection.getInputStream();
      // decodeStream returns null when the bytes are not an image it can decode.
      bitmap = BitmapFactory.decodeStream(in);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (urlConnection != null) {
        try {
          urlConnection.disconnect();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return bitmap;
  }

  /**
   * Writes the icon under appsDirPath using key as its file name and returns the absolute path. A
   * null bitmap returns "" without touching the file, and a failed write returns null.
   */
  private String saveBitmapToFile(Bitmap bitmap, String key, Context c) {
    if (bitmap == null) {
      return "";
    }
    FileOutputStream out = null;
    String savedPath = null;
    try {
      File myFile = new File(appsDirPath + key);
      myFile.getParentFile().mkdirs();
      if (myFile.exists()) {
        myFile.delete();
      }
      out = new FileOutputStream(myFile);
      // Always encoded as PNG, whatever extension the key carries; PNG is lossless, so the quality
      // value has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      savedPath = myFile.getAbsolutePath();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return savedPath;
  }

  /**
   * Existence of the file alone counts as cached; its content and age are not checked.
   */
  public boolean isImageCached(String name) {
    String path = appsDirPath + "/" + name;
    File file = new File(path);
    return file.exists();
  }

  /**
   * Catches anything syncAds throws so the thread ends quietly instead of crashing the app.
   */
  @Override public void run() {
    try {
      syncAds(appContext);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
