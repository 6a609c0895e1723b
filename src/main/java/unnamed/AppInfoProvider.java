/*
 * Reports facts about the running app and the device. Package name, label, version code and
 * version name come from the application's PackageManager. OS release, device model, manufacturer
 * and SDK level come from Build constants, and the language tag comes from the current resource
 * configuration. createConfig gathers the four package values into one config and falls back to
 * the inherited config when no package name came back. Each package lookup catches
 * NameNotFoundException: the version getters then return null, and the label getter takes the
 * label from the inherited config.
 */
package unnamed;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

public class AppInfoProvider extends BaseAppInfo implements AppInfoSource {
    public final Application application;

    public AppInfoProvider(final Application application) {
        this.application = application;
    }

    @Override
    public AppConfig createConfig() {
        final AppConfigBuilder builder = new AppConfigBuilder();
        builder.setPackageName(this.getPackageName());
        builder.setVersionCode(this.getVersionCode());
        builder.setAppLabel(this.getAppLabel());
        builder.setVersionName(this.getVersionName());
        final AppConfig config = builder.build();
        // The fallback replaces the whole built config, so a missing package name also discards
        // the label and versions found above.
        if (config.getPackageName() == null) {
            return super.createConfig();
        }
        return config;
    }

    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getOsName() {
        return "Android";
    }

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public String getPlatformVersion() {
        // No separator is added, so SDK level 33 gives "Android33".
        return "Android" + Build.VERSION.SDK_INT;
    }

    @Override
    public String getLanguageTag() {
        Locale locale;
        // The locale list only exists from API 24 on, and its first entry is the primary locale;
        // older levels only have the single locale field.
        if (Build.VERSION.SDK_INT >= 24) {
            locale = this.application.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = this.application.getResources().getConfiguration().locale;
        }
        return locale.toLanguageTag();
    }

    public final String getPackageName() {
        return this.application.getPackageName();
    }

    public final String getAppLabel() {
        try {
            final PackageManager packageManager = this.application.getPackageManager();
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(this.application.getPackageName(), 0)).toString();
        } catch (final PackageManager.NameNotFoundException e) {
            return super.createConfig().getAppLabel();
        }
    }

    public final String getVersionCode() {
        try {
            // getLongVersionCode only exists from API 28 on and also carries the upper 32 bits;
            // older levels read the int versionCode field.
            if (Build.VERSION.SDK_INT >= 28) {
                return String.valueOf(this.application.getPackageManager().getPackageInfo(this.application.getPackageName(), 0).getLongVersionCode());
            }
            return String.valueOf(this.application.getPackageManager().getPackageInfo(this.application.getPackageName(), 0).versionCode);
        } catch (final PackageManager.NameNotFoundException ex) {
            return null;
        }
    }

    public final String getVersionName() {
        try {
            return this.application.getPackageManager().getPackageInfo(this.application.getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException ex) {
            return null;
        }
    }
}
