package com.alvavia.teleport.application

import com.bumptech.glide.module.AppGlideModule

/**
 * Declares nothing of its own, so all behaviour comes from the base class AppGlideModule.
 */
class GlideAppModule : AppGlideModule()
