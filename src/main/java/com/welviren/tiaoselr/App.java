/*
 * Sets up the process-wide singleton and the third-party SDKs when the application starts, then
 * hands out storage paths and media picker settings built from it. onCreate stores the instance
 * first. getInstance and the path helpers read that instance, so they work only after this point;
 * before it, getInstance returns null. The analytics SDK is only pre-initialized here, and
 * LauncherActivity runs its full init later.
 */
package com.welviren.tiaoselr;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.welviren.tiaoselr.entity.PickerMediaParameter;
import com.welviren.tiaoselr.service.OnlineServiceHelper;
import com.welviren.tiaoselr.util.FileUtils;
import com.welviren.tiaoselr.util.NetworkInitializer;
import com.umeng.commonsdk.UMConfigure;

import com.zero.magicshow.MagicShow;

import org.litepal.LitePal;

/**
 * The SdCardPath lint warning is silenced because getCachePath builds its path from a literal
 * "/data/data/" prefix.
 */
@SuppressLint("SdCardPath")
public class App extends Application {
    private static final String TAG = App.class.getSimpleName();
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    /**
     * Joins the parts with no separator, so ("a", "b") logs "ab". Null or empty input logs an
     * empty message.
     */
    private void log(String... msg) {
        StringBuilder builder = new StringBuilder();
        if (null != msg && msg.length > 0) {
            for (String m : msg) {
                builder.append(m);
            }
        }
        Log.d(TAG, builder.toString());
    }

    public String getCachePath() {
        String cachePath = "/data/data/" + instance.getPackageName() + "/cache";
        // createFolder runs as an argument of the log call, so this line also creates the folder;
        // dropping the log call would drop that.
        log("getCachePath(): ", cachePath, FileUtils.createFolder(cachePath));
       return cachePath;
    }

    public String getImgPath() {
        String imgPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()+"/"+ getText(R.string.app_name);
        log("getImgPath(): ", imgPath, FileUtils.createFolder(imgPath));
        return imgPath;
    }

    public PickerMediaParameter getPickerParameter() {
        // Builds a new object on every call, with a dark status bar and the page tinted with the
        // topBar color.
        return new PickerMediaParameter()
                .statusThemeDark()
                .pageColor(ContextCompat.getColor(instance, R.color.topBar));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MagicShow.context = this;
        NetworkInitializer.init(this);
        LitePal.initialize(this);
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", getString(R.string.channel));
        OnlineServiceHelper.initSdk(this);
    }
}
