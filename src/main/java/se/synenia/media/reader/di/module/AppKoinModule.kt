/*
 * Builds the app variant configuration and the application-wide coroutine scope as plain factory
 * functions for the dependency graph.
 */
package se.synenia.media.reader.di.module

import androidx.core.content.pm.PackageInfoCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.SyneniaReaderApplication
import unnamed.AppVariantConfig
import unnamed.ApplicationCoroutineScope

/** Koin's generated module (org.koin.ksp.generated) builds the app's definitions; this class supplies two of them. */
class AppKoinModule {

    fun appVariantConfig(): AppVariantConfig {
        val context = SyneniaReaderApplication.context
        // The version code comes from the installed package. The reader.api.url system property,
        // when set, takes precedence over the api_base_url string resource.
        return AppVariantConfig(
            PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0)),
            context.resources.getBoolean(R.bool.use_cmp),
            System.getProperty("reader.api.url") ?: context.getString(R.string.api_base_url),
        )
    }

    /**
     * With SupervisorJob, a failing child coroutine does not cancel the scope or its other
     * children. Work runs on the Default dispatcher.
     */
    fun applicationCoroutineScope(): ApplicationCoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
}
