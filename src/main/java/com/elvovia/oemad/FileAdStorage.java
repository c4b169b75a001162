/*
 * Persists ad responses, media files, shared resources and small config files as flat files in a
 * fixed subdirectory of the app's files dir. Every write goes through saveFile, which writes the
 * data and then an empty companion file named with a _SUCCESS suffix. filesExist and readFile
 * treat a file as present only when both files exist, so a write interrupted before the flag is
 * written reads as absent. ensureDirectory creates the directory and checkVersion clears stale
 * contents; both run before the other methods read or list it. The cache and save methods record
 * the absolute local path and set isTotal on the resource object they are given.
 */
package com.elvovia.oemad;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

class FileAdStorage implements AdFileStorage {
    private static final String TAG = FileAdStorage.class.getName();

    /**
     * Example: ots abc gives abc.response.json; loadAllAds finds responses by this suffix.
     */
    private static String responseFileName(String ots) {
        return ots + ".response.json";
    }
    /**
     * Example: ots abc, a url whose hashCode is -42 and an extension of mp4 or .mp4 both give
     * abc.-42.mp4; the text before the first dot must equal the ots, because loadAllAds uses it to
     * find the owning response.
     */
    private static String mediaFileName(Ad ad, Ad.NonSharedResource mediaParam) {
        //  ots.hashCode(url).ext
        String baseName = ad.ots + "." + mediaParam.url.hashCode();
        String ext = mediaParam.extension.startsWith(".") ? mediaParam.extension : "." + mediaParam.extension;
        return baseName + ext;
    }
    /**
     * Shared resources are named only by resourceId, so every ad that uses the same id shares one
     * file; for example id 7 with png gives resource.7.png, which loadAllAds skips by its prefix.
     */
    private static String resourceFileName(Ad.SharedResource resource) {
        String baseName = "resource." + resource.resourceId;
        String ext = resource.extension.startsWith(".") ? resource.extension : "." + resource.extension;
        return baseName + ext;
    }

    private final Context context;
    private final AdResponseParser responseParser;

    public FileAdStorage(Context context, AdResponseParser responseParser) {
        this.context = context;
        this.responseParser = responseParser;
    }

    @Override
    public final VoidResult ensureDirectory() {
        File dir = getStorageDir();
        if (!dir.exists()) {
            // Permissions are applied only when the directory is first created: readable and
            // executable by everyone, writable by the owner only. Any failed step reports
            // STORAGE_ERROR.
            if (!dir.mkdirs() || !dir.setReadable(true, false) || !dir.setWritable(true, true) || !dir.setExecutable(true, false)) {
                return VoidResult.failure(OemFiveAdListener.ErrorCode.STORAGE_ERROR);
            }
        }
        return VoidResult.success();
    }
    @Override
    public final VoidResult checkVersion() {
        AdResult<byte[]> version = readFile("sdk.version");
        // The marker is read through readFile, so a marker without its flag counts as missing and
        // triggers the wipe.
        if (!version.success || !new String(version.value).trim().equals("20161220")) {
            // migration required.
            for (File file : getStorageDir().listFiles()) {
                // user config is migrated.
                if (file.getName().equals("user_config.txt")
                        || file.getName().equals("user_config.txt_SUCCESS")) {
                    // User config and its flag survive the wipe; every other file, including other
                    // flag files, is deleted.
                    continue;
                }

                if (file.delete()) {
                    // do nothing.
                } else {
                    // Returns at the first file that cannot be deleted, without writing the
                    // marker, so the next call repeats the wipe.
                    return VoidResult.failure(OemFiveAdListener.ErrorCode.STORAGE_ERROR);
                }
            }

            // The marker is written last, so a wipe interrupted midway is repeated on the next
            // run.
            return saveFile("20161220".getBytes(), "sdk.version");
        } else {
            return VoidResult.success();
        }
    }

    @Override
    public final VoidResult cacheAd(Ad ad) {
        // Non-shared media are checked before shared resources and the first failure is returned;
        // resources checked before it keep their updated local paths.
        for (Ad.NonSharedResource mediaParam : ad.getResources()) {
            VoidResult cacheResult = cacheMediaFile(ad, mediaParam);
            if (!cacheResult.success) {
                return cacheResult;
            }
        }
        for (Ad.SharedResource resource : ad.getSharedResources()) {
            VoidResult cacheResult = cacheResource(resource);
            if (!cacheResult.success) {
                return cacheResult;
            }
        }
        return VoidResult.success();
    }

