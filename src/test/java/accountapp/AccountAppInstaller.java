package accountapp;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import app.account.token.AccountHelper;

import com.nearme.aidl.IAskToken;
import com.nearme.aidl.IAskTokenByAppCode;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the account app stand-in (stubs/java/accountapp) with Robolectric: its package and
 * version, its open provider and its token service for the app's bindService. Signed out, as freshly
 * installed whatever an earlier test of the run did, until a test (or the start command) calls
 * AccountAppStandIn.signIn.
 */
public final class AccountAppInstaller {
    private AccountAppInstaller() {
    }

    public static void install(Application app) {
        AccountAppStandIn.reset();
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = AccountAppStandIn.PACKAGE;
        ProviderInfo provider = new ProviderInfo();
        provider.authority = AccountAppStandIn.AUTHORITY;
        provider.packageName = AccountAppStandIn.PACKAGE;
        provider.name = AccountAppProvider.class.getName();
        provider.applicationInfo = appInfo;
        provider.exported = true;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = AccountAppStandIn.PACKAGE;
        packageInfo.versionCode = AccountAppStandIn.VERSION_CODE;
        packageInfo.applicationInfo = appInfo;
        packageInfo.providers = new ProviderInfo[]{provider};
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        Robolectric.buildContentProvider(AccountAppProvider.class).create(provider);

        AccountAppService service = Robolectric.buildService(AccountAppService.class).create().get();
        ComponentName component = new ComponentName(AccountAppStandIn.PACKAGE, AccountAppService.class.getName());
        for (String action : new String[]{IAskToken.class.getName(), IAskTokenByAppCode.class.getName()}) {
            Intent intent = new Intent(action).setPackage(AccountAppStandIn.PACKAGE);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
        }
        // the app's token client is made again for this application
        AccountHelper.resetClient();
    }
}
