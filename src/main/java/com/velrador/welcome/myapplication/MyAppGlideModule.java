/*
 * Empty AppGlideModule marked @GlideModule, so Glide uses its default app-wide configuration.
 */
package com.velrador.welcome.myapplication;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {}