    @Override
    public final VoidResult cacheMediaFile(Ad ad, Ad.NonSharedResource mediaParam) {
        String filename = mediaFileName(ad, mediaParam);
        // The whole file is read only to confirm that it is present, flagged and readable; the
        // bytes are discarded.
        AdResult<byte[]> readResult = readFile(filename);
        if (!readResult.success) {
            return VoidResult.failure(readResult.errorCode);
        }
        mediaParam.localPath = getFile(filename).getAbsolutePath();
        mediaParam.isTotal = true;
        return VoidResult.success();
    }
    @Override
    public final VoidResult cacheResource(Ad.SharedResource resource) {
        String filename = resourceFileName(resource);
        AdResult<byte[]> readResult = readFile(filename);
        if (!readResult.success) {
            return VoidResult.failure(readResult.errorCode);
        }
        resource.localPath = getFile(filename).getAbsolutePath();
        resource.isTotal = true;
        return VoidResult.success();
    }

    @Override
    public final VoidResult saveMediaFile(Ad ad, Ad.NonSharedResource mediaParam, byte[] data) {
        String fileName = mediaFileName(ad, mediaParam);
        // On failure saveFile has already removed both the file and its flag, and the resource's
        // path and isTotal stay unchanged.
        VoidResult saveResult = saveFile(data, fileName);
        if (!saveResult.success) {
            return VoidResult.failure(saveResult.errorCode);
        }
        mediaParam.localPath = getFile(fileName).getAbsolutePath();
        mediaParam.isTotal = true;
        return VoidResult.success();
    }
    @Override
    public final VoidResult saveResource(Ad.SharedResource resource, byte[] data) {
        String fileName = resourceFileName(resource);
        VoidResult saveResult = saveFile(data, fileName);
        if (!saveResult.success) {
            return VoidResult.failure(saveResult.errorCode);
        }
        resource.localPath = getFile(fileName).getAbsolutePath();
        resource.isTotal = true;
        return VoidResult.success();
    }

    @Override
    public final boolean isAdCached(Ad ad) {
        // True only when every media file and every shared resource has both data and flag on
        // disk; an ad with no resources counts as cached.
        boolean result = true;
        for (Ad.NonSharedResource mediaParam : ad.getResources()) {
            if (!isMediaCached(ad, mediaParam)) {
                result = false;
                break;
            }
        }
        if (!result)
            return false;
        for (Ad.SharedResource resource : ad.getSharedResources()) {
            if (!isResourceCached(resource)) {
                result = false;
                break;
            }
        }

        return result;
    }

    @Override
    public final boolean isMediaCached(Ad ad, Ad.NonSharedResource mediaParam) {
        String fileName = mediaFileName(ad, mediaParam);
        return filesExist(fileName);
    }

    @Override
    public final boolean isResourceCached(Ad.SharedResource resource) {
        String filename = resourceFileName(resource);
        return filesExist(filename);
    }

    @Override
    public final VoidResult saveMediaConfig(MediaConfig mediaConfig) {
        // Deleting first removes the old flag, so a crash during the rewrite leaves the config
        // absent rather than a partial file marked complete.
        deleteFiles("media_config.json");
        return saveFile(mediaConfig.jsonString.getBytes(), "media_config.json");
    }
    @Override
    public final AdResult<String> loadMediaConfig() {
        // An absent file is a success with an empty string, so callers cannot tell it from an
        // empty saved config; only a read failure is an error.
        if (!filesExist("media_config.json")) {
            return AdResult.success("");
        }

        AdResult<byte[]> loadResult = readFile("media_config.json");

        if (!loadResult.success)
            return AdResult.failure(loadResult.errorCode);

        return AdResult.success(new String(loadResult.value));
    }

    @Override
    public final VoidResult saveUserConfig(@NonNull SoundSettings config) {
        // Uses the same delete-then-save sequence as the media config and stores SoundSettings
        // through its toString.
        deleteFiles("user_config.txt");
        return saveFile(config.toString().getBytes(), "user_config.txt");
    }
    @Override
    public final AdResult<String> loadUserConfig() {
        if (!filesExist("user_config.txt")) {
            return AdResult.success("");
        }

        AdResult<byte[]> loadResult = readFile("user_config.txt");

        if (!loadResult.success)
            return AdResult.failure(loadResult.errorCode);

        return AdResult.success(new String(loadResult.value));
    }


