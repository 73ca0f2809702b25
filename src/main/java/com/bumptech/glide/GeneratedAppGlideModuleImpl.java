/*
 * Connects Glide to SampleGlideModule. Glide's setup calls applyOptions and registerComponents
 * here, and both pass straight through to a single SampleGlideModule instance. Whenever Glide
 * needs a request manager for a lifecycle, it asks the factory below, which always answers with an
 * AppRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.solnelio.utils.AppRequestManager;
import com.solnelio.utils.SampleGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The glue Glide's annotation processor writes for an app module: Glide finds it by name, runs
 * SampleGlideModule through it and builds every request manager as an AppRequestManager.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  /**
   * One instance for the life of this object, so options and components both come from the same
   * module.
   */
  private final SampleGlideModule appGlideModule = new SampleGlideModule();

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @NonNull
  @Override
  Set<Class<?>> getExcludedModuleClasses() {
    // When manifest parsing is on, no module found there is skipped.
    return Collections.emptySet();
  }

  @NonNull
  @Override
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    return new RequestManagerRetriever.RequestManagerFactory() {
      @NonNull
      @Override
      public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
          @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        // The same four arguments are passed through unchanged. The declared return type is
        // RequestManager, so callers see AppRequestManager only by casting.
        return new AppRequestManager(glide, lifecycle, treeNode, context);
      }
    };
  }
}
