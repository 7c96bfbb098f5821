/*
 * Saves a Bitmap as a full-quality JPEG in a per-app folder on external storage, and plays a
 * shutter sound when the write succeeds. The constructor fixes the folder path and replaces the
 * shared SoundEffect. imageCaptureStart picks a file name and hands the bitmap and name to
 * imageSave. The name uses the control's current time in GMT plus a rolling counter. It falls back
 * to the device clock when the package name contains "sdvr" or when the control time's year is
 * rejected.
 */
package com.tordetec.mobileums.integrate.liveviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.tordetec.mobileums.integrate.AppPackageManager;
import com.tordetec.mobileums.integrate.IUMSContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ImageCapture {
    private Context context = null;

    private String filePath, nameTemp;
    private File file;
    private int mImageCount = 0;
    public boolean mCaptureFlag;

    /**
     * Static, so each new instance replaces, and releases, the SoundEffect that all instances play.
     */
    public static SoundEffect sound;

    /**
     * Only the directory path is fixed here; nothing is created on disk until one of the name
     * builders runs mkdirs.
     */
    ImageCapture(Context context) {
        this.context = context;
        this.mCaptureFlag = false;
        this.nameTemp = "";
        String packageName = context.getPackageName();
        AppPackageManager apm = new AppPackageManager(context);
        String folderName = apm.getFolderName(packageName);
        filePath = Environment.getExternalStorageDirectory().getPath() + "/" + folderName;
        file = new File(filePath, "");

        if (sound != null) {
            sound.release();
        }
        sound = new SoundEffect(context);
    }

    public int imageCaptureStart(Bitmap capImage) {

        nameTemp = "";
        int returnCode = 0;
        // Packages whose name contains "sdvr" always use the device-clock name; others try the
        // control time first and fall back when it yields the "ERR_YEAR" marker.
        if (context.getPackageName().indexOf("sdvr") != -1) {  //sd 는 기존 포멧 이용
            nameTemp = getCaptureFilename();
        } else {
            nameTemp = getCaptureFileNameforDvrTime();
            if (nameTemp.equals("ERR_YEAR"))
                nameTemp = getCaptureFilename();
        }

        returnCode = imageSave(capImage, nameTemp);
        // Only a return of 1, meaning the file was written without exception, plays the sound.
        if (returnCode == 1) {
            //Capture 성공
            sound.soundPlay_Screenshot();
        }
        return 0;
    }

    private String getCaptureFileNameforDvrTime() {
        // Keeps the offset between 1 and 999: at 999 the counter resets to 0, and the increment
        // below makes it 1.
        if (mImageCount >= 999)
            mImageCount = 0;
        if (!file.exists()) {
            file.mkdirs();
        }
        long time = IUMSContext.getInstance().getControl().getCurrentTime(0) / 1000;
        // offset by a running counter so consecutive captures get distinct names
        mImageCount++;
        time += mImageCount;
        Date createDate = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");//지정한 시간 패턴으로 설정
        // Formats in GMT, unlike getCaptureFilename, which uses the device's default time zone.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String rDate = sdf.format(createDate);

        // Only years 1971 through 2037 pass; anything else returns the "ERR_YEAR" marker instead
        // of a path.
        if ((Integer.parseInt(rDate.substring(0, 4)) > 1970)
                && (Integer.parseInt(rDate.substring(0, 4)) < 2038))
            rDate = file.getAbsolutePath() + "/" + rDate + ".jpg";
        else
            rDate = "ERR_YEAR";

        return rDate;
    }

    private String getCaptureFilename() {
        if (!file.exists()) {
            file.mkdirs();
        }
        // Device clock with millisecond precision, so names clash only if two captures fall in the
        // same millisecond.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        String registDate = format.format(new Date());
        return file.getAbsolutePath() + "/" + registDate + ".jpg";
    }

    private int imageSave(Bitmap bitmap, String path) {
        ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
        // The bitmap is compressed to a quality-100 JPEG fully in memory before the file is
        // opened.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArray);

        byte[] jpegData = byteArray.toByteArray();

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            fos.write(jpegData);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("cs", "FileNotFoundException");

            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("cs", "IOException");
            return -2;
        } finally {
            // Runs on success and on both failure paths; fos is still null if opening the file
            // threw.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Cleared only on success, because a failed write returns before this point.
        mCaptureFlag = false;
        return 1;
    }
}
