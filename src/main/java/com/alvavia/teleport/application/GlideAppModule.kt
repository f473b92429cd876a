package com.alvavia.teleport.application

import c.d.a.b.a

/**
 * Declares nothing of its own, so all behaviour comes from the base class a.
 */
class GlideAppModule : a()
