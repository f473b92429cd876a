package app.device

import c.h.a.a.b
import c.h.a.a.c_2
import h.a.o_2

internal class EmitterCallback(val emitter: o_2<c_2>) : b {

    /**
     * Forwards each result unchanged; nothing here completes or fails the emitter.
     */
    override fun a(deviceInfo: c_2) {
        emitter.a(deviceInfo)
    }

}