    // 既存のファイルを消して最新のメタデータに書き換え.
    @Override
    public final VoidResult saveAdMetaData(AdStorage adStorage) {
        // AdStorage is serialized through its toString and read back as raw text by
        // loadAdMetaData.
        deleteFiles("ad_mutable_meta_data.csv");
        return saveFile(adStorage.toString().getBytes(), "ad_mutable_meta_data.csv");
    }
    // メタデータを取得.
    @Override
    public final AdResult<String> loadAdMetaData() {
        if (!filesExist("ad_mutable_meta_data.csv")) {
            return AdResult.success("");
        }

        AdResult<byte[]> loadResult = readFile("ad_mutable_meta_data.csv");

        if (!loadResult.success)
            return AdResult.failure(loadResult.errorCode);

        return AdResult.success(new String(loadResult.value));
    }

    @Override
    public final VoidResult saveAdResponse(Ad ad) {
        // The raw JSON is stored unchanged so that loadAllAds can parse it again with
        // responseParser.
        return saveFile(ad.jsonString.getBytes(), responseFileName(ad.ots));
    }
    // ads
    @Override
    public final AdResult<AdResponse> loadAllAds() {
        AdResponse response = new AdResponse();
        response.ads = new ArrayList<>();
        // One pass over the directory loads responses and also deletes orphaned media, in whatever
        // order the file system lists the files.
        for (File file : getStorageDir().listFiles()) {
            String filename = file.getName();
            if (filename.endsWith("response.json")) {
                AdResult<byte[]> readResult = readFile(filename);
                // A response that lacks its flag, cannot be read or does not parse is deleted, so
                // it is not retried on later loads.
                if (!readResult.success) {
                    deleteFiles(filename);
                } else {
                    try {
                        Ad ad = responseParser.parseAd(new String(readResult.value));
                        response.ads.add(ad);
                    } catch (JSONException e) {
                        deleteFiles(filename);
                    }
                }
            } else if (filename.equals("sdk.version")
                || filename.equals("media_config.json")
                || filename.equals("user_config.txt")
                || filename.equals("media_user_attribute.txt")
                || filename.equals("ad_mutable_meta_data.csv")
                || filename.endsWith("_SUCCESS")
                || filename.startsWith("resource.")) {
                // do nothing.
            } else {
                // Remaining files are media named ots.hash.ext, and the text before the first dot
                // gives the owning ots. For example abc.-42.mp4 maps to abc.response.json, and the
                // media is deleted when that response is missing or unflagged.
                String ots = filename.substring(0, filename.indexOf('.'));
                String responseFilename = responseFileName(ots);
                if (!filesExist(responseFilename)) {
                    // doesn't have response. GC
                    deleteFiles(filename);
                }
            }
        }

        return AdResult.success(response);
    }

    @Override
    public final void deleteAd(Ad ad) {
        // Only the response is removed; its media become orphans that the next loadAllAds deletes.
        deleteFiles(responseFileName(ad.ots));
    }
    @Override
    public final void deleteAdAssets(Ad ad) {
        // Shared resource files are left in place because they are keyed only by resource id and
        // can belong to other ads.
        deleteFiles(responseFileName(ad.ots));
        for (Ad.NonSharedResource e : ad.getResources()) {
            deleteFiles(mediaFileName(ad, e));
        }
    }


    @Override
    public final VoidResult saveMediaUserAttributes(List<OemFiveAd.MediaUserAttribute> attributes) {
        // Format, encoded as UTF-8: key, NUL, value, NUL for each pair, then EOF; for example a=1
        // becomes a, NUL, 1, NUL, EOF.
        StringBuilder builder = new StringBuilder();
        for (OemFiveAd.MediaUserAttribute attribute : attributes) {
            builder.append(attribute.key);
            builder.append("\0");
            builder.append(attribute.value);
            builder.append("\0");
        }
        // The EOF sentinel keeps String.split from dropping a trailing empty value and makes the
        // token count odd for the load check.
        builder.append("EOF");
        byte[] contentsToWrite = builder.toString().getBytes(Utf8.UTF_8);
        deleteFiles("media_user_attribute.txt");
        return saveFile(contentsToWrite, "media_user_attribute.txt");
    }
    @Override
    public final AdResult<List<OemFiveAd.MediaUserAttribute>> loadMediaUserAttributes() {
        if (!filesExist("media_user_attribute.txt")) {
            return AdResult.success(new ArrayList<OemFiveAd.MediaUserAttribute>());
        }

        AdResult<byte[]> loadResult = readFile("media_user_attribute.txt");

        if (!loadResult.success)
            return AdResult.failure(loadResult.errorCode);

        try {
            List<OemFiveAd.MediaUserAttribute> result = new ArrayList<>();

            String str = new String(loadResult.value, Utf8.UTF_8);
            String[] tokens = str.split("\0");

            // Example: one pair gives the tokens [a, 1, EOF], length 3; an empty list gives [EOF],
            // length 1, and no pairs. An even count means the file is malformed.
            if (tokens.length % 2 != 1) {
                throw new RuntimeException("MEDIA_USER_ATTRIBUTE_FILE doesn't contain same number of key, values.");
            }

            for (int i = 0; i < tokens.length-1; i+=2) {
                String key = tokens[i];
                String value = tokens[i+1];
                result.add(new OemFiveAd.MediaUserAttribute(key, value));
            }
            return AdResult.success(result);
        } catch (Throwable t) {
            // Any exception while decoding is reported as INTERNAL_ERROR rather than as a partial
            // list.
            return AdResult.failure(OemFiveAdListener.ErrorCode.INTERNAL_ERROR);
        }
    }

