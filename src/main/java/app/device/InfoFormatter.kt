package app.device

import c.h.a.a.c_2
import h.a.u.h_2

internal object InfoFormatter : h_2<Any, String> {
    /**
     * Joins the two fields with a space; any other input type throws ClassCastException.
     */
    override fun apply(info: Any) = (info as c_2).let { it.a + " " + it.b }
}