    private VoidResult saveFile(byte[] data, String fileName) {
        VoidResult result = writeFile(data, fileName);

        if (!result.success) {
            // A partial write is removed together with any flag left by an earlier save.
            deleteFiles(fileName);
        } else {
            String flagName = fileName + "_SUCCESS";
            // The flag is written only after the data has been synced, which marks the file
            // complete; if the flag cannot be written, the data is deleted as well.
            result = writeFile(new byte[0], flagName);
            if (!result.success) {
                deleteFiles(fileName);
            } else {
                result = VoidResult.success();
            }
        }
        return result;
    }
    private VoidResult writeFile(byte[] data, String fileName) {
        FileOutputStream fileOutputStream = null;
        try {
            File file = getFile(fileName);
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(data);
            // Makes the file readable by everyone, matching the directory permissions set in
            // ensureDirectory.
            if (!file.setReadable(true, false)) {
                return VoidResult.failure(OemFiveAdListener.ErrorCode.STORAGE_ERROR);
            }
            fileOutputStream.flush();
            // Syncing before returning puts the data on storage before saveFile writes the flag.
            fileOutputStream.getFD().sync(); // same as fsync.
            return VoidResult.success();
        }
        catch (IOException e) {
            return VoidResult.failure(OemFiveAdListener.ErrorCode.STORAGE_ERROR);
        }
        finally {
            if (fileOutputStream != null) {
                try { fileOutputStream.close(); }
                catch (IOException e) {
                    // A close failure turns an otherwise successful write into STORAGE_ERROR,
                    // because a return in finally replaces the result of the try.
                    return VoidResult.failure(OemFiveAdListener.ErrorCode.STORAGE_ERROR);
                }
            }
        }
    }
    private AdResult<byte[]> readFile(String fileName) {

        FileInputStream fileInputStream = null;
        try {
            // check completion flag file.
            if (!filesExist(fileName)) {
                deleteFiles(fileName);
                throw new IOException("file is not saved properly.");
            }

            File file = getFile(fileName);
            fileInputStream = new FileInputStream(file);
            // Allocates one buffer sized to the file's current length and fills it with a single
            // read call.
            byte[] bytes = new byte[(int) fileInputStream.getChannel().size()];
            fileInputStream.read(bytes);
            return AdResult.success(bytes);
        } catch (IOException e) {
            return AdResult.failure(OemFiveAdListener.ErrorCode.STORAGE_ERROR);
        } finally {
            if (fileInputStream != null) {
                try { fileInputStream.close(); } catch (IOException e) {
                    return AdResult.failure(OemFiveAdListener.ErrorCode.STORAGE_ERROR);
                }
            }
        }
    }

    private void deleteFiles(String fileName) {
        String flagName = fileName + "_SUCCESS";
        // The flag is deleted first, so an interrupted delete leaves unflagged data, which every
        // reader treats as absent.
        getFile(flagName).delete();
        getFile(fileName).delete();
    }

    private boolean filesExist(String fileName) {
        String flagName = fileName + "_SUCCESS";
        return getFile(flagName).exists() && getFile(fileName).exists();
    }

    private File getStorageDir() {
        // Every method here works in this one fixed subdirectory of Context.getFilesDir.
        return new File(context.getFilesDir(), "com.elvovia.oemad");
    }

    private File getFile(String fileName) {
        return new File(getStorageDir(), fileName);
    }

}
